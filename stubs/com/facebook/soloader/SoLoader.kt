/*
 * Stand-in for SoLoader, React Native's native library loader. The served
 * com.facebook.soloader:soloader:0.1.0 fails under Robolectric: its init opens the application's
 * nativeLibraryDir, which the JVM host leaves null (NullPointerException in File's constructor).
 * There are no native libraries to load here; init keeps the context it was given.
 */
package com.facebook.soloader

import android.content.Context

object SoLoader {
    var context: Context? = null
        private set

    fun init(context: Context, nativeExopackage: Boolean) {
        this.context = context
    }
}
