/*
 * Tests the launch path from the launcher intent up to the start of MainActivity, through the
 * splash screen, the storage permission dialog and the bundle hot update. Before each test the
 * bundle folder is wiped and rn.bundle.server points at a port just freed, so by default no server
 * answers. serveHotUpdate swaps in a local server on the served folder. After each test the
 * property is cleared and any server is stopped. Launches are followed through
 * awaitStartedActivity, which runs the main looper.
 */
package com.soldavex.app.myidchannel2

import android.app.Activity
import android.graphics.Color
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.soldavex.app.myidchannel2.utils.AppUtil
import com.soldavex.app.myidchannel2.utils.Path
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 1 to 5: the launch from the launcher intent to MainActivity. */
@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    private val bundleDir get() = File(Path.REACT_NATIVE_BUNDLE_PATH)
    private var server: HttpServer? = null

    @Before
    fun unreachableServerAndNoBundle() {
        // Binding port zero gets a free port; closing the socket at once leaves nothing listening
        // there, so requests to it fail.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("rn.bundle.server", "http://127.0.0.1:$closedPort/RNHotUpdateServer/channelPlus")
        bundleDir.deleteRecursively()
    }

    @After
    fun clear() {
        System.clearProperty("rn.bundle.server")
        server?.stop(0)
    }

    private fun serveHotUpdate() {
        server = AppHost.serveHotUpdate()
        System.setProperty("rn.bundle.server", AppHost.bundleServer(server!!))
    }

    /**
     * Parses the installed version file into the application's version type, for its versionCode.
     */
    private fun version() = JSON.parseObject(File(bundleDir, "version").readText(), MainApplication.RNVersion::class.java)

    @Test
    fun launchShowsSplashForTwoSecondsThenOpensMainActivity() {
        AppHost.grantStoragePermission()
        val begin = System.currentTimeMillis()
        val start = AppHost.start(AppHost.launcherIntent()).get()
        assertEquals(Color.TRANSPARENT, start.window.statusBarColor)
        val flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        assertEquals(flags, start.window.decorView.systemUiVisibility and flags)
        assertNull(ShadowDialog.getLatestDialog())

        val main = AppHost.awaitStartedActivity()!!
        // At least two seconds, the splash time, must pass between the start and MainActivity.
        assertTrue(System.currentTimeMillis() - begin >= 2000)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // A plain launcher intent carries no push, so none may be passed on.
        assertFalse(main.hasExtra("push"))
        assertTrue(start.isFinishing)
    }

    @Test
    fun permissionDialogOpensSettingsAndClosesOnceGranted() {
        AppHost.addStoragePermissionInfo()
        AppHost.start(AppHost.launcherIntent())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("请打开相关权限:\r\n" + AppUtil.getPermissionDescription(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("取消并退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        // While the permission is not granted, nothing may start within 1.5 seconds.
        assertNull(AppHost.awaitStartedActivity(1500))

        // Clears started intents so that the next one read is the one from the neutral button.
        shadowOf(AppHost.app).clearNextStartedActivities()
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        val settings = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + AppHost.app.packageName, settings.dataString)
        // The dialog stays up after settings open and closes only once the permission is granted.
        assertTrue(dialog.isShowing)

        AppHost.grantStoragePermission()
        assertEquals(MainActivity::class.java.name, AppHost.awaitStartedActivity()!!.component!!.className)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cancelInPermissionDialogFinishes() {
        AppHost.addStoragePermissionInfo()
        val start: Activity = AppHost.start(AppHost.launcherIntent()).get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(start.isFinishing)
        AppHost.grantStoragePermission()
        AppHost.awaitStartedActivity()
    }

    @Test
    fun firstStartInstallsBundleAssetAndKeepsItWhenServerUnreachable() {
        AppHost.grantStoragePermission()
        AppHost.start(AppHost.launcherIntent())
        assertNotNull(AppHost.awaitStartedActivity())
        // With the server unreachable, the asset bundle is installed at version 1, and only the
        // bundle and version files are left.
        assertEquals(listOf("index.android.bundle", "version"), bundleDir.list()!!.sorted())
        assertEquals(1, version().versionCode)
    }

    @Test
    fun newerServerVersionIsDownloadedAndUnpacked() {
        serveHotUpdate()
        AppHost.grantStoragePermission()
        AppHost.start(AppHost.launcherIntent())
        assertNotNull(AppHost.awaitStartedActivity())
        // A served version 2 replaces the bundle with one whose text contains 1.0.1, and the
        // downloaded patch.zip is removed after unpacking.
        assertEquals(2, version().versionCode)
        assertTrue(File(bundleDir, "index.android.bundle").readText().contains("1.0.1"))
        assertFalse(File(bundleDir, "patch.zip").exists())
    }

    @Test
    fun sameServerVersionKeepsLocalBundle() {
        serveHotUpdate()
        bundleDir.mkdirs()
        // Seeds local version 2, equal to the served one, so the local bundle text must stay
        // unchanged.
        File(bundleDir, "version").writeText("{\"versionCode\":2,\"versionName\":\"1.0.1\"}")
        File(bundleDir, "index.android.bundle").writeText("local")
        AppHost.grantStoragePermission()
        AppHost.start(AppHost.launcherIntent())
        assertNotNull(AppHost.awaitStartedActivity())
        assertEquals("local", File(bundleDir, "index.android.bundle").readText())
    }

    @Test
    fun pushClickStartsMainActivityWithPush() {
        AppHost.grantStoragePermission()
        AppHost.start(AppHost.launcherIntent(listOf("Title", "Content", "{\"id\":1}")))
        val main = AppHost.awaitStartedActivity()!!
        // The three notification extras arrive in MainActivity as one push list, in title,
        // content, custom order.
        assertEquals(arrayListOf("Title", "Content", "{\"id\":1}"), main.getStringArrayListExtra("push"))
    }
}
