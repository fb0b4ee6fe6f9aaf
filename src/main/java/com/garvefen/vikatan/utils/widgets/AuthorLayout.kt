package com.garvefen.vikatan.utils.widgets

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.garvefen.R

/**
 * Places every visible child in one left-to-right row, each shifted by its own margins.
 */
class AuthorLayout(
    context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        applyAttributes(context, attrs)
    }

    /**
     * heightUsed never advances, so each child's top is paddingTop plus its own topMargin and
     * children never wrap to a second row.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val count = childCount
        var widthUsed = paddingLeft
        var heightUsed = paddingTop
        for (i in 0 until count) {
            val child: View = getChildAt(i)
            if (child.visibility != View.GONE) {
                // The cast needs LinearLayout margin params, which children added to this layout
                // receive.
                val params = child.layoutParams as LayoutParams
                val childWidth = child.measuredWidth
                val childHeight = child.measuredHeight

                val childLeft: Int = widthUsed + params.leftMargin
                val childTop: Int = heightUsed + params.topMargin
                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight)
                widthUsed += childWidth + params.leftMargin + params.rightMargin
            }
        }
    }


    /**
     * Width is the sum of child widths and horizontal margins plus horizontal padding, and height is
     * the tallest child with its vertical margins plus vertical padding.
     * Example: children 40 and 60 wide with padding 8 on each side give 116, and an AT_MOST limit
     * of 100 gives 100.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The first thing we do here is to record
        // the available space that this layout has to
        // place the sub-elements (the views inside this View Group)
        // the key things to note are, widthSize and
        // widthMode, which are important below.
        // These variables called widthMode and widthSize
        // tell us how big the sugar box should be.
        var widthMode: Int = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize: Int = MeasureSpec.getSize(widthMeasureSpec)
        var heightMode: Int = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize: Int = MeasureSpec.getSize(heightMeasureSpec)

        val count: Int = childCount
        var maxHeight = 0
        var maxWidth = 0
        // Find out how big everyone wants to be
        for (i in 0 until count) {
            val child: View = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // Children are never forced to our exact size: EXACTLY becomes AT_MOST
            val childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize,
                if (widthMode == MeasureSpec.EXACTLY) MeasureSpec.AT_MOST else widthMode)
            val childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize,
                if (heightMode == MeasureSpec.EXACTLY) MeasureSpec.AT_MOST else heightMode)
            // Every child that is not GONE is measured here, and each is offered the full spec
            // size, not what earlier children left.
            measureChild(child, childWidthSpec, childHeightSpec)
            val params = child.layoutParams as LayoutParams
            maxWidth += child.measuredWidth + params.leftMargin + params.rightMargin
            maxHeight = maxOf(maxHeight, child.measuredHeight + params.topMargin + params.bottomMargin)
        }
        // Account for padding too
        maxWidth += paddingLeft + paddingRight
        maxHeight += paddingTop + paddingBottom

        when (widthMode) {
            MeasureSpec.UNSPECIFIED ->           // If we are unspecified then
                // all sub-elements may be
                // As big as they want
                // reset w/h
                widthSize = maxWidth
            MeasureSpec.AT_MOST ->           // We are never as big a we want,
                // we have a limited width
                // restricted by our parent
                widthSize = Math.min(widthSize, maxWidth)
            // EXACTLY keeps the parent's size whether the children need less or more.
            MeasureSpec.EXACTLY ->           // In this case
                widthSize = widthSize
        }

        //Report our final dimensions.
        when (heightMode) {
            MeasureSpec.UNSPECIFIED ->           // If we are unspecified then
                // all sub-elements may be
                // As big as they want
                // reset w/h
                heightSize = maxHeight
            MeasureSpec.AT_MOST ->           // We are never as big a we want,
                // we have a limited height
                // restricted by our parent
                heightSize = Math.min(heightSize, maxHeight)
            MeasureSpec.EXACTLY ->           // In this case
                heightSize = heightSize
        }
        setMeasuredDimension(widthSize, heightSize)
    }


    private var verticalSpacing: Int = 0

    private var horizontalSpacing: Int = 0

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val attributes: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout)

            // Index 3 holds the vertical spacing, index 0 the horizontal spacing
            verticalSpacing = attributes.getDimensionPixelSize(3,
                context.resources.getDimension(R.dimen.size_8dp).toInt())
            horizontalSpacing = attributes.getDimensionPixelSize(0,
                context.resources.getDimension(R.dimen.size_8dp).toInt())
            attributes.recycle()
        } else {
            verticalSpacing = context.resources.getDimensionPixelSize(R.dimen.size_8dp)
            horizontalSpacing = context.resources.getDimensionPixelSize(R.dimen.size_8dp)
        }
        // This runs after the superclass constructor has read the XML, so an orientation set in a
        // layout is always overridden.
        orientation = HORIZONTAL  // override layout orientation
    }
}
