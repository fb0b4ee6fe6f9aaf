/*
 * Draws a centred row of equal lines, one per page of a ViewPager, painting the current page's
 * line with selectedPaint and the rest with unselectedPaint. setViewPager registers the indicator
 * as the pager's listener and takes the pager's current item. After that, only onPageSelected
 * changes currentPage, so the highlight jumps to a page when it is selected rather than following
 * a swipe. Every page event is passed on to the optional listener. Line width and stroke width
 * feed both onMeasure and onDraw, so their setters request a new layout as well as a redraw.
 */
package com.garvefen.vikatan.utils.lineindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Page indicator drawn as a row of short lines, one per page of the attached ViewPager, with the
 * current page's line in the selected colour.
 */
class LinePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    private val density = context.resources.displayMetrics.density
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
    private val unselectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    /**
     * Line length and gap in pixels: 12 dp and 4 dp, which is 24 px and 8 px at density 2.
     */
    private var lineWidth = 12 * density
    private var gapWidth = 4 * density
    private var viewPager: ViewPager? = null
    private var listener: ViewPager.OnPageChangeListener? = null
    private var currentPage = 0

    init {
        // Both paints get the same stroke width. It is the thickness of a line and also the height
        // onMeasure asks for; the default is 2 dp.
        setStrokeWidth(2 * density)
    }

    fun setSelectedColor(color: Int) {
        selectedPaint.color = color
        invalidate()
    }

    fun setUnselectedColor(color: Int) {
        unselectedPaint.color = color
        invalidate()
    }

    fun setLineWidth(lineWidth: Float) {
        this.lineWidth = lineWidth
        requestLayout()
        invalidate()
    }

    fun setStrokeWidth(strokeWidth: Float) {
        selectedPaint.strokeWidth = strokeWidth
        unselectedPaint.strokeWidth = strokeWidth
        // Stroke width changes the measured height, so a new layout is needed, not only a redraw.
        requestLayout()
        invalidate()
    }

    /**
     * Follows the given pager's pages. The pager must already have its adapter, otherwise
     * IllegalStateException is thrown; null detaches the indicator.
     */
    fun setViewPager(pager: ViewPager?) {
        // Setting the same pager again returns at once, so the indicator is not registered twice
        // with one pager.
        if (viewPager === pager) return
        // Unregisters from the previous pager before switching, so the old pager stops driving
        // this view.
        viewPager?.removeOnPageChangeListener(this)
        viewPager = pager
        if (pager == null) {
            invalidate()
            return
        }
        checkNotNull(pager.adapter) { "ViewPager does not have adapter instance." }
        pager.addOnPageChangeListener(this)
        currentPage = pager.currentItem
        requestLayout()
        invalidate()
    }

    /**
     * Receives the pager's page events after the indicator has handled them.
     */
    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        this.listener = listener
    }

    private fun pageCount(): Int {
        return viewPager?.adapter?.count ?: 0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pageCount()
        if (count == 0) return
        // Pulls currentPage back to the last page when the adapter now has fewer pages, so one
        // line is still highlighted; this changes the stored field, not just the drawing.
        if (currentPage >= count) currentPage = count - 1
        val totalWidth = count * lineWidth + (count - 1) * gapWidth
        var left = paddingLeft + (width - paddingLeft - paddingRight - totalWidth) / 2f
        // Lines run along the vertical centre of the padded area.
        val y = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            val paint = if (i == currentPage) selectedPaint else unselectedPaint
            canvas.drawLine(left, y, left + lineWidth, y, paint)
            left += lineWidth + gapWidth
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = pageCount()
        // Same row width as onDraw. The gap term is held at 0 when there are no pages, so an empty
        // indicator asks only for its horizontal padding.
        val desiredWidth = (paddingLeft + paddingRight + count * lineWidth + (count - 1).coerceAtLeast(0) * gapWidth).toInt()
        // Height is the vertical padding plus the stroke width, the thickness of a drawn line.
        val desiredHeight = (paddingTop + paddingBottom + selectedPaint.strokeWidth).toInt()
        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Scrolling does not move the highlight; the event is only passed on.
        listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        // The highlight moves only here, when the pager settles its choice of page.
        currentPage = position
        invalidate()
        listener?.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        listener?.onPageScrollStateChanged(state)
    }
}
