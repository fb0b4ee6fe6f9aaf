package app.ui

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Runs [action] at once when called on the main thread, otherwise posts it to the main looper.
 */
fun Context.runOnUiThread(action: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        action()
    } else {
        Handler(mainLooper).post { action() }
    }
}
