/*
 * One ValueAnimator from 0 to 1 drives the pulse. Each update stores the fraction and invalidates,
 * and onDraw turns that fraction into the ring's radius, stroke width and alpha before the
 * children are drawn above it. A non-null animator also serves as the running flag for startPulse
 * and onDraw.
 */
package com.garvefen.vikatan.utils

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * Layout that, while pulsing, draws a ring growing out from its centre and fading, behind its
 * children (for example a success tick).
 */
class RipplePulseRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.rgb(0, 160, 80)
    }
    private var fraction = 0f
    private var animator: ValueAnimator? = null

    init {
        // ViewGroups skip onDraw by default; without this the ring would never be drawn.
        setWillNotDraw(false)
    }

    fun startPulse() {
        if (animator != null) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = PULSE_DURATION
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopPulse() {
        animator?.cancel()
        animator = null
        fraction = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (animator != null) {
            val maxRadius = minOf(width, height) / 2f
            // Example at fraction 0.5 in a 200 px view: maxRadius is 100, stroke is 100 * 0.1 *
            // 0.5 + 1 = 6 px, alpha is 127 and the radius is 50. The +1 keeps the stroke from
            // reaching zero.
            paint.strokeWidth = maxRadius * 0.1f * (1f - fraction) + 1f
            paint.alpha = (255 * (1f - fraction)).toInt()
            canvas.drawCircle(width / 2f, height / 2f, maxRadius * fraction, paint)
        }
        super.onDraw(canvas)
    }

    override fun onDetachedFromWindow() {
        stopPulse()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val PULSE_DURATION = 1500L
    }
}
