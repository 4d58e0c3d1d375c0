/*
 * Stand-in for React Native's host classes (react-native 0.55): its bridge and JS engine are Android
 * native libraries that a JVM can't load. Written from the app's callers (MyReactActivity,
 * MainActivity, MainApplication): the host (ReactNativeHost.java) hands its bundle, main module and packages to the instance
 * manager, which "starts" a component in a root view; no JS runs.
 */
package com.facebook.react

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionListener

interface ReactApplication {
    fun getReactNativeHost(): ReactNativeHost
}

interface ReactPackage

class ReactInstanceManager(
    val jsBundleFile: String?,
    val jsMainModuleName: String,
    val packages: List<ReactPackage>
) {
    var currentReactContext: ReactContext? = null
        private set
    var lifecycleState: String? = null
        private set
    var lastActivityResult: Triple<Int, Int, Intent?>? = null
        private set

    fun startReactApplication(rootView: View, moduleName: String, launchOptions: Bundle?) {
        currentReactContext = ReactContext(rootView.context, moduleName, launchOptions)
    }

    fun onHostResume() {
        lifecycleState = "resumed"
    }

    fun onHostPause() {
        lifecycleState = "paused"
    }

    fun onHostDestroy() {
        lifecycleState = "destroyed"
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        lastActivityResult = Triple(requestCode, resultCode, data)
    }
}

open class ReactActivityDelegate(private val activity: Activity, private val mainComponentName: String?) {
    private var permissionListener: PermissionListener? = null

    /** Looked up when first needed: the delegate is made before the activity has its application. */
    val reactNativeHost: ReactNativeHost
        get() = (activity.application as ReactApplication).getReactNativeHost()

    val reactInstanceManager: ReactInstanceManager
        get() = reactNativeHost.reactInstanceManager

    open fun getLaunchOptions(): Bundle? = null

    fun onCreate(savedInstanceState: Bundle?) {
        mainComponentName?.let { loadApp(it) }
    }

    fun loadApp(appKey: String) {
        val rootView = TextView(activity)
        rootView.text = "$appKey\n${reactInstanceManager.jsBundleFile ?: "assets://index.android.bundle"}"
        reactInstanceManager.startReactApplication(rootView, appKey, getLaunchOptions())
        activity.setContentView(rootView)
    }

    fun onPause() = reactInstanceManager.onHostPause()

    fun onResume() = reactInstanceManager.onHostResume()

    fun onDestroy() = reactInstanceManager.onHostDestroy()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        reactInstanceManager.onActivityResult(requestCode, resultCode, data)

    /** Nothing on the JS side takes these. */
    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean = false

    /** Back goes to JS, which has no handler here, so it comes back to the activity's default. */
    fun onBackPressed(): Boolean {
        (activity as DefaultHardwareBackBtnHandler).invokeDefaultOnBackPressed()
        return true
    }

    fun onNewIntent(intent: Intent?): Boolean = false

    fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener) {
        permissionListener = listener
        activity.requestPermissions(permissions, requestCode)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (permissionListener?.onRequestPermissionsResult(requestCode, permissions, grantResults) == true) {
            permissionListener = null
        }
    }
}
