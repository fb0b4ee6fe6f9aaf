/*
 * Places children left to right and wraps them onto a new line when the next child would pass the
 * right padding edge. onMeasure measures each visible child, runs the wrapping pass to find the
 * content size, and stores the line step in lineHeight. onLayout repeats the wrapping with that
 * stored step, so it relies on a measure pass having run first. Both spacings come from styled
 * attributes, with a resource default.
 */
package com.garvefen.vikatan.utils.widgets

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.garvefen.R

class FlowLayout(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {

    init {
        applyAttributes(context, attrs)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val count = childCount
        val width = right - left
        var startX = paddingLeft
        var startY = paddingTop
        var x = startX
        var y = startY
        for (i in 0 until count) {
            val child: View = getChildAt(i)
            if (child.visibility != GONE) {
                val childWidth = child.measuredWidth
                val childHeight = child.measuredHeight
                // A child moves down only when something already sits on the line, so a child
                // wider than the layout still starts a line instead of leaving one empty.
                if (x > startX && x + childWidth > width - paddingRight) {
                    x = startX
                    // Every break advances by the stored lineHeight, the tallest child plus
                    // verticalSpacing over all children from the last measure.
                    y += lineHeight
                }
                child.layout(x, y, x + childWidth, y + childHeight)
                x += childWidth + horizontalSpacing
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // These keep track of the space we are using on the current line (used to
        // figure out when to break)
        val maximumWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val maximumHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
        var lineHeight = 0

        // Measure each child
        val count = childCount
        var startX = paddingLeft
        var x = startX
        var y = paddingTop
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var contentWidth = 0
        // Only an AT_MOST parent limits child height; under EXACTLY or UNSPECIFIED children are
        // measured with no height limit.
        val childHeightSpec = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) MeasureSpec.makeMeasureSpec(maximumHeight, MeasureSpec.AT_MOST) else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        for (i in 0 until count) {
            val child: View = getChildAt(i)
            if (child.visibility != GONE) {
                child.measure(if (widthMode == MeasureSpec.UNSPECIFIED) MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) else MeasureSpec.makeMeasureSpec(maximumWidth, MeasureSpec.AT_MOST), childHeightSpec)
                val childWidth = child.measuredWidth

                // lineHeight is a running maximum over all children and is not reset per line, so
                // each later break uses the tallest child seen so far.
                lineHeight = Math.max(lineHeight, child.measuredHeight + verticalSpacing)

                // With UNSPECIFIED width no break happens and all children share one line.
                // Example: maximumWidth 200, paddingLeft 0, horizontalSpacing 8, two children 100
                // wide: the first ends at x 108, then 108 + 100 = 208 > 200 starts a new line.
                if (x > startX && widthMode != MeasureSpec.UNSPECIFIED && x + childWidth > paddingLeft + maximumWidth) {
                    x = startX
                    y += lineHeight
                }
                // contentWidth is the furthest line end measured from startX, without trailing
                // spacing; it sets the width only when width is UNSPECIFIED.
                contentWidth = Math.max(contentWidth, x + childWidth - startX)
                x += childWidth + horizontalSpacing
            }
        }

        // Stored so onLayout steps lines by the same amount.
        this.lineHeight = lineHeight

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        // UNSPECIFIED takes the content height, AT_MOST the smaller of content and limit, and
        // EXACTLY the spec size. Example: two breaks with lineHeight 40 and
        // paddingTop and paddingBottom 0 give 120.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = y + lineHeight + paddingBottom
        } else if (heightMode == MeasureSpec.AT_MOST) {
            val ch = y + lineHeight + paddingBottom
            if (ch < height) {
                height = ch
            }
        }

        setMeasuredDimension(if (widthMode == MeasureSpec.UNSPECIFIED) contentWidth + paddingLeft + paddingRight else MeasureSpec.getSize(widthMeasureSpec), height)
    }

    private var lineHeight: Int = 0
    private var verticalSpacing: Int = 0
    private var horizontalSpacing: Int = 0

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val attributes: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout)

            // Index 3 holds the vertical spacing, index 0 the horizontal spacing
            verticalSpacing = attributes.getDimensionPixelSize(3, context.resources.getDimension(R.dimen.size_8dp).toInt())
            horizontalSpacing = attributes.getDimensionPixelSize(0, context.resources.getDimension(R.dimen.size_8dp).toInt())
            attributes.recycle()
        } else {
            verticalSpacing = context.resources.getDimensionPixelSize(R.dimen.size_8dp)
            horizontalSpacing = context.resources.getDimensionPixelSize(R.dimen.size_8dp)
        }
    }
}
