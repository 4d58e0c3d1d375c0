/*
 * Acts as a splash screen that prepares a local React Native bundle and then opens MainActivity.
 * Once the storage permission callback runs, a background task seeds the bundle directory from the
 * packaged bundle.zip when no version file exists, then asks the bundle server for a newer version
 * and may download a patch. The patch.zip file is shared by these steps: each unzip deletes it, so
 * the final unzip sees only a fresh download. On the UI thread the screen stays up for at least
 * two seconds before launching, passing any push click data.
 */
package com.soldavex.app.myidchannel2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import com.alibaba.fastjson.JSON
import com.soldavex.app.myidchannel2.utils.CompressUtil
import com.soldavex.app.myidchannel2.utils.NetworkUtil
import com.soldavex.app.myidchannel2.utils.Path
import com.soldavex.app.myidchannel2.utils.ext.requestPermission
import com.tencent.android.tpush.XGPushManager
import java.io.File
import java.io.FileOutputStream
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class StartActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        setImmersion()
        // Both steps write under REACT_NATIVE_BUNDLE_PATH, so they run inside the callback given
        // to requestPermission.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            initDirs()
            startReactNative()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }


    private fun setImmersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            window.statusBarColor = resources.getColor(R.color.status_bar_color)
            // On M and above the status bar turns transparent with dark icons, replacing the
            // colour set just above; older versions keep status_bar_color.
            decorView.systemUiVisibility =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.statusBarColor = Color.TRANSPARENT
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                } else {
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // The default inset handling runs first, then the top inset is set to zero so content
            // draws under the status bar while the left, right and bottom insets are kept.
            decorView.setOnApplyWindowInsetsListener { v, insets ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val defaultInsets = v.onApplyWindowInsets(insets)
                    defaultInsets.replaceSystemWindowInsets(
                        defaultInsets.systemWindowInsetLeft,
                        0,
                        defaultInsets.systemWindowInsetRight,
                        defaultInsets.systemWindowInsetBottom
                    )
                } else null
            }
        }
    }

    /**
     * Returns true if the directory already exists or mkdirs created it.
     */
    private fun initDirs(): Boolean {
        val reactNativeDir = File(Path.REACT_NATIVE_BUNDLE_PATH)
        return if (!reactNativeDir.exists()) {
            reactNativeDir.mkdirs()
        } else true
    }

    private fun startReactNative() {
        val currentTime = System.currentTimeMillis()
        doAsync {
            val versionFile = File(Path.REACT_NATIVE_BUNDLE_PATH + "version")

            val bundleFile = File(Path.REACT_NATIVE_BUNDLE_PATH + "patch.zip")

            // Seeding: the asset zip is copied to patch.zip, unzipped over the bundle directory
            // and then deleted.
            if (!versionFile.exists()) {
                assets.open("bundle.zip").let {
                    bundleFile.createNewFile()
                    FileOutputStream(bundleFile).apply {
                        it.copyTo(this)
                        flush()
                        close()
                        it.close()
                    }
                    if (bundleFile.exists()) {
                        CompressUtil.decompressZipFile(
                            bundleFile.absolutePath,
                            Path.REACT_NATIVE_BUNDLE_PATH, true
                        )
                        bundleFile.delete()
                    }
                }
            }
            run {
                try {
                    // The server base comes from the rn.bundle.server system property, falling
                    // back to MainApplication.RN_BUNDLE_SERVER.
                    val serverVersionJson = NetworkUtil.httpRequest(
                        System.getProperty("rn.bundle.server", MainApplication.RN_BUNDLE_SERVER) + "/android/version"
                    )
                    val serverVersion = JSON.parseObject(serverVersionJson, MainApplication.RNVersion::class.java)
                    val localVersion =
                        JSON.parseObject(versionFile.readText(), MainApplication.RNVersion::class.java)

                    // return@run leaves only this block, so the final unzip and launch still run.
                    if (serverVersion == null
                        || localVersion == null
                    ) return@run

                    // Removing a leftover patch.zip ensures only a patch downloaded below is
                    // unzipped.
                    if (bundleFile.exists()) bundleFile.delete()


                    if (serverVersion.versionCode <= 0) return@run

                    // For example, server 6 and local 5 triggers a download; server 5 and local 5
                    // skips it.
                    if (serverVersion.versionCode <= localVersion.versionCode) return@run

                    try {
                        NetworkUtil.downloadFile(
                            System.getProperty("rn.bundle.server", MainApplication.RN_BUNDLE_SERVER) + "/android/patch.zip",
                            bundleFile, 3000
                        )
                    } catch (e: Exception) {
                        // a failed download keeps the current local bundle
                    }
                } catch (e: Exception) {
                    // Covers request, parse and version-file read failures; finish is only
                    // scheduled, and the steps below still run.
                    uiThread { finish() }
                }
            }
            if (bundleFile.exists()) {
                CompressUtil.decompressZipFile(bundleFile.absolutePath, Path.REACT_NATIVE_BUNDLE_PATH, true)
                bundleFile.delete()
            }
            uiThread {
                val intent = XGPushManager.onActivityStarted(this@StartActivity)
                // keep the start screen visible for at least two seconds
                val leftTime = 2000 - (System.currentTimeMillis() - currentTime)
                if (0 < leftTime)
                    Thread.sleep(leftTime)
                // A non-null result supplies title, content and customContent; otherwise
                // MainActivity starts without push data.
                intent?.apply {
                    val pushMessageInfo = arrayListOf(title, content, customContent)
                    goReactActivity(pushMessageInfo)
                } ?: goReactActivity(null)
                finish()
            }
        }
    }


    /**
     * The list is passed to MainActivity as the "push" extra; null starts it with no extras.
     */
    fun goReactActivity(pushMessageInfo: ArrayList<String>?) {
        pushMessageInfo?.let {
            startActivity<MainActivity>(
                Pair("push", pushMessageInfo)
            )
        } ?: startActivity<MainActivity>()
    }
}
