/*
 * Tests AppUtil's permission helpers on a plain Robolectric activity created for each test. It
 * covers which permissions are still missing, whether a rationale should show, and permission info
 * and description lookup. It also covers requestPermission's answer and the app settings intent.
 */
package com.soldavex.app.myidchannel2.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import com.soldavex.app.myidchannel2.AppHost
import com.soldavex.app.myidchannel2.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 18. */
@RunWith(RobolectricTestRunner::class)
class AppUtilTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS)

    @Test
    fun checksPermissionsAndRationale() {
        // checkSelfPermission returns the ungranted permissions in input order: both at first,
        // only CAMERA after READ_CONTACTS is granted, and none after both are.
        assertArrayEquals(permissions, AppUtil.checkSelfPermission(activity, permissions))
        assertFalse(AppUtil.shouldShowRequestPermissionsRationale(activity, permissions))
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        // The answer turns true as soon as CAMERA alone asks for a rationale.
        assertTrue(AppUtil.shouldShowRequestPermissionsRationale(activity, permissions))
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), AppUtil.checkSelfPermission(activity, permissions))
        shadowOf(activity.application).grantPermissions(*permissions)
        assertEquals(0, AppUtil.checkSelfPermission(activity, permissions).size)
    }

    @Test
    fun permissionInfoAndDescriptions() {
        AppHost.addStoragePermissionInfo()
        // A custom permission whose description resource is the app name, so its description is
        // the text myIDChannel2.
        shadowOf(activity.packageManager).addPermissionInfo(PermissionInfo().apply {
            name = "com.soldavex.app.myidchannel2.TEST"
            descriptionRes = R.string.app_name
        })
        val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE
        val info = AppUtil.getPermissionInfo(storage)
        assertEquals(storage, info.name)
        val description = AppUtil.getPermissionDescription(storage)
        assertEquals(activity.getString(info.descriptionRes), description)
        // The array form keeps input order, with one description per permission.
        assertArrayEquals(arrayOf(description, "myIDChannel2"),
            AppUtil.getPermissionDescription(arrayOf(storage, "com.soldavex.app.myidchannel2.TEST")))
        // An unknown name must throw NameNotFoundException; reaching the next line fails the test.
        try {
            AppUtil.getPermissionInfo("no.such.PERMISSION")
            throw AssertionError("no NameNotFoundException")
        } catch (expected: PackageManager.NameNotFoundException) {
        }
    }

    @Test
    fun requestPermissionAnswersWhetherAlreadyGranted() {
        AppHost.addStoragePermissionInfo()
        val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // Without the permission the call answers false and shows a dialog. Once the permission is
        // granted and the dialog has closed, a second call answers true.
        assertFalse(AppUtil.requestPermission(activity, storage))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        AppHost.grantStoragePermission()
        // The dialog closes from work run on the main looper, so the loop sleeps and idles until
        // it is gone.
        while (dialog.isShowing) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(AppUtil.requestPermission(activity, storage))
    }

    @Test
    fun startAppSettingsOpensThisAppsDetails() {
        AppUtil.startAppSettings(activity)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:" + activity.packageName, intent.dataString)
        // The new-task flag must be among the intent's flags.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
