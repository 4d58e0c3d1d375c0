/*
 * Tests the Activity extensions under Robolectric on a fresh activity for each test: the soft
 * keyboard through the shadowed input manager, permission callbacks, starting activities by short
 * name or by package and class, opening a file by its MIME type with a toast when nothing can open
 * it, the session check on web app URLs, and reading the "jsonParams" map from an intent.
 */
package com.soldavex.app.myidchannel2.utils.ext

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 16. */
@RunWith(RobolectricTestRunner::class)
class ActivityExtTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity after
     * setup() has run it through create, start and resume.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val pkg = activity.packageName

    @Test
    fun softKeyboard() {
        val view = View(activity)
        activity.setContentView(view)
        val imm = shadowOf(activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        activity.showSoftInput(view)
        assertTrue(imm.isSoftInputVisible)
        activity.hideSoftInput(view)
        assertFalse(imm.isSoftInputVisible)
        // the state reads hidden, so showing toggles the keyboard on
        assertFalse(activity.isSoftInputShow)
        // Assigning true drives the keyboard through the extension's setter, not through
        // showSoftInput.
        activity.isSoftInputShow = true
        assertTrue(imm.isSoftInputVisible)
    }

    @Test
    fun requestPermissionRunsCallbackWhenGranted() {
        // The permission is granted before the request, so the callback runs during the call.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        var granted = false
        activity.requestPermission(Manifest.permission.CAMERA) { granted = true }
        assertTrue(granted)
    }

    @Test
    fun startActivityByNameOrByPackageAndClass() {
        activity.startActivity("LoginActivity", Bundle().apply { putString("k", "v") })
        val byName = shadowOf(activity).nextStartedActivity
        // A short name resolves to the class of that name in the package's ui.activity folder, and
        // the bundle travels as extras.
        assertEquals(ComponentName(pkg, "$pkg.ui.activity.LoginActivity"), byName.component)
        assertEquals("v", byName.getStringExtra("k"))

        activity.startActivity("other.app", "other.app.Main", null)
        val byClass = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName("other.app", "other.app.Main"), byClass.component)
        // A null bundle leaves the intent with no extras.
        assertNull(byClass.extras)
    }

    @Test
    fun openFileViewsItWithItsTypeOrToasts() {
        // Maps the extension so that openFile can find the type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        activity.openFile("/sdcard/doc/a.pdf")
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        // The path becomes a file: URI.
        assertEquals("file:///sdcard/doc/a.pdf", view.dataString)
        assertTrue(view.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // From here, starting an activity that no app can handle throws, so openFile takes its
        // failure path and shows a toast.
        shadowOf(activity.application).checkActivities(true)
        activity.openFile("/sdcard/doc/a.pdf")
        assertEquals("open file fail", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sessionCheckAndJsonParams() {
        // A URL naming Session, as a query value or as a path segment, gives false; any other URL
        // gives true.
        assertFalse(activity.webAppSessionCheck("http://h/index.php?m=Main&v=Session"))
        assertFalse(activity.webAppSessionCheck("http://h/Module/Main/Session/x"))
        assertTrue(activity.webAppSessionCheck("http://h/Module/Main/Home"))

        val params = hashMapOf<String, Any?>("a" to 1)
        assertEquals(1, activity.getJsonParams(Intent().putExtra("jsonParams", params))!!["a"])
        // An intent without the extra gives null.
        assertNull(activity.getJsonParams(Intent()))
        activity.intent = Intent().putExtra("jsonParams", params)
        // A null intent falls back to the activity's own intent.
        assertEquals(1, activity.getJsonParams(null)!!["a"])
    }
}
