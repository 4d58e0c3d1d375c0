/*
 * Stand-in for the Anko helpers the app calls (Anko is not served by any registry here): background
 * work on a daemon thread, a way back to the main thread, starting an activity with extras, a toast.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import java.io.Serializable

class AnkoAsyncContext<T>(val receiver: T)

/** Runs task on a background (daemon) thread. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit) {
    val context = AnkoAsyncContext(this)
    val thread = Thread { context.task() }
    thread.isDaemon = true
    thread.start()
}

/** Runs f on the main thread. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    val receiver = receiver
    Handler(Looper.getMainLooper()).post { f(receiver) }
}

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    params.forEach { intent.putExtra(it.first, it.second as Serializable?) }
    startActivity(intent)
}

fun Context.toast(message: CharSequence): Toast {
    val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
    toast.show()
    return toast
}
