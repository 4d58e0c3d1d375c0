/*
 * start blocks its caller, checking every during milliseconds, until another thread calls stop;
 * calling start while already waiting returns at once.
 */
package com.soldavex.app.myidchannel2.utils

class ThreadWait @JvmOverloads constructor(var during: Long = 1000) {

	@Volatile
	var wait: Boolean = false

	@Throws(InterruptedException::class)
	fun start() {
		if (!wait) {
			wait = true

			while (wait) {
				Thread.sleep(during)
			}
		}
	}

	fun stop() {
		wait = false
	}
}
