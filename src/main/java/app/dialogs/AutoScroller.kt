/*
 * Advances a ViewPager one page at a time on a fixed interval. A single-thread scheduled executor
 * runs AdvanceTask, which picks the next index off the main thread and posts a message to the
 * handler that sets the pager's current item. The caller must register pageListener for a manual
 * swipe to restart the timer. Because handler uses the constructing thread's looper, the scroller
 * must be built on the UI thread.
 */
package app.dialogs

import android.os.Handler
import android.os.Message
import androidx.viewpager.widget.ViewPager
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class AutoScroller(val viewPager: ViewPager, val intervalSeconds: Long) {

    /**
     * Volatile because the executor thread and the listener on the UI thread both write it.
     */
    @Volatile var currentPage = 0
    var executor: ScheduledExecutorService? = null

    val pageListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageSelected(position: Int) {
            // This is false when the executor is null or already shut down, so swipes after stop
            // never revive scrolling.
            if (executor?.isShutdown == false) {
                executor?.shutdownNow()
                executor = Executors.newSingleThreadScheduledExecutor()
                executor?.scheduleWithFixedDelay(AdvanceTask(), intervalSeconds, intervalSeconds, TimeUnit.SECONDS)
            }
            currentPage = position
        }
    }

    fun start() {
        executor = Executors.newSingleThreadScheduledExecutor()
        executor?.scheduleWithFixedDelay(AdvanceTask(), intervalSeconds, intervalSeconds, TimeUnit.SECONDS)
    }

    fun stop() {
        executor?.shutdownNow()
    }

    private inner class AdvanceTask : Runnable {

        override fun run() {
            val count = viewPager.adapter?.count ?: 0
            if (count == 0) return
            // Wraps after the last page: with 3 pages, index 2 becomes (2 + 1) % 3 = 0.
            currentPage = (currentPage + 1) % count
            handler.obtainMessage().sendToTarget()
        }
    }

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            viewPager.currentItem = currentPage
        }
    }
}
