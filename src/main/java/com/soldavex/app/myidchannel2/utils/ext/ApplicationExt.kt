/*
 * Gives Application extensions for the process id, the process name read from /proc/<pid>/cmdline,
 * and a debug flag stored in the top-level IS_DEBUG, so every Application shares one value.
 */
package com.soldavex.app.myidchannel2.utils.ext

import android.app.Application
import android.os.Process
import android.text.TextUtils
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

/**
 * Application扩展
 */

/**
 * 获取当前进程id
 */
fun Application.getProcessId(): Int  {
    return Process.myPid()
}

/**
 * 获取当前进程名称
 */
fun Application.getProcessName(): String? {
    var reader: BufferedReader? = null

    try {
        reader = BufferedReader(FileReader("/proc/${getProcessId()}/cmdline"))

        var processName = reader.readLine()

        if (!TextUtils.isEmpty(processName)) {
            // Characters at or below space include NUL, so trailing NUL padding from cmdline is
            // removed too.
            processName = processName.trim { it <= ' ' }
        }

        try {
            reader.close()
        } catch (e2: IOException) {
            e2.printStackTrace()
        }
        return processName
    } catch (e: Throwable) {
        e.printStackTrace()
    } finally {
        try {
            reader?.close()
        } catch (exception: IOException) {
            exception.printStackTrace()
        }
    }

    return null
}

var IS_DEBUG: Boolean = false
var Application.isDebug: Boolean
    get() = IS_DEBUG
    set(value) { IS_DEBUG = value }
