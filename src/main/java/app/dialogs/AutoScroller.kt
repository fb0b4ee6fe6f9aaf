package app.dialogs

import android.os.Handler
import android.os.Message
import androidx.viewpager.widget.ViewPager
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Moves the pager forward every intervalSeconds and wraps back to page 0 after the last page.
 */
class AutoScroller(val viewPager: ViewPager, val intervalSeconds: Long) {

    @Volatile var currentPage = 0
    var executor: ScheduledExecutorService? = null

    val pageListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}
        override fun onPageScrollStateChanged(p0: Int) {}
        // Any selection, by hand or by the timer, restarts the schedule, so the next move comes a
        // full interval later.
        override fun onPageSelected(p0: Int) {
            if (executor?.isShutdown == false) {
                executor?.shutdownNow()
                executor = Executors.newSingleThreadScheduledExecutor()
                executor?.scheduleWithFixedDelay(AdvanceTask(), intervalSeconds, intervalSeconds, TimeUnit.SECONDS)
            }
            currentPage = p0
        }
    }

    fun start() {
        executor = Executors.newSingleThreadScheduledExecutor()
        executor?.scheduleWithFixedDelay(AdvanceTask(), intervalSeconds, intervalSeconds, TimeUnit.SECONDS)
    }

    /**
     * Interrupts the scheduled task; call start() to resume.
     */
    fun stop() {
        executor?.shutdownNow()
    }

    private inner class AdvanceTask : Runnable {

        override fun run() {
            // Runs on the executor thread. With 5 pages, page 4 wraps to 0. The view is changed
            // only in handleMessage, on the handler's looper.
            val count = viewPager.adapter?.count ?: 0
            if (count == 0) return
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
