/*
 * Runs work on the main thread after a delay, replacing anything still queued. Every entry point
 * funnels into schedule.
 */
package app.state

import android.os.Handler
import android.os.Looper

// Main-thread dispatcher that keeps only the latest scheduled runnable
object UiDispatcher {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    val instance: UiDispatcher = this

    fun getInstance(): UiDispatcher = this

    fun cancelPending() {
        // A null token removes every callback and message posted through this handler.
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun schedule(runnable: Runnable, delayMs: Long = 280L) {
        // Cancelling first debounces: scheduling A, then B within 280 ms, runs only B.
        cancelPending()
        mainHandler.postDelayed(runnable, delayMs)
    }

    // Trailing-lambda form: schedule { ... } runs the block like schedule(Runnable).
    fun schedule(block: () -> Unit) = schedule(Runnable(block))

    /**
     * Behaves like the trailing-lambda schedule, with the default 280 ms delay.
     */
    fun dispatch(block: () -> Unit) = schedule(Runnable(block))

    fun execute(runnable: Runnable, delayMs: Long = 280L) = schedule(runnable, delayMs)

    fun postTask(runnable: Runnable, delayMs: Long = 280L) = schedule(runnable, delayMs)
}
