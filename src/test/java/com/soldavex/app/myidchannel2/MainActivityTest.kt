/*
 * Checks MainActivity under Robolectric. It covers which bundle file and component the React host
 * loads, how push extras reach React at start and on new intents, and what back does. It also
 * checks that lifecycle changes, activity results and permission results are forwarded to the
 * React instance manager. Each test builds its own activity through start, which defaults to a
 * plain explicit intent. The tests read the manager's recorded state (lifecycleState,
 * lastActivityResult, emittedEvents) and the context's emitted events.
 */
package com.soldavex.app.myidchannel2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.PermissionListener
import com.soldavex.app.myidchannel2.utils.Path
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 6 to 9: the main screen. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val push = arrayListOf("Title", "Content", "{}")

    private fun start(intent: Intent = Intent(AppHost.app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    @Test
    fun loadsComponentWithPushFromInstalledBundle() {
        // A bundle file written before the start must be chosen as jsBundleFile, which the first
        // assert checks.
        val bundle = File(Path.REACT_NATIVE_BUNDLE_PATH, "index.android.bundle")
        bundle.parentFile!!.mkdirs()
        bundle.writeText("bundle")
        val main = start(Intent(AppHost.app, MainActivity::class.java).putStringArrayListExtra("push", push)).get()
        // Runs the work posted to the main looper during setup before the checks read its results.
        shadowOf(Looper.getMainLooper()).idle()

        val manager = main.delegate.reactInstanceManager
        assertEquals(bundle.path, manager.jsBundleFile)
        assertEquals("myIDChannel2", manager.currentReactContext!!.appKey)
        assertEquals(push, manager.currentReactContext!!.launchOptions!!.getStringArrayList("push"))
        assertEquals(Color.TRANSPARENT, main.window.statusBarColor)
        val flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Masks out the other bits, so only these two flags must be set.
        assertEquals(flags, main.window.decorView.systemUiVisibility and flags)
        // the keyboard workaround sizes the content to the window's visible frame
        val content = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertTrue(content.layoutParams.height > 0)
    }

    @Test
    fun newIntentWithPushEmitsNewPushToReact() {
        val controller = start()
        val context = controller.get().delegate.reactInstanceManager.currentReactContext!!
        // An intent without a push extra must emit nothing; the later one with it must emit
        // exactly one newPush event carrying the same list.
        controller.newIntent(Intent().putExtra("other", 1))
        assertTrue(context.emittedEvents.isEmpty())

        controller.newIntent(Intent().putStringArrayListExtra("push", push))
        val (name, data) = context.emittedEvents.single()
        assertEquals("newPush", name)
        assertEquals(push, (data as WritableNativeMap)["push"])
    }

    @Test
    fun backStartsHomeAndKeepsAppAlive() {
        val main = start().get()
        // Back must start the home screen instead of finishing, so the activity stays alive.
        main.onBackPressed()
        val home = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        assertFalse(main.isFinishing)
    }

    @Test
    fun lifecycleResultsAndPermissionsReachTheDelegate() {
        val controller = start()
        val main = controller.get()
        val manager = main.delegate.reactInstanceManager
        assertEquals("resumed", manager.lifecycleState)
        controller.pause()
        assertEquals("paused", manager.lifecycleState)

        val data = Intent("result")
        main.startActivityForResult(Intent("pick"), 3)
        // receiveResult hands the started intent's result back. Two rounds, code 3 with OK and
        // data, then code 4 with CANCELED and null, show that each result replaces the last.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, data)
        assertEquals(Triple(3, Activity.RESULT_OK, data), manager.lastActivityResult)
        main.startActivityForResult(Intent("pick"), 4)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_CANCELED, null)
        assertEquals(Triple(4, Activity.RESULT_CANCELED, null), manager.lastActivityResult)

        var results: IntArray? = null
        main.requestPermissions(arrayOf(Manifest.permission.CAMERA), 7, object : PermissionListener {
            override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
                results = grantResults
                return true
            }
        })
        assertEquals(7, shadowOf(main).lastRequestedPermission.requestCode)
        // A result delivered by hand with request code 7 must reach the listener given to
        // requestPermissions.
        main.onRequestPermissionsResult(7, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertArrayEquals(intArrayOf(PackageManager.PERMISSION_GRANTED), results)

        // Stopping, then destroying, must leave the manager in the destroyed state.
        controller.stop().destroy()
        assertEquals("destroyed", manager.lifecycleState)
    }
}
