@file:JvmName("LogExt")

package com.garvefen.oxygen.utils.widgets

import android.util.Log

private const val TAG = "Oxygen"

/**
 * Writes [message] to the debug log. A null message is written as "null", so error messages that
 * may be missing can be passed straight in.
 */
fun logdExt(message: String?) {
    Log.d(TAG, message.toString())
}

/**
 * Writes [message] to the error log, under the same tag as [logdExt].
 */
fun logeExt(message: String?) {
    Log.e(TAG, message.toString())
}

/**
 * Receiver form of [logdExt], for `"text".logdExt()`.
 */
@JvmName("logdExtReceiver")
fun String?.logdExt() {
    logdExt(this)
}

/**
 * Receiver form of [logeExt], for `"text".logeExt()`.
 */
@JvmName("logeExtReceiver")
fun String?.logeExt() {
    logeExt(this)
}
