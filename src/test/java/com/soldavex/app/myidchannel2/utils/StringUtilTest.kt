/*
 * Tests StringUtil and the String match extensions on the plain JVM, with no Robolectric runner.
 * It covers blank checks, a JSON round trip of MainApplication.RNVersion, which types count as
 * simple properties, parsing strings into primitives, Base64 with multi-byte text, regex matching
 * and reading URL query parameters.
 */
package com.soldavex.app.myidchannel2.utils

import com.soldavex.app.myidchannel2.MainApplication
import com.soldavex.app.myidchannel2.utils.ext.match
import com.soldavex.app.myidchannel2.utils.ext.matches
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 15. */
class StringUtilTest {

    @Test
    fun blankCheck() {
        assertTrue(StringUtil.isNullOrEmpty(null))
        // Whitespace alone counts as empty.
        assertTrue(StringUtil.isNullOrEmpty(" \t\n"))
        assertFalse(StringUtil.isNullOrEmpty(" a "))
    }

    @Test
    fun jsonEncodeAndDecode() {
        val version = MainApplication.RNVersion().apply { versionCode = 3; versionName = "1.2" }
        val json = StringUtil.simpleJSONEncode(version)
        // Decoding fills the object passed in as the template.
        val back = StringUtil.simpleJSONDecode(MainApplication.RNVersion(), json)!!
        assertEquals(3, back.versionCode)
        assertEquals("1.2", back.versionName)
        // Malformed JSON gives null rather than an exception.
        assertNull(StringUtil.simpleJSONDecode(MainApplication.RNVersion(), "{not json"))
    }

    @Test
    fun propertiesAndConversions() {
        assertTrue(StringUtil.isSimpleProperty(Int::class.javaPrimitiveType!!))
        assertTrue(StringUtil.isSimpleProperty(String::class.java))
        assertTrue(StringUtil.isSimpleProperty(java.sql.Date::class.java))
        // The boxed Integer is not simple, while the primitive int is.
        assertFalse(StringUtil.isSimpleProperty(Integer::class.java))

        assertEquals(42, StringUtil.stringToObject(Int::class.javaPrimitiveType!!, "42"))
        assertEquals(true, StringUtil.stringToObject(Boolean::class.javaPrimitiveType!!, "true"))
        assertEquals(2.5, StringUtil.stringToObject(Double::class.javaPrimitiveType!!, "2.5"))
        // Text that can't be parsed gives null.
        assertNull(StringUtil.stringToObject(Int::class.javaPrimitiveType!!, "x"))
        // Even String gives null, as only primitive targets are converted.
        assertNull(StringUtil.stringToObject(String::class.java, "x"))
    }

    @Test
    fun base64RoundTrip() {
        val text = "频道 channel"
        // The encoded form ends with a line break.
        assertEquals("6aKR6YGTIGNoYW5uZWw=\n", StringUtil.Base64Encode(text))
        assertEquals(text, StringUtil.Base64Decode(StringUtil.Base64Encode(text)))
    }

    @Test
    fun regexMatchesAndUrlParams() {
        // match returns the first hit and matches returns every hit, in order.
        assertEquals("123", "ab123cd45".match("\\d+"))
        assertEquals(listOf("123", "45"), "ab123cd45".matches("\\d+"))
        // No match gives an empty string, not null.
        assertEquals("", StringUtil.match("\\d+", "abc"))
        assertEquals("42", StringUtil.getUrlParam("http://host/page?id=42&k=1", "id"))
        assertEquals("1", StringUtil.getUrlParam("http://host/page?id=42&k=1", "k"))
        // A missing parameter gives an empty string.
        assertEquals("", StringUtil.getUrlParam("http://host/page?id=42", "name"))
        // the name inside a path segment, another name or a value is not the parameter
        assertEquals("7", StringUtil.getUrlParam("http://host/video?uid=1&v=id&id=7", "id"))
    }
}
