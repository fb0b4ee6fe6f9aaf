/*
 * Each page turn comes from one runnable on a main-looper handler. Every run advances one page and
 * posts itself again, so the autoScrolling flag and the handler queue together decide whether
 * scrolling goes on. startAutoScroll and stopAutoScroll set the flag and clear any pending run.
 * The touch override calls them around each gesture, and detaching from the window clears the
 * queue.
 */
package com.garvefen.vikatan.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that moves to the next page every 3 s once [startAutoScroll] is called. With
 * cycle on, the last page is followed by the first; with cycle off, scrolling stops on the last
 * page. A touch pauses the scrolling until the finger is lifted.
 */
class AutoScrollViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var cycle = true
    /**
     * Checked first in each run, so the task stops posting itself again once scrolling has been
     * turned off.
     */
    private var autoScrolling = false
    /**
     * Set only when a touch interrupted active scrolling, so lifting the finger restarts scrolling
     * only in that case, never when scrolling was off before the touch.
     */
    private var pausedByTouch = false
    private val scrollHandler = Handler(Looper.getMainLooper())

    private val scrollTask = object : Runnable {
        override fun run() {
            if (!autoScrolling) return
            val count = adapter?.count ?: 0
            // With zero or one page nothing moves, but the task still posts itself again, so
            // paging begins once the adapter has two or more pages.
            if (count > 1) {
                val next = currentItem + 1
                if (next < count) {
                    setCurrentItem(next, true)
                } else if (cycle) {
                    setCurrentItem(0, true)
                } else {
                    // stopAutoScroll clears the flag, and the return skips the post below, ending
                    // the loop on the last page.
                    stopAutoScroll()
                    return
                }
            }
            scrollHandler.postDelayed(this, INTERVAL)
        }
    }

    fun setCycle(cycle: Boolean) {
        this.cycle = cycle
    }

    fun startAutoScroll() {
        autoScrolling = true
        // Removing any pending run first keeps exactly one queued, so calling this repeatedly does
        // not make pages turn faster.
        scrollHandler.removeCallbacks(scrollTask)
        scrollHandler.postDelayed(scrollTask, INTERVAL)
    }

    fun stopAutoScroll() {
        autoScrolling = false
        scrollHandler.removeCallbacks(scrollTask)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (autoScrolling) {
                pausedByTouch = true
                stopAutoScroll()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (pausedByTouch) {
                pausedByTouch = false
                startAutoScroll()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        // Drops the pending run so no page turn fires on a view that has left the window.
        scrollHandler.removeCallbacks(scrollTask)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val INTERVAL = 3000L
    }
}
