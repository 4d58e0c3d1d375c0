/*
 * Reports connectivity through ConnectivityManager and runs blocking HTTP downloads and requests,
 * using URL/HttpURLConnection, the deprecated Apache DefaultHttpClient, and a held OkHttpClient.
 * The string and byte request methods share one contract: a caller-owned CookieString can carry a
 * "name=value; ..." cookie header in, and it is overwritten with the cookies seen after a
 * successful response. Most methods print failures and return an empty result or false. The
 * downloadFile overloads and httpRequestFile(url) let exceptions reach the caller instead.
 */
package com.soldavex.app.myidchannel2.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import com.soldavex.app.myidchannel2.tag
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpCookie
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.apache.http.HttpStatus
import org.apache.http.client.config.CookieSpecs
import org.apache.http.client.entity.UrlEncodedFormEntity
import org.apache.http.client.methods.HttpGet
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.params.HttpClientParams
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.message.BasicNameValuePair
import org.apache.http.util.EntityUtils

/**
 * Network status tool class
 * Supports fetching Network information and sharing network Request function
 */
object NetworkUtil {

    /**
     * Check if the network is connected
     */
    fun check(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // True also while a connection is still being set up, not only once it is up; false when
        // there is no active network.
        return connectivityManager.activeNetworkInfo != null
                && connectivityManager.activeNetworkInfo.isConnectedOrConnecting
    }


    /**
     * Fetching network information
     */
    fun getNetworkInfo(context: Context): NetworkInfo? {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null when no network is active, so callers must handle the null case.
        return connectivityManager.activeNetworkInfo
    }

    /**
     * Request file by url then write into a file
     */
    fun downloadFile(url: String, file: File) {
        // Writes the fetched body to file, replacing what it held; any connect, read or write
        // exception goes to the caller.
        val conn = URL(url).openConnection()
        conn.connectTimeout = 3000
        conn.connect()
        val inputStream = conn.getInputStream()
        inputStream.readBytes()
        inputStream.close()
        val urlFile = URL(url)
        file.writeBytes(urlFile.readBytes())
    }

    /**
     * connectTimeout is in milliseconds and no read timeout is set. The whole body is read into
     * memory before writing, so the file is untouched if the read fails.
     */
    fun downloadFile(url: String, file: File, connectTimeout: Int) {
        val url = URL(url)
        val conn = url.openConnection() as HttpURLConnection
        conn.connectTimeout = connectTimeout
        val inputStream = conn.inputStream
        val bytes = inputStream.readBytes()
        file.writeBytes(bytes)
        conn.inputStream.close()
        conn.disconnect()
    }

    fun httpRequestFile(url: String): ByteArray {
        val urlNew = if ((url.trim().startsWith("http://") || url.trim().startsWith("https://")))
            url else "http://" + url
        val url_ = URL(urlNew)
        return url_.readBytes()
    }

    /**
     * Returns true only after the bytes are written. Any exception, including a failed fetch, is
     * printed and gives false, and a file created at the next line may stay empty.
     */
    fun httpRequestFile(url: String, file: File): Boolean {
        try {
            if (!file.exists()) file.createNewFile()
            val byteArr = httpRequestFile(url)
            file.writeBytes(byteArr)
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }
    }

