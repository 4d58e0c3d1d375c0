/*
 * Sizes an activity's content view to the window's visible frame on each global layout, so a
 * fullscreen window's content shrinks when the soft keyboard appears. assistActivity registers the
 * listener and does not store the instance, which lives on through the listener that captures it.
 */
package com.soldavex.app.myidchannel2.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * 全屏窗口下软键盘弹出时布局不会上移(android bug 5497):
 * 每次布局变化时把内容视图的高度设为窗口可见区域的高度.
 */
class AndroidBug5497Workaround private constructor(activity: Activity) {

	companion object {
		fun assistActivity(activity: Activity) {
			AndroidBug5497Workaround(activity)
		}
	}

	private val childOfContent: View =
		(activity.findViewById<View>(android.R.id.content) as FrameLayout).getChildAt(0)
	/**
	 * Starts at zero, so the first layout with a nonzero visible height always resizes.
	 */
	private var usableHeightPrevious = 0

	init {
		childOfContent.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
	}

	private fun possiblyResizeChildOfContent() {
		val r = Rect()
		childOfContent.getWindowVisibleDisplayFrame(r)
		val usableHeightNow = r.bottom - r.top
		if (usableHeightNow != usableHeightPrevious) {
			childOfContent.layoutParams.height = usableHeightNow
			childOfContent.requestLayout()
			usableHeightPrevious = usableHeightNow
		}
	}
}
