/*
 * Checks three utilities under Robolectric: PhoneInfo copies Build fields into private fields when
 * it is built, ThreadWait.start() blocks until another thread calls stop(), and the Path constants
 * all lie in one folder named after the app's package under APP_STORAGE.
 */
package com.soldavex.app.myidchannel2.utils

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** Job 19. */
@RunWith(RobolectricTestRunner::class)
class PhoneInfoThreadWaitPathTest {

    @Test
    fun phoneInfoReadsBuildFields() {
        // The model is set before PhoneInfo is built, because the test expects the value read at
        // construction.
        ShadowBuild.setModel("Test Model")
        val info = PhoneInfo()
        // Reads a private field of info by reflection.
        fun field(name: String) = PhoneInfo::class.java.getDeclaredField(name).apply { isAccessible = true }.get(info)
        assertEquals("Test Model", field("model"))
        assertEquals(Build.MANUFACTURER, field("manufacturer"))
        assertEquals(Build.FINGERPRINT, field("fingerprint"))
    }

    @Test
    fun threadWaitBlocksUntilStopped() {
        val wait = ThreadWait(10)
        // Another thread calls stop() after 300 ms, so start() on this thread must block at least
        // that long.
        Thread { Thread.sleep(300); wait.stop() }.start()
        val begin = System.currentTimeMillis()
        wait.start()
        assertTrue(System.currentTimeMillis() - begin >= 300)
        // Once stopped, the wait flag reads false.
        assertFalse(wait.wait)
    }

    @Test
    fun pathsLieUnderTheAppsExternalFolder() {
        assertTrue(Path.APP_STORAGE.endsWith("/Android/data"))
        // Every app folder sits in a directory named after the package, and each path ends with a
        // slash.
        val app = Path.APP_STORAGE + "/com.soldavex.app.myidchannel2/"
        assertEquals(app + "LazyLoad/", Path.LAZY_LOAD_PATH)
        assertEquals(app + "Photo/", Path.CHAT_PHOTO_PATH)
        assertEquals(app + "Sound/", Path.CHAT_SOUND_PATH)
        assertEquals(app + "File/", Path.CHAT_FILE_PATH)
        assertEquals(app + "RNBundle/", Path.REACT_NATIVE_BUNDLE_PATH)
    }
}
