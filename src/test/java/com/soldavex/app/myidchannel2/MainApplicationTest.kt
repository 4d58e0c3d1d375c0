/*
 * Checks what the application's start sets up: the global application, the SoLoader context,
 * Bugly's upload process and the React Native host's settings. The bundle part shows that
 * jsBundleFile follows the file on disk. It is null when the downloaded bundle is absent and
 * becomes its path once the file is written.
 */
package com.soldavex.app.myidchannel2

import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.soldavex.app.myidchannel2.utils.Path
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 10: the application's start. */
@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {

    @Test
    fun startSetsUpGlobalsBuglyAndReactNativeHost() {
        val app = AppHost.app
        assertSame(app, application)
        assertSame(app, SoLoader.context)
        // the main process uploads crash reports
        assertEquals(true, CrashReport.strategy!!.uploadingProcess)

        val host = app.getReactNativeHost()
        assertFalse(host.useDeveloperSupport)
        assertEquals("index", host.jsMainModuleName)
        // Ten packages are expected, one of them MainReactPackage.
        assertEquals(10, host.packages.size)
        assertTrue(host.packages.any { it is MainReactPackage })

        val bundle = File(Path.REACT_NATIVE_BUNDLE_PATH, "index.android.bundle")
        bundle.delete()
        assertNull(host.jsBundleFile)
        bundle.parentFile!!.mkdirs()
        bundle.writeText("bundle")
        assertEquals(bundle.path, host.jsBundleFile)
    }
}
