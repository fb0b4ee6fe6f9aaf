package tasks

import android.os.Handler
import android.os.Looper

object DelayedTaskRunner {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs [task] on the main thread after [delayMillis].
     */
    @JvmStatic
    fun runDelayed(task: Runnable, delayMillis: Long) {
        handler.postDelayed(task, delayMillis)
    }
}
