package com.soldavex.app.myidchannel2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PermissionInfo
import android.content.res.Resources
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.tencent.android.tpush.XGPushManager
import java.io.File
import java.net.InetSocketAddress
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The host's part, as a phone does it, for the tests and the launcher. */
object AppHost {
    val app: MainApplication get() = RuntimeEnvironment.getApplication() as MainApplication

    /** The platform's description of the storage permission, which Robolectric's package manager lacks. */
    fun addStoragePermissionInfo() {
        shadowOf(app.packageManager).addPermissionInfo(PermissionInfo().apply {
            name = Manifest.permission.WRITE_EXTERNAL_STORAGE
            descriptionRes = Resources.getSystem().getIdentifier("permdesc_sdcardWrite", "string", "android")
        })
    }

    fun grantStoragePermission() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** The launcher intent from the manifest; push is an XG notification click [title, content, customContent]. */
    fun launcherIntent(push: List<String>? = null): Intent {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        if (push != null) {
            intent.putExtra(XGPushManager.EXTRA_TITLE, push[0])
                .putExtra(XGPushManager.EXTRA_CONTENT, push[1])
                .putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, push[2])
        }
        return intent
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): ActivityController<Activity> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()

    /** Runs the main looper until one of the app's activities is started (within timeoutMs): its intent. */
    fun awaitStartedActivity(timeoutMs: Long = 10000): Intent? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent = shadowOf(app).nextStartedActivity
            if (intent?.component?.packageName == app.packageName) return intent
            if (intent == null) Thread.sleep(50)
        }
        return null
    }

    /** Serves the stand-in hot-update server's folder on a free loopback port. */
    fun serveHotUpdate(root: File = File("stubs/hotupdate")): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val file = File(root, exchange.requestURI.path)
            val body = if (file.isFile) file.readBytes() else null
            exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        return server
    }

    fun bundleServer(server: HttpServer) =
        "http://127.0.0.1:${server.address.port}/RNHotUpdateServer/channelPlus"
}
