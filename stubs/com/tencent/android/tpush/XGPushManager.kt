/*
 * Stand-in for Tencent's XG push SDK (not served by any registry here). onActivityStarted answers the
 * notification click that started an activity: the click travels as the intent extras named below,
 * which the launcher and the tests put on the launcher intent.
 */
package com.tencent.android.tpush

import android.app.Activity

class XGPushClickedResult(val title: String, val content: String, val customContent: String)

object XGPushManager {
    const val EXTRA_TITLE = "xg.click.title"
    const val EXTRA_CONTENT = "xg.click.content"
    const val EXTRA_CUSTOM_CONTENT = "xg.click.customContent"

    fun onActivityStarted(activity: Activity): XGPushClickedResult? {
        val intent = activity.intent ?: return null
        val title = intent.getStringExtra(EXTRA_TITLE) ?: return null
        return XGPushClickedResult(
            title,
            intent.getStringExtra(EXTRA_CONTENT) ?: "",
            intent.getStringExtra(EXTRA_CUSTOM_CONTENT) ?: ""
        )
    }
}
