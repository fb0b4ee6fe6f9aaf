package app.threading

import android.content.Context
import android.os.Handler
import android.os.Looper

object UiThreadRunner {

    /**
     * Runs [action] at once when already on the main thread, otherwise posts it to the main
     * looper of [context].
     */
    @JvmStatic
    fun runOnUiThread(context: Context, action: Context.() -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            context.action()
        } else {
            Handler(context.mainLooper).post { context.action() }
        }
    }
}
