/*
 * Drives one full launch under Robolectric and prints what happens, with no assertions of its own.
 * It starts the launcher activity, answers the storage permission dialog if one shows, waits for
 * the next started activity, and starts it as MainActivity. Then it prints which bundle and
 * component React Native loaded. Each stage is drawn to a PNG by save. The permission info is
 * registered before the start so that the dialog has a description to show.
 */
package com.soldavex.app.myidchannel2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.soldavex.app.myidchannel2.utils.Path
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as a phone does: `mvn -q test -Dtest=LaunchApp`, optionally with
 * `-Dpush=TITLE|CONTENT|CUSTOM` (an XG notification click) and `-Drn.bundle.server=URL`.
 * Screens are saved under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    @Test
    fun launch() {
        AppHost.addStoragePermissionInfo()
        // A -Dpush of "A|B|C" splits into three parts, which launcherIntent puts into the title,
        // content and custom-content extras; with no property the intent has no push extras.
        val launcher = AppHost.launcherIntent(System.getProperty("push")?.split("|"))
        println("Launcher intent: $launcher")
        val start = AppHost.start(launcher).get()
        save(start.window.decorView, "1-splash")

        // Cast as nullable because no dialog shows when the permission is already granted;
        // granting it afterwards lets the waiting launch go on.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog?
        if (dialog != null && dialog.isShowing) {
            println("Dialog: " + dialog.findViewById<TextView>(android.R.id.message)!!.text)
            println("Buttons: [" + dialog.getButton(AlertDialog.BUTTON_NEUTRAL).text + "] [" +
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text + "]")
            save(dialog.window!!.decorView, "2-permission-dialog")
            println("Granting the storage permission in Settings")
            AppHost.grantStoragePermission()
        }

        // Fails the run if nothing from the app's package starts within the default ten seconds.
        val next = AppHost.awaitStartedActivity() ?: error("StartActivity started nothing")
        println("StartActivity started: $next")
        val main = AppHost.start(next).get() as MainActivity
        shadowOf(Looper.getMainLooper()).idle()
        save(main.window.decorView, "3-main")

        val bundleDir = File(Path.REACT_NATIVE_BUNDLE_PATH)
        println("RNBundle/: " + bundleDir.list()!!.sorted() + ", version " + File(bundleDir, "version").readText())
        val manager = main.delegate.reactInstanceManager
        val context = manager.currentReactContext!!
        println("Component: " + context.appKey)
        println("Launch options: " + context.launchOptions)
        println("JS bundle file: " + (manager.jsBundleFile ?: "the default bundle (assets)"))
    }

    private fun save(view: View, name: String) {
        // The view must already be laid out: its width and height size the bitmap, and zero in
        // either makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved: $file")
    }
}
