/*
 * Stand-in for React Native's bridge (react-native 0.55), whose maps and JS modules live in native
 * code. Maps and arrays are plain collections that can be read back; with no JS side, the device
 * event emitter keeps the events it was given, in order.
 */
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import com.facebook.react.modules.core.DeviceEventManagerModule

class ReactContext(base: Context, val appKey: String, val launchOptions: Bundle?) : ContextWrapper(base) {
    val emittedEvents = ArrayList<Pair<String, Any?>>()

    private val emitter = object : DeviceEventManagerModule.RCTDeviceEventEmitter {
        override fun emit(eventName: String, data: Any?) {
            emittedEvents.add(Pair(eventName, data))
        }
    }

    fun <T> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(emitter)
}

interface WritableMap {
    fun putArray(key: String, value: WritableNativeArray)
}

class WritableNativeMap : HashMap<String, Any?>(), WritableMap {
    override fun putArray(key: String, value: WritableNativeArray) {
        put(key, value)
    }
}

class WritableNativeArray : ArrayList<String?>() {
    fun pushString(value: String?) {
        add(value)
    }
}
