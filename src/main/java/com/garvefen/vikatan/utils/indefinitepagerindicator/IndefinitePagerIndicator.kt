/*
 * The indicator follows a ViewPager2 through a page-change callback that stores the selected page
 * and redraws. onMeasure sizes the row for at most five dots, and onDraw works out which five
 * pages they stand for from the page count and the current page. Both read the pager's adapter on
 * every pass. Until attachToViewPager2 is called the page count is zero and nothing is drawn.
 */
package com.garvefen.vikatan.utils.indefinitepagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * Dot indicator for a ViewPager2 with any number of pages. At most [MAX_DOTS] dots are drawn; with
 * more pages the row shows a window around the current page, and the dots at the window's edges
 * are drawn smaller to hint that more pages follow.
 */
class IndefinitePagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = context.resources.displayMetrics.density
    private val dotRadius = 4 * density
    private val dotSpacing = 8 * density
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private var viewPager: ViewPager2? = null
    private var currentPage = 0

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            currentPage = position
            invalidate()
        }
    }

    fun attachToViewPager2(pager: ViewPager2) {
        // Unregistering from the previous pager first keeps a single registration, so an earlier
        // pager can no longer change currentPage.
        viewPager?.unregisterOnPageChangeCallback(pageCallback)
        viewPager = pager
        // Seeded from the pager, because the callback only reports later selections.
        currentPage = pager.currentItem
        pager.registerOnPageChangeCallback(pageCallback)
        requestLayout()
        invalidate()
    }

    private fun pageCount(): Int {
        return viewPager?.adapter?.itemCount ?: 0
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dots = pageCount().coerceAtMost(MAX_DOTS)
        val desiredWidth = paddingLeft + paddingRight +
                (dots * 2 * dotRadius + (dots - 1).coerceAtLeast(0) * dotSpacing).toInt()
        val desiredHeight = paddingTop + paddingBottom + (2 * dotRadius).toInt() + 1
        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pageCount()
        // Returning here also keeps coerceIn below from getting bounds of 0 and a negative count.
        if (count == 0) return
        val dots = count.coerceAtMost(MAX_DOTS)
        // The first page of the visible window keeps the current page centred where possible.
        val first = (currentPage - dots / 2).coerceIn(0, count - dots)
        val step = 2 * dotRadius + dotSpacing
        val totalWidth = dots * 2 * dotRadius + (dots - 1) * dotSpacing
        // Centres the row inside the padding; adding dotRadius makes startX the centre of the
        // first dot rather than its left edge.
        val startX = paddingLeft + (width - paddingLeft - paddingRight - totalWidth) / 2f + dotRadius
        val y = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until dots) {
            val page = first + i
            val atLeftEdge = i == 0 && first > 0
            // Example: with 10 pages and page 7 selected, first = 7 - 2 = 5, so the dots show
            // pages 5 to 9. The left dot is small because page 5 > 0, and the right dot is full
            // size because page 9 is the last page.
            val atRightEdge = i == dots - 1 && page < count - 1
            // Half-size dots mark only a window edge that has more pages beyond it. At either end
            // of the list the edge dot keeps full size.
            val radius = if (atLeftEdge || atRightEdge) dotRadius / 2 else dotRadius
            val paint = if (page == currentPage) selectedPaint else dotPaint
            canvas.drawCircle(startX + i * step, y, radius, paint)
        }
    }

    companion object {
        private const val MAX_DOTS = 5
    }
}
