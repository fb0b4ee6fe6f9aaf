/*
 * Touch events go to a ViewDragHelper whose callback lets only the second child move, and only
 * vertically between its expanded and collapsed tops. Each move turns the panel's top back into
 * slideOffset and hands it to every listener. onLayout later places the panel from that stored
 * offset, so a relayout keeps it where it was dragged. When the helper goes idle the state becomes
 * EXPANDED only at an offset of exactly 1, otherwise COLLAPSED, and any other helper state counts
 * as DRAGGING. Settling after a release is animated frame by frame through computeScroll.
 */
package com.garvefen.oxygen.utils.slidingpanel

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A layout of two children: the first is the main content, the second a panel that rests at the
 * bottom with its top strip showing and can be dragged or flung up over the content and back
 * down. The slide offset runs from 0 (collapsed) to 1 (fully expanded).
 */
class SlidingUpPanelLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    enum class PanelState {
        EXPANDED,
        COLLAPSED,
        DRAGGING
    }

    interface PanelSlideListener {
        fun onPanelSlide(panel: View, slideOffset: Float)

        fun onPanelStateChanged(panel: View, previousState: PanelState, newState: PanelState)
    }

    /**
     * The loops in onViewPositionChanged and updateState run over a snapshot, so a listener added
     * during a callback does not break them.
     */
    private val listeners = CopyOnWriteArrayList<PanelSlideListener>()
    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, DragCallback())

    /**
     * Height of the strip the collapsed panel leaves showing.
     */
    private val collapsedPanelHeight = (68 * resources.displayMetrics.density).toInt()

    /**
     * Only onViewPositionChanged writes this, and onLayout reads it, so the panel's position
     * survives a relayout.
     */
    private var slideOffset = 0f
    /**
     * Starts COLLAPSED to match offset 0, and no listener is told about this first state.
     */
    private var panelState = PanelState.COLLAPSED

    /**
     * Null with fewer than two children; touches then pass through and the content gets the full
     * height.
     */
    private val panelView: View?
        get() = if (childCount > 1) getChildAt(1) else null

    fun addPanelSlideListener(listener: PanelSlideListener) {
        listeners.add(listener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val panel = panelView
        // The content stops above the collapsed panel's strip, so the strip hides none of it.
        val mainHeight = if (panel == null) contentHeight else contentHeight - collapsedPanelHeight
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == View.GONE) continue
            val childHeight = if (child === panel) contentHeight else mainHeight
            val params = child.layoutParams
            child.measure(
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), 0, params.width),
                getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(childHeight.coerceAtLeast(0), MeasureSpec.AT_MOST),
                    0,
                    params.height
                )
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val panel = panelView
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility == View.GONE) continue
            val top = if (child === panel) panelTop(slideOffset) else paddingTop
            child.layout(paddingLeft, top, paddingLeft + child.measuredWidth, top + child.measuredHeight)
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || panelView == null) return false
        return dragHelper.shouldInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val panel = panelView
        if (!isEnabled || panel == null) return super.onTouchEvent(event)
        // A down outside the panel is declined, so the rest of that gesture never reaches this
        // view and a touch on the content cannot start a drag.
        if (event.actionMasked == MotionEvent.ACTION_DOWN &&
            !dragHelper.isViewUnder(panel, event.x.toInt(), event.y.toInt())
        ) {
            return false
        }
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun computeScroll() {
        // Advances the settle animation by one frame and asks for another until the helper reports
        // it is done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    private fun collapsedTop(): Int = height - paddingBottom - collapsedPanelHeight

    /**
     * A panel no taller than the strip gives a range of 0, so it cannot move.
     */
    private fun slideRange(): Int =
        ((panelView?.measuredHeight ?: 0) - collapsedPanelHeight).coerceAtLeast(0)

    /**
     * Example: height 1000, no padding, strip 68 and a panel measured at 600 give collapsedTop 932
     * and range 532, so offset 0.5 puts the top at 932 - 266 = 666.
     */
    private fun panelTop(offset: Float): Int = collapsedTop() - (offset * slideRange()).toInt()

    private fun offsetFor(top: Int): Float {
        val range = slideRange()
        // The inverse of panelTop, so top 666 gives back (932 - 666) / 532 = 0.5; a range of 0
        // yields 0 and avoids dividing by zero.
        return if (range == 0) 0f else ((collapsedTop() - top).toFloat() / range).coerceIn(0f, 1f)
    }

    private fun updateState(newState: PanelState) {
        if (newState == panelState) return
        val previousState = panelState
        panelState = newState
        // The new state is stored even without a panel, but then no listener hears of it.
        val panel = panelView ?: return
        for (listener in listeners) {
            listener.onPanelStateChanged(panel, previousState, newState)
        }
    }

    private inner class DragCallback : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean = child === panelView

        /**
         * The helper uses this to decide whether vertical movement past the touch slop counts as a
         * drag.
         */
        override fun getViewVerticalDragRange(child: View): Int = slideRange()

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = child.left

        /**
         * panelTop(1f) is the smaller y, so the bounds are in order and the panel stays between
         * expanded and collapsed.
         */
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int =
            top.coerceIn(panelTop(1f), collapsedTop())

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            slideOffset = offsetFor(top)
            for (listener in listeners) {
                listener.onPanelSlide(changedView, slideOffset)
            }
            invalidate()
        }

        /**
         * An upward fling expands and a downward one collapses; without a fling the panel goes to
         * whichever end is nearer.
         */
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // The 0.5 test is strict, so a release at rest exactly halfway collapses.
            val expand = yvel < 0f || (yvel == 0f && slideOffset > 0.5f)
            val target = if (expand) panelTop(1f) else collapsedTop()
            dragHelper.settleCapturedViewAt(releasedChild.left, target)
            // Starts the first computeScroll, which keeps the settle going.
            invalidate()
        }

        override fun onViewDragStateChanged(state: Int) {
            if (state == ViewDragHelper.STATE_IDLE) {
                // Only an offset of exactly 1 counts as expanded; an idle panel at 0.7 would be
                // reported COLLAPSED.
                updateState(if (slideOffset >= 1f) PanelState.EXPANDED else PanelState.COLLAPSED)
            } else {
                updateState(PanelState.DRAGGING)
            }
        }
    }
}
