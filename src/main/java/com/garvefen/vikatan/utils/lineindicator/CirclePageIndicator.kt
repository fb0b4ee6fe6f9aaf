/*
 * Draws a centred row of dots for the pages of a ViewPager and moves a filled dot over them as the
 * user swipes. setViewPager registers the indicator as the pager's page-change listener and copies
 * the pager's current item. After that the pager's callbacks update currentPage and pageOffset and
 * invalidate, and onDraw places the filled dot from those two fields. Page events reach the
 * optional listener only after the indicator's own state is updated. The page count is read from
 * the adapter on every measure and draw, so it follows adapter changes at the next layout or
 * redraw.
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
 * Page indicator drawn as a row of dots, one per page of the attached ViewPager. Pages are drawn in
 * the page colour and the current page is filled in the fill colour, sliding between dots while
 * the pager scrolls.
 */
class CirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    private val density = context.resources.displayMetrics.density
    private val pagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.LTGRAY
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.DKGRAY
    }
    /**
     * Dot radius in pixels: 3 dp, so 6 px at density 2. Centres are three radii apart, which
     * leaves a gap of one radius between neighbouring dots.
     */
    private val radius = 3 * density
    private var viewPager: ViewPager? = null
    private var listener: ViewPager.OnPageChangeListener? = null
    private var currentPage = 0
    private var pageOffset = 0f

    fun setFillColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }

    fun setPageColor(color: Int) {
        pagePaint.color = color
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
        // Starts from the pager's present page with no slide in progress.
        currentPage = pager.currentItem
        pageOffset = 0f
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
        val spacing = radius * 3
        // Row width from the first dot's left edge to the last dot's right edge: with radius 6,
        // spacing 18 and 3 pages it is 2*18+12 = 48.
        val totalWidth = (count - 1) * spacing + 2 * radius
        // startX is the first dot's centre: in a 100 px wide view without padding it is
        // (100-48)/2+6 = 32, giving centres 32, 50 and 68.
        val startX = paddingLeft + (width - paddingLeft - paddingRight - totalWidth) / 2f + radius
        val y = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            canvas.drawCircle(startX + i * spacing, y, radius, pagePaint)
        }
        // Clamps the page when the adapter has shrunk since the last page event; the stored field
        // itself is left unchanged.
        val page = currentPage.coerceIn(0, count - 1)
        // The filled dot slides between centres: on page 0 with offset 0.5 it sits at 32+0.5*18 =
        // 41.
        canvas.drawCircle(startX + (page + pageOffset) * spacing, y, radius, fillPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = pageCount()
        // Same row width as onDraw, written as count diameters plus count-1 one-radius gaps; +1
        // covers the fraction lost by toInt. With no pages the gap term is held at 0, so the width
        // is padding plus 1.
        val desiredWidth = (paddingLeft + paddingRight + count * 2 * radius + (count - 1).coerceAtLeast(0) * radius).toInt() + 1
        val desiredHeight = (paddingTop + paddingBottom + 2 * radius).toInt() + 1
        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }

    /**
     * positionOffset is the fraction of the way from position toward position+1, so storing both
     * lets onDraw place the filled dot between two centres.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        currentPage = position
        pageOffset = positionOffset
        invalidate()
        listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        // Clears the offset so the filled dot rests exactly on the selected page.
        pageOffset = 0f
        invalidate()
        listener?.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        listener?.onPageScrollStateChanged(state)
    }
}
