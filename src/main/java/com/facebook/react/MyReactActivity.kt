/*
 * Hosts a React Native screen on a plain Activity by building a ReactActivityDelegate at
 * construction and forwarding lifecycle, key, back, new-intent, activity-result and permission
 * callbacks to it. The delegate comes from the overridable createReactActivityDelegate, so
 * subclasses choose the component name and launch options before any lifecycle callback runs. Back
 * and new-intent events go to the delegate first and reach the Activity only when it reports them
 * unhandled. After the delegate's onCreate, setImmersion styles the status bar and lets content
 * draw beneath it. sendEventToReact pushes named events to JavaScript once a React context exists.
 */
package com.facebook.react

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowInsets
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener

/**
 * Serves both as the Activity that JS back handling falls back to and as the permission host that
 * native modules call into.
 */
abstract class MyReactActivity : Activity(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    val mDelegate: ReactActivityDelegate

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    protected open fun getMainComponentName(): String? {
        // Null here, so a subclass must override this for the delegate to know which JS component
        // to render.
        return null
    }

    val delegate: ReactActivityDelegate
        get() = mDelegate

    init {
        // Runs during construction, before onCreate, so a subclass override of
        // createReactActivityDelegate runs before that subclass's own property initializers.
        mDelegate = createReactActivityDelegate()
    }

    /**
     * Returns the instance of the [ReactActivityDelegate].
     */
    protected open fun createReactActivityDelegate(): ReactActivityDelegate {
        return ReactActivityDelegate(this, getMainComponentName())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegate's onCreate comes after the Activity's, so the window already exists, and
        // setImmersion then adjusts that window.
        mDelegate.onCreate(savedInstanceState)
        setImmersion()
    }

    override fun onPause() {
        super.onPause()
        mDelegate.onPause()
    }

    override fun onResume() {
        super.onResume()
        mDelegate.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        mDelegate.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go only to the delegate, and the Activity's own implementation is not called.
        mDelegate.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The delegate sees the key first, and the short-circuit means super is reached only when
        // the delegate returns false.
        return mDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event)
    }

    override fun onBackPressed() {
        if (!mDelegate.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun invokeDefaultOnBackPressed() {
        // React calls this when JS did not take a back press, so it must go straight to super,
        // since this class's onBackPressed would hand the press to the delegate again.
        super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent) {
        if (!mDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent)
        }
    }

    override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener) {
        mDelegate.requestPermissions(permissions, requestCode, listener)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    protected val reactNativeHost: ReactNativeHost
        get() = mDelegate.reactNativeHost

    protected val reactInstanceManager: ReactInstanceManager
        get() = mDelegate.reactInstanceManager

    /**
     * Load the given React Native App.
     * @param appKey JS App name.
     */
    protected fun loadApp(appKey: String) {
        mDelegate.loadApp(appKey)
    }

    protected fun sendEventToReact(eventName: String, params: WritableMap) {
        // Returns without sending while no React context exists yet, so such an event is dropped,
        // not queued.
        val currentReactContext = reactInstanceManager.currentReactContext ?: return
        currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName, params)
    }

    protected fun setImmersion() {
        // 透明化状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // This colour stays on Lollipop, and on M and later it is replaced by transparent just
            // below.
            window.setStatusBarColor(resources.getColor(com.soldavex.app.myidchannel2.R.color.status_bar_color))
            val option: Int
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // LIGHT_STATUS_BAR draws dark status-bar icons, which needs API 23, so only this
                // branch can make the bar fully transparent.
                option = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                window.setStatusBarColor(android.graphics.Color.TRANSPARENT)
            } else {
                option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            }

            // Replaces every system UI flag with the chosen pair rather than adding to the current
            // ones.
            decorView.systemUiVisibility = option
        }
        // Drop the top system-window inset so content is drawn under the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            decorView.setOnApplyWindowInsetsListener { v: View, insets: WindowInsets? ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The view consumes insets normally first, and then a copy with a zero top
                    // inset is returned so nothing pads for the status bar, e.g. insets (0, 63, 0,
                    // 126) become (0, 0, 0, 126).
                    val defaultInsets = v.onApplyWindowInsets(insets)
                    defaultInsets.replaceSystemWindowInsets(
                            defaultInsets.systemWindowInsetLeft, 0,
                            defaultInsets.systemWindowInsetRight, defaultInsets.systemWindowInsetBottom)
                } else {
                    null
                }
            }
        }
    }
}
