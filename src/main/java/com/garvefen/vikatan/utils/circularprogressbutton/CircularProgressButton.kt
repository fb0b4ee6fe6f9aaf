package com.garvefen.vikatan.utils.circularprogressbutton

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * Button that shows the progress of the work it started. Progress 0 is the idle button; 1 to 99
 * draw a ring at the button's end filled to that percentage (1 is used as "started"); 100 and
 * above mean done and the ring is removed. The button keeps its text throughout.
 */
class CircularProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    private val density = context.resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * density
        color = Color.argb(80, 255, 255, 255)
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * density
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
    }
    private val ringBounds = RectF()
    private var progress = 0

    fun setProgress(progress: Int) {
        this.progress = progress.coerceAtLeast(0)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (progress in 1..99) {
            val size = (height - paddingTop - paddingBottom).coerceAtMost(height) * 0.6f
            val right = width - paddingRight - size / 2
            val top = (height - size) / 2f
            ringBounds.set(right - size, top, right, top + size)
            canvas.drawOval(ringBounds, trackPaint)
            canvas.drawArc(ringBounds, -90f, 360f * progress / 100f, false, progressPaint)
        }
    }
}
