/*
 * Runs the React Native component myIDChannel2 and carries push data into JavaScript. On a fresh
 * launch, the "push" string list reaches JS as initial props built by the custom delegate's
 * getLaunchOptions. When the activity already exists, the list arrives through onNewIntent and is
 * emitted as a "newPush" event instead. Back presses that React does not consume send the user to
 * the home screen rather than finishing the activity, both when the delegate declines and when JS
 * hands the press back.
 */
package com.soldavex.app.myidchannel2

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.facebook.react.MyReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.soldavex.app.myidchannel2.utils.AndroidBug5497Workaround
import java.io.Serializable

class MainActivity : MyReactActivity() {

    //onCreate声明周期
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //解决android软键盘问题
        AndroidBug5497Workaround.assistActivity(this)
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String? {
        return "myIDChannel2"
    }

    /**
     * 禁止点击返回直接退出应用
     */
    override fun onBackPressed() {
        // 防止点击返回直接退出应用
        if (!delegate.onBackPressed()) {
            // Starting the HOME activity moves this task to the background, so the activity and
            // its React state stay alive, unlike finishing it.
            val home = Intent()
            home.action = Intent.ACTION_MAIN
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
        }
    }

    /**
     * React Native hands back here a press that JS didn't take: go HOME too, not finish
     */
    override fun invokeDefaultOnBackPressed() {
        startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 向js发送事件 推送数据
     */
    override fun onNewIntent(intent: Intent) {
        // Only intents carrying a "push" extra are acted on, and setIntent is not called, so
        // getIntent still returns the launching intent.
        if (intent.hasExtra("push")) {
            Log.d("push", "onNewIntent")
            val pushInfo = intent.getStringArrayListExtra("push")
            // The list is copied into a native array under the key "push", giving JS the same
            // shape it gets in the launch props.
            val writableMap = WritableNativeMap()
            val arr = WritableNativeArray()
            for (v in pushInfo) {
                arr.pushString(v)
            }
            writableMap.putArray("push", arr)
            sendEventToReact("newPush", writableMap)
        }

    }

    /**
     * Being Serializable, instances can be stored in a Bundle or Intent extra.
     */
    class PushNoticeMessage : Serializable {
        var title: String? = null
        var body: String? = null
        var pic: String? = null
        var pic1: String? = null
        var pic2: String? = null
    }

    override fun createReactActivityDelegate(): ReactActivityDelegate {
        return object : ReactActivityDelegate(this, getMainComponentName()) {
            override fun getLaunchOptions(): Bundle? {
                // A Bundle is returned either way, empty when the launching intent had no push, so
                // JS always receives initial props.
                val initialProperties = Bundle()
                if (getIntent().hasExtra("push")) {
                    Log.d("push", "getLaunchOptions")
                    val pushInfo = getIntent().getStringArrayListExtra("push")
                    initialProperties.putStringArrayList("push", pushInfo)
                }
                return initialProperties
            }
        }
    }
}