    // Request encoded in UTF-8 and return original bytes, the method is abandoned!
    @Deprecated("")
    fun httpClientRequest(urlStr: String, method: HttpRequestMethod, params: String?,
                          openCookie: Boolean, cookieStr: CookieString?): ByteArray {
        // Stays empty on a non-200 status, a missing entity or any caught exception.
        var respBytes = ByteArray(0)
        val client = DefaultHttpClient()
        try {
            // openCookie only sets the cookie policy; cookieStr is never sent with the request
            // here.
            if (openCookie) HttpClientParams.setCookiePolicy(client.params,
                CookieSpecs.BROWSER_COMPATIBILITY)
            val response = if (method == HttpRequestMethod.GET) {
                val httpGet = HttpGet(urlStr)
                client.execute(httpGet)
            } else {
                val httpPost = HttpPost(urlStr)
                // Parses "a=1&b=2" into pairs. Trailing empty segments are dropped, and a segment
                // without "=" or with an empty key is skipped. The value is everything after the
                // first "=", so "k=a=b" gives key "k" and value "a=b".
                if (params != null && params != "") {
                    val nvps = ArrayList<BasicNameValuePair>()
                    val tmpParams = params.split(Regex("&")).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    tmpParams.forEach {
                        val pos = it.indexOf("=")
                        if (pos >= 1) {
                            val key = it.substring(0, pos)
                            val value = it.substring(pos + 1)
                            nvps.add(BasicNameValuePair(key, value))
                        }
                    }
                    // UrlEncodedFormEntity percent-encodes each key and value, so values that are
                    // already encoded get encoded a second time.
                    httpPost.entity = UrlEncodedFormEntity(nvps, "UTF-8")
                }
                client.execute(httpPost)
            }
            if(HttpStatus.SC_OK == response.statusLine.statusCode){
                val entity = response.entity
                if (entity != null) {
                    respBytes = EntityUtils.toByteArray(entity)
                }
                // A new client is made for each call, so its store holds only cookies set during
                // this request. The export runs whether or not openCookie is set.
                val cookies = client.cookieStore.cookies
                if (!cookies.isEmpty()) {
                    val sb = StringBuilder()
                    var i = 0
                    while (i < cookies.size) {
                        val cookie = cookies.get(i)
                        val cookieName = cookie.getName()
                        val cookieValue = cookie.getValue()
                        val temp = String.format("%s=%s", cookieName, cookieValue)
                        sb.append("; $temp")
                        i++
                    }
                    // e.g. cookies a=1 and b=2 build "; a=1; b=2", and substring(2) leaves "a=1;
                    // b=2". A null cookieStr throws here, and the catch still returns the bytes
                    // already read.
                    cookieStr!!.string = if(sb.length>0) sb.toString().substring(2) else ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs after the catch as well, so this call's client connections are released on failure
        // too.
        client.connectionManager.shutdown()
        return respBytes
    }


    // Request encoded in UTF-8, the method is abandoned!
    @Deprecated("")
    fun httpClientRequestString(
        urlStr: String, method: HttpRequestMethod, params: String?
        , openCookie: Boolean
        , cookieStr: CookieString?
    ): String {
        var result = ""
        val client = DefaultHttpClient()
        try {
            if (openCookie) HttpClientParams.setCookiePolicy(
                client.params, CookieSpecs.BROWSER_COMPATIBILITY
            )
            val response = if (method == HttpRequestMethod.GET) {
                val httpGet = HttpGet(urlStr)
                client.execute(httpGet)
            } else {
                val httpPost = HttpPost(urlStr)
                if (params != null && params != "") {
                    val nvps = ArrayList<BasicNameValuePair>()
                    val tmpParams = params.split(Regex("&")).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    tmpParams.forEach {
                        val pos = it.indexOf("=")
                        if (pos >= 1) {
                            val key = it.substring(0, pos)
                            val value = it.substring(pos + 1)
                            nvps.add(BasicNameValuePair(key, value))
                        }
                    }
                    httpPost.entity = UrlEncodedFormEntity(nvps, "UTF-8")
                }
                client.execute(httpPost)
            }
            val status = response.statusLine
            if (HttpStatus.SC_OK == status.statusCode) {
                val entity = response.entity
                if (entity != null) {
                    // EntityUtils uses the charset from the response's Content-Type if it has one,
                    // otherwise UTF-8.
                    result = EntityUtils.toString(entity, "utf-8")
                }
                val cookies = client.cookieStore.cookies
                if (!cookies.isEmpty()) {
                    val sb = StringBuilder()
                    var i = 0
                    while (i < cookies.size) {
                        val cookie = cookies.get(i)
                        val cookieName = cookie.getName()
                        val cookieValue = cookie.getValue()
                        val temp = String.format("%s=%s", cookieName, cookieValue)
                        sb.append("; $temp")
                        i++
                    }
                    // If cookieStr is null this throws, and the catch below then clears the body
                    // that was already read.
                    cookieStr!!.string = if(sb.length>0) sb.toString().substring(2) else ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, even one after the body was read, returns an empty string.
            result = ""
        }
        client.connectionManager.shutdown()

        return result
    }

    private var okClient: OkHttpClient? = null
    fun getOkClient(timeout:Long){
        // The timeout is in seconds, and each call replaces the previously held client.
        okClient = OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.SECONDS).build()
    }
    /**
     * Sends a plain GET without cookies through the HttpURLConnection path below.
     */
    fun okHttpRequest(urlStr: String):String{
        return httpRequest(urlStr,HttpRequestMethod.GET,null,false,null)
    }

    fun httpRequest(urlStr: String):String{
        return httpRequest(urlStr,HttpRequestMethod.GET,null,false,null)
    }

    /**
     * Request encoded in UTF-8
     */
    fun httpRequest(
        urlStr: String, method: HttpRequestMethod, params: String?
        , openCookie: Boolean
        , cookieStr: CookieString?
    ): String {
        // Flow: open the connection, set the optional cookie header and manager, write the POST
        // body, read the response, export cookies, then decode the whole body as UTF-8.
        var conn: HttpURLConnection? = null
        var responseStr = StringBuilder()
        try {

            Log.d(tag, urlStr)
            val url = URL(urlStr)
            conn = url.openConnection() as HttpURLConnection
            // The enum names "POST" and "GET" are used as the HTTP verbs as written.
            conn.setRequestMethod(method.toString())
            // Set again below according to the method: true for POST, false for GET.
            conn.setDoOutput(true)
            conn.setUseCaches(false)
            // 40 s to connect and 20 s for each blocking read.
            conn.setConnectTimeout(40000)
            conn.setReadTimeout(20000)

            var cookieManager: CookieManager? = null
            if (openCookie) {
                // cookieStr must be non-null when openCookie is true; otherwise the exception is
                // caught and "" is returned.
                conn.setRequestProperty("Cookie", cookieStr!!.string)
                cookieManager = CookieManager()
                cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
                // Replaces the process-wide default cookie handler, so every later
                // HttpURLConnection in the app uses this manager. This connection took the handler
                // when it was made, so the response's cookies are put into this one below.
                CookieHandler.setDefault(cookieManager)
                val cookieStore = cookieManager.getCookieStore()
                // The placeholder cookie is dropped later by the "test" prefix filter, which also
                // drops any real cookie whose text starts with "test".
                val tempCookie = HttpCookie("test", "")
                val uri = URI.create(urlStr)
                cookieStore.add(uri, tempCookie)
            }

            if (method == HttpRequestMethod.POST) {
                conn.setDoOutput(true)
                val outStream = conn.getOutputStream()
                // The body is sent as UTF-8 bytes. A POST with null params makes write throw, and
                // the catch turns that into "".
                outStream.write(params?.toByteArray())
                outStream.flush()
                outStream.close()
            } else {
                conn.setDoOutput(false)
            }
            // HttpURLConnection throws here for 4xx/5xx statuses, so error responses also yield
            // "".
            val inStream = conn.getInputStream()
            if (openCookie) {
                // Stores the response's Set-Cookie headers in this manager so they can be read
                // back from its store.
                cookieManager!!.put(URI.create(urlStr), conn.getHeaderFields())
                val sb = StringBuilder()
                val cookieStore = cookieManager.getCookieStore()
                val cookies = cookieStore.getCookies()
                cookies.filter { !it.toString().startsWith("test") }.forEach {
                    sb.append("; ${it.toString()}")
                }
                // e.g. stored "test=", "sid=9" and "lang=en" give "sid=9; lang=en".
                cookieStr!!.string = if(sb.length>0) sb.toString().substring(2) else ""
            }

            var currLen: Int
            // The loop ends when read returns -1 at end of stream.
            val buff = ByteArray(65500)
            // decoded once at the end, so a character split between two reads stays whole
            val bytes = ByteArrayOutputStream()
            do {
                currLen = inStream.read(buff, 0, buff.size)
                if (currLen > 0) bytes.write(buff, 0, currLen)
            } while (currLen > 0)
            // Decodes as UTF-8 whatever charset the response declares.
            responseStr.append(String(bytes.toByteArray(), Charset.forName("utf-8")))
            inStream.close()

        } catch (e: Exception) {
            e.printStackTrace()
            // Drops any partial output, so an empty body and a failure look the same to the
            // caller.
            responseStr = StringBuilder()
        } finally {
            // Runs on success and on failure.
            conn?.disconnect()
        }
        return responseStr.toString()
    }


    /**
     * httpRequest passes these names straight to setRequestMethod, so they must stay valid HTTP
     * verbs.
     */
    enum class HttpRequestMethod {
        POST, GET
    }

    /**
     * Mutable holder that lets the request methods hand cookies back alongside their return value.
     */
    class CookieString(var string:String)
}
