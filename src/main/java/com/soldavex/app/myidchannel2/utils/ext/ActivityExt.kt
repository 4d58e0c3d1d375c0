/*
 * Adds Activity extensions for the soft keyboard, permission requests, explicit activity launches,
 * opening files, a session URL check and reading the "jsonParams" extra. Keyboard state comes from
 * InputMethodManager.isActive: the no-argument show and hide toggle only when that state differs,
 * and the isSoftInputShow setter calls them.
 */
package com.soldavex.app.myidchannel2.utils.ext

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import com.alibaba.fastjson.JSONObject
import com.soldavex.app.myidchannel2.utils.AppUtil
import org.jetbrains.anko.toast
import java.io.File

/**
 * Activity扩展函数
 */

/**
 * 显示对应的view获取焦点的软键盘
 */
fun Activity.showSoftInput(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED) //强制显示键盘
}

/**
 * 隐藏对应的view获取焦点的软键盘
 */
fun Activity.hideSoftInput(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN) //强制隐藏键盘
}

/**
 * 尝试显示软键盘
 */
fun Activity.showSoftInput() {
    // Toggles only when the keyboard is reported hidden, so repeated calls do not flip it back.
    if (!this.isSoftInputShow)
        this.toggleSoftInput()
}

/**
 * 尝试隐藏软键盘
 */
fun Activity.hideSoftInput() {
    if (this.isSoftInputShow)
        this.toggleSoftInput()
}

/**
 * 切换软键盘状态，显示时隐藏，隐藏时显示
 */
fun Activity.toggleSoftInput() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

/**
 * 查询指定的系统权限的授权情况，没有则提示授予
 *
 * @param pid 是一个系统权限常量
 * [Manifest.permission.READ_PHONE_STATE]
 */
inline fun Activity.requestPermission(pid: String) {
    AppUtil.requestPermission(this, pid)
}

inline fun Activity.requestPermission(pid: String, noinline cb: () -> Unit) {
    AppUtil.requestPermission(this, pid, cb)
}

/**
 * 通过类名启动一个Activity
 *
 * @param activityName 目标Activity类名
 * @param params    启动参数
 */
fun Activity.startActivity(activityName: String, params: Bundle?) {
    val pkgName = application!!.packageName
    // The target class lives in the ui.activity subpackage of the app package; for package p and
    // name "LoginActivity" it resolves to "p.ui.activity.LoginActivity".
    startActivity(pkgName, "$pkgName.ui.activity.$activityName", params)
}

fun Activity.startActivity(packageName: String, activityFullName: String, params: Bundle?) {
    val intent = Intent()
    if (params != null) {
        intent.putExtras(params)
    }
    intent.component = ComponentName(packageName, activityFullName)
    startActivity(intent)
}

/**
 * 获取或设置软键盘当前的显示状态
 */
var Activity.isSoftInputShow: Boolean
    get() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return imm.isActive
    }
    set(value) {
        if (value) showSoftInput() else hideSoftInput()
    }

fun Activity.openFile(filePath: String) {
    val intent = Intent()
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.action = Intent.ACTION_VIEW

    // The MIME type comes from the path's extension, so "/x/report.pdf" gives "pdf" and then
    // "application/pdf"; an unrecognized extension leaves the type null.
    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath))
    intent.setDataAndType(File(filePath).toUri(), type)
    // A launch failure, such as no app able to view the type, shows a toast instead of
    // propagating.
    try {
        startActivity(intent)
    } catch (e: Exception) {
        toast("open file fail")
    }
}

fun Activity.webAppSessionCheck(url: String): Boolean {
    // Session pages in either URL style return false; every other URL returns true.
    return if (url.contains("m=Main&v=Session") || url.contains("Module/Main/Session"))
        false
    else
        true
}

fun Activity.getJsonParams(intent: Intent?): JSONObject? {
    // Falls back to the activity's own intent when none is given; a missing extra returns null.
    val params = if (intent == null) this.intent.getSerializableExtra("jsonParams") else intent.getSerializableExtra("jsonParams")
    return params?.toJSONObject()
}
