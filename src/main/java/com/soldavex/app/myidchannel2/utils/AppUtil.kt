/*
 * Checks runtime permissions for an Activity and, if any are missing, asks for them while a dialog
 * that cannot be cancelled lists a description of each one. Every requestPermission overload ends
 * up in the array version. If everything is already granted, that version runs the success
 * callback at once. Otherwise it requests the missing permissions and polls on a background thread
 * once a second, then calls success and dismisses the dialog on the UI thread once all are
 * granted. Descriptions and the settings URI are read through the global application, which must
 * be non-null.
 */
package com.soldavex.app.myidchannel2.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.net.Uri
import android.provider.Settings
import android.support.annotation.UiThread
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import com.soldavex.app.myidchannel2.application
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

object AppUtil {
    @UiThread
    fun requestPermission(context: Activity, vararg pid: String): Boolean {
        // Passes an empty success callback, so the caller only learns the immediate outcome from
        // the returned Boolean.
        return requestPermission(context, pid.toList().toTypedArray()) {}
    }

    @UiThread
    fun requestPermission(context: Activity, pid: String, success: () -> Unit): Boolean {
        return requestPermission(context, arrayOf(pid), success)
    }

    /**
     * Keeps only the ids not yet granted, in input order; e.g. [CAMERA, LOCATION] with only CAMERA
     * granted gives [LOCATION], and an empty result means all are granted.
     */
    fun checkSelfPermission(context: Activity, pids: Array<String>): Array<String> {
        return pids
                .filterNot { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
                .toTypedArray()
    }

    /**
     * True if the system suggests a rationale for at least one id; false for an empty array.
     */
    fun shouldShowRequestPermissionsRationale(context: Activity, pids: Array<String>): Boolean {
        return pids.any { ActivityCompat.shouldShowRequestPermissionRationale(context, it) }
    }

    fun getPermissionInfo(pid: String): PermissionInfo {
        return application!!
                .packageManager
                .getPermissionInfo(pid, 0)
    }

    /**
     * Reads the permission's description string resource; getPermissionInfo throws
     * NameNotFoundException for an unknown id.
     */
    fun getPermissionDescription(pid: String): String {
        return application!!
                .getString(
                        application!!.packageManager.getPermissionInfo(pid, 0).descriptionRes
                )
    }

    /**
     * forEach returns Unit, so the let block ignores its receiver and returns the descriptions
     * collected in pids order.
     */
    fun getPermissionDescription(pids: Array<String>): Array<String> {
        val ret = ArrayList<String>()
        return pids
                .forEach {
                    ret.add(
                            application!!
                                    .getString(
                                            application!!.packageManager.getPermissionInfo(it, 0).descriptionRes
                                    )
                    )
                }
                .let {
                    ret.toTypedArray()
                }
    }

    /**
     * Returns true only when everything was already granted and success has already run; false
     * means success can only run later from the poller.
     */
    @UiThread
    fun requestPermission(context: Activity, pids: Array<String>, success: () -> Unit): Boolean {
        var ret = true
        val ungranted = checkSelfPermission(context, pids)
        if (ungranted.isEmpty()) {
            success()
        } else {
            ret = false
            // The message lists descriptions of all requested ids, including ones already granted.
            val alert = AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setNeutralButton("去设置") { _, _ -> }
                    .setNegativeButton("取消并退出") { _, _ -> }
                    .setMessage("请打开相关权限:\r\n${getPermissionDescription(pids).joinToString("\r\n")}").create()
            alert.show()
            // Listeners are attached after show() because getButton returns null before then, and
            // these replace the builder's handlers, which would dismiss the dialog on click, so
            // the dialog stays open.
            alert.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                startAppSettings(context)
            }
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                context.finish()
            }
            // The grant is detected by the polling loop below, not through the request result.
            ActivityCompat.requestPermissions(context, ungranted, 1)
            // poll once a second until every permission has been granted or the activity finishes
            doAsync {
                var p = checkSelfPermission(context, pids)
                do {
                    Thread.sleep(1000)
                    p = checkSelfPermission(context, pids)
                } while (p.isNotEmpty() && !context.isFinishing)
                // the activity finished, as "取消并退出" does: stop polling and go on no further
                if (p.isNotEmpty()) return@doAsync
                uiThread {
                    success()
                    alert.dismiss()
                }
            }
        }
        return ret
    }

    /**
     * Opens this app's details page in system settings, identified by a "package:" URI built from
     * the application's package name.
     */
    fun startAppSettings(context: Activity) {
        ActivityCompat.startActivity(
                context,
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            data = Uri.parse("package:${application!!.packageName}")
                        },
                null
        )
    }
}
