/*
 * Sets up the process: multidex in attachBaseContext, then native library loading, the global
 * application reference and crash reporting in onCreate. Its ReactNativeHost turns off developer
 * support and registers the native packages. For the JS bundle, it uses a file under
 * Path.REACT_NATIVE_BUNDLE_PATH when that file exists and otherwise falls back to the host's
 * default. getReactNativeHost returns the one host object held by this application, so every
 * activity that asks for it shares its React instance.
 */
package com.soldavex.app.myidchannel2

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.BV.LinearGradient.LinearGradientPackage
import com.RNFetchBlob.RNFetchBlobPackage
import com.burnweb.rnwebview.RNWebViewPackage
import com.cmcewen.blurview.BlurViewPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.horcrux.svg.SvgPackage
import com.kh.tencentxg.TencentXGPackage
import com.soldavex.app.myidchannel2.utils.Path
import com.soldavex.app.myidchannel2.utils.ext.getProcessName
import com.rnfs.RNFSPackage
import com.tencent.bugly.crashreport.CrashReport
import fr.greweb.reactnativeviewshot.RNViewShotPackage
import java.io.File
import java.io.Serializable
import java.util.Arrays
import org.wonday.pdf.RCTPdfView

class MainApplication : Application(), ReactApplication {

    companion object {
        const val RN_BUNDLE_SERVER = "http://update-server.example/RNHotUpdateServer/channelPlus"
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Has to run in attachBaseContext, before onCreate touches classes that may live in
        // secondary dex files.
        MultiDex.install(this)
    }


    override fun onCreate() {
        super.onCreate()
        // SoLoader must be ready before React loads its native libraries, and false turns off
        // native exopackage loading.
        SoLoader.init(this, false)
        // Publishes this instance through the top-level application var.
        application = this
        initBugly()
    }

    override fun getReactNativeHost(): ReactNativeHost {
        return mReactNativeHost
    }

    private val mReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean {
            // With false, the app runs from a prebuilt bundle instead of a development server, and
            // the developer menu is off.
            return false
        }

        override fun getPackages(): List<ReactPackage> {
            return Arrays.asList<ReactPackage>(
                    RNFetchBlobPackage(),
                    MainReactPackage(),
                    RNFSPackage(),
            RCTPdfView(),
            TencentXGPackage(),
            LinearGradientPackage(),
            BlurViewPackage(),
            SvgPackage(),
            RNViewShotPackage(),
            RNWebViewPackage()
            )
        }

        override fun getJSMainModuleName(): String {
            return "index"
        }

        override fun getJSBundleFile(): String? {
            var rnPath = Path.REACT_NATIVE_BUNDLE_PATH + "index.android.bundle"
            val file = File(rnPath)
            if (!file.exists()) {
                // A missing file yields super's result, which may be null, and then React loads
                // the bundle packaged in assets.
                rnPath = super.getJSBundleFile()
            }
            return rnPath
        }
    }

    private fun initBugly() {
        val strategy = CrashReport.UserStrategy(applicationContext)
        // Crash uploads are allowed only from the process named like the package, and an unknown
        // process name counts as that process too.
        strategy.setUploadProcess(getProcessName() == null || getProcessName() == packageName)
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false, strategy)
    }

    class RNVersion : Serializable {
        /**
         * Starts at -1 and an empty name until set.
         */
        var versionCode = -1
        var versionName: String? = ""
    }

}
