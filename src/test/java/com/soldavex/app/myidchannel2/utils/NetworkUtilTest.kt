/*
 * Runs NetworkUtil against a real HTTP server that listens on a free loopback port and is built
 * anew for each test, with one route per case: a fixed body, a body whose last character arrives
 * in two writes, a 404, and an echo of the request. The tests cover network state, downloads to
 * files and byte arrays, and requests through the URL connection, OkHttp and the client calls,
 * including how a CookieString is sent and then replaced by the server's cookie. stop() closes the
 * server and clears the process-wide cookie handler after each test.
 */
package com.soldavex.app.myidchannel2.utils

import android.content.Context
import android.net.ConnectivityManager
import com.soldavex.app.myidchannel2.utils.NetworkUtil.CookieString
import com.soldavex.app.myidchannel2.utils.NetworkUtil.HttpRequestMethod
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.CookieHandler
import java.net.InetSocketAddress
import java.nio.file.Files
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 14, against a server on a free loopback port. */
@RunWith(RobolectricTestRunner::class)
class NetworkUtilTest {
    /**
     * Port 0 lets the system choose a free port, so parallel runs don't collide, and a backlog of
     * 0 takes the system default; start() runs last so every route exists before the first
     * request.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The declared length of 7 is the byte count of "payload".
        createContext("/file") { it.sendResponseHeaders(200, 7); it.responseBody.write("payload".toByteArray()); it.close() }
        // "café" with its é split over two writes
        createContext("/split") {
            it.sendResponseHeaders(200, 5)
            // UTF-8 "café" is 5 bytes, with é as 0xC3 0xA9; the first write sends 4 bytes, so the
            // response ends on a lone 0xC3 until the 0xA9 follows 300 ms later, and the declared
            // length of 5 covers both writes.
            it.responseBody.apply { write("caf\u00e9".toByteArray(), 0, 4); flush(); Thread.sleep(300); write(0xa9) }
            it.close()
        }
        // A length of -1 sends the 404 with no body.
        createContext("/missing") { it.sendResponseHeaders(404, -1); it.close() }
        // answers with the method, body and Cookie header it got, and sets a cookie
        createContext("/echo") {
            val body = "${it.requestMethod} body=${String(it.requestBody.readBytes())} cookie=${it.requestHeaders.getFirst("Cookie")}"
            it.responseHeaders.add("Set-Cookie", "sid=abc")
            // The length is in bytes, not characters.
            it.sendResponseHeaders(200, body.toByteArray().size.toLong())
            it.responseBody.write(body.toByteArray())
            it.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"
    private val dir = Files.createTempDirectory("net").toFile()

    @After
    fun stop() {
        server.stop(0)
        // The default cookie handler is JVM-wide, so it is cleared here to keep one test's handler
        // out of the next.
        CookieHandler.setDefault(null)
    }

    @Test
    fun checkFollowsTheActiveNetwork() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(NetworkUtil.check(context))
        assertTrue(NetworkUtil.getNetworkInfo(context)!!.isConnected)
        // With no active network set on the shadowed manager, both calls see the device as
        // offline.
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertFalse(NetworkUtil.check(context))
        assertNull(NetworkUtil.getNetworkInfo(context))
    }

    @Test
    fun downloadsAndFileRequests() {
        val file = File(dir, "a")
        NetworkUtil.downloadFile("$base/file", file)
        assertEquals("payload", file.readText())
        // Deleting the file first means the next read shows what the three-argument call wrote.
        file.delete()
        NetworkUtil.downloadFile("$base/file", file, 3000)
        assertEquals("payload", file.readText())

        // The address has no scheme, yet the same bytes are expected back.
        assertArrayEquals("payload".toByteArray(), NetworkUtil.httpRequestFile("127.0.0.1:${server.address.port}/file"))
        assertTrue(NetworkUtil.httpRequestFile("$base/file", File(dir, "b")))
        assertEquals("payload", File(dir, "b").readText())
        assertFalse(NetworkUtil.httpRequestFile("$base/missing", File(dir, "c")))
    }

    @Test
    fun httpRequestGetPostAndCookies() {
        assertEquals("GET body= cookie=null", NetworkUtil.httpRequest("$base/echo"))
        assertEquals("GET body= cookie=null", NetworkUtil.okHttpRequest("$base/echo"))
        val cookies = CookieString("c=1")
        val answer = NetworkUtil.httpRequest("$base/echo", HttpRequestMethod.POST, "a=1", true, cookies)
        // Only a prefix and a substring are checked, because the Cookie header may carry more than
        // c=1.
        assertTrue(answer, answer.startsWith("POST body=a=1 cookie=") && answer.contains("c=1"))
        // After the call the CookieString holds the server's Set-Cookie value in place of c=1.
        assertEquals("sid=abc", cookies.string)
        assertEquals("", NetworkUtil.httpRequest("$base/missing"))
        // The two halves of é arrive 300 ms apart, yet the expected answer is the whole word.
        assertEquals("caf\u00e9", NetworkUtil.httpRequest("$base/split"))
    }

    @Test
    @Suppress("DEPRECATION")
    fun httpClientRequestsSendFormsAndKeepCookies() {
        val cookies = CookieString("")
        val bytes = NetworkUtil.httpClientRequest("$base/echo", HttpRequestMethod.POST, "a=1&b&=2&c=x=y", true, cookies)
        // From "a=1&b&=2&c=x=y", "b" has no '=' and "=2" has an empty name, so both are dropped;
        // "c=x=y" splits at its first '=', and its value x=y is sent URL-encoded as x%3Dy. An
        // empty CookieString sends no Cookie header.
        assertEquals("POST body=a=1&c=x%3Dy cookie=null", String(bytes))
        assertEquals("sid=abc", cookies.string)
        assertEquals("GET body= cookie=null",
            NetworkUtil.httpClientRequestString("$base/echo", HttpRequestMethod.GET, null, false, CookieString("")))
        // A null CookieString is accepted, and a 404 gives an empty string.
        assertEquals("", NetworkUtil.httpClientRequestString("$base/missing", HttpRequestMethod.GET, null, false, null))
    }

    @Test
    fun getOkClientKeepsAClientWithTheTimeout() {
        NetworkUtil.getOkClient(7)
        val field = NetworkUtil::class.java.getDeclaredField("okClient").apply { isAccessible = true }
        // The private okClient field is read by reflection: an argument of 7 gives a connect
        // timeout of 7000 ms, so the argument is in seconds.
        assertEquals(7000, (field.get(NetworkUtil) as OkHttpClient).connectTimeoutMillis())
    }
}
