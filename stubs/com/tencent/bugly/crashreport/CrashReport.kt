/*
 * Stand-in for Bugly, Tencent's crash-report service (its AAR's crash handler is a native library):
 * it sends nothing and keeps what the app gives it.
 */
package com.tencent.bugly.crashreport

import android.content.Context

object CrashReport {
    var appId: String? = null
        private set
    var strategy: UserStrategy? = null
        private set

    class UserStrategy(val context: Context) {
        /** Whether this process uploads reports; null until the app says. */
        var uploadingProcess: Boolean? = null
            private set

        fun setUploadProcess(upload: Boolean) {
            uploadingProcess = upload
        }
    }

    fun initCrashReport(context: Context, appId: String, isDebug: Boolean, strategy: UserStrategy) {
        this.appId = appId
        this.strategy = strategy
    }
}
