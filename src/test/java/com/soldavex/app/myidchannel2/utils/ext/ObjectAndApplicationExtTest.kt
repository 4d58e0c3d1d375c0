/*
 * Tests the Application and object extensions under Robolectric: the process id and the name read
 * for it, the debug flag that sets IS_DEBUG, converting a JSONObject, a map or a JSON string to a
 * JSONObject, and building a file URI.
 */
package com.soldavex.app.myidchannel2.utils.ext

import android.os.Process
import com.alibaba.fastjson.JSONObject
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowProcess

/** Job 17. */
@RunWith(RobolectricTestRunner::class)
class ObjectAndApplicationExtTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun processIdNameAndDebugFlag() {
        assertEquals(Process.myPid(), app.getProcessId())
        // Robolectric's pid 0 has no /proc entry
        assertNull(app.getProcessName())
        // With the shadow pid set to the JVM's real pid, a name is found, and it names the java
        // process.
        ShadowProcess.setPid(ProcessHandle.current().pid().toInt())
        assertTrue(app.getProcessName()!!.contains("java"))

        // Setting isDebug sets the shared IS_DEBUG, so it is set back to false to keep other tests
        // from seeing it.
        app.isDebug = true
        assertTrue(IS_DEBUG)
        app.isDebug = false
    }

    @Test
    fun jsonObjectsAndFileUri() {
        val json = JSONObject()
        // A JSONObject comes back as the same instance, not a copy.
        assertSame(json, json.toJSONObject())
        assertEquals(1, hashMapOf<String, Any?>("a" to 1).toJSONObject()["a"])
        assertEquals(2, "{\"b\":2}".toJSONObject()["b"])
        // The space in the file name is encoded as %20.
        assertEquals("file:///sdcard/a%20b.txt", File("/sdcard/a b.txt").toUri().toString())
    }
}
