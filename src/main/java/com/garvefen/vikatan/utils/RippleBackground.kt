/*
 * Four full-size child views each draw one filled circle. startRippleAnimation runs endlessly
 * repeating scale and alpha animators on them, staggered so the ripples leave the centre one after
 * another. The running flag makes repeated starts and stops do nothing. Stopping ends the animator
 * set and hides the children again, and detaching from the window stops it as well.
 */
package com.garvefen.vikatan.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

/**
 * Layout that draws expanding, fading circles from its centre while the ripple animation runs,
 * as a waiting indicator behind its children.
 */
class RippleBackground @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Shared by every ripple child; its alpha of 90 is further multiplied by each child's animated
     * view alpha, so ripples fade as they grow.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.argb(90, 230, 0, 0)
    }
    private val rippleViews = ArrayList<RippleView>()
    private var animatorSet: AnimatorSet? = null
    private var running = false

    /**
     * Ripple children are added once here and never removed. Children the layout receives later
     * draw above them, and the ripples stay invisible until the animation starts.
     */
    init {
        for (i in 0 until RIPPLE_COUNT) {
            val ripple = RippleView(context)
            ripple.visibility = View.INVISIBLE
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            addView(ripple, params)
            rippleViews.add(ripple)
        }
    }

    fun startRippleAnimation() {
        if (running) return
        val animators = ArrayList<Animator>()
        // Stagger between ripples: 3000 / 4 = 750 ms, so ripple i starts at 0, 750, 1500 or 2250
        // ms and the four phases are evenly spread over one cycle.
        val delay = DURATION / RIPPLE_COUNT
        rippleViews.forEachIndexed { index, ripple ->
            ripple.visibility = View.VISIBLE
            animators.add(ripple.animator("scaleX", 0f, SCALE, index * delay))
            animators.add(ripple.animator("scaleY", 0f, SCALE, index * delay))
            animators.add(ripple.animator("alpha", 1f, 0f, index * delay))
        }
        animatorSet = AnimatorSet().apply {
            playTogether(animators)
            start()
        }
        running = true
    }

    fun stopRippleAnimation() {
        if (!running) return
        // The set is ended before the views are hidden, so no animator keeps changing their scale
        // or alpha afterwards.
        animatorSet?.end()
        animatorSet = null
        rippleViews.forEach { it.visibility = View.INVISIBLE }
        running = false
    }

    override fun onDetachedFromWindow() {
        stopRippleAnimation()
        super.onDetachedFromWindow()
    }

    /**
     * Each animator restarts from its start value forever. startDelay applies only before the
     * first run, so the stagger between ripples is kept across repeats.
     */
    private fun View.animator(property: String, from: Float, to: Float, delay: Long): Animator {
        return ObjectAnimator.ofFloat(this, property, from, to).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            startDelay = delay
            duration = DURATION
        }
    }

    private inner class RippleView(context: Context) : View(context) {
        override fun onDraw(canvas: Canvas) {
            // The radius is the full-size radius divided by SCALE, so at the final scale of 4 the
            // circle just reaches the shorter side. For a 400 by 300 px view it draws radius 37.5,
            // which grows to 150 px.
            val radius = minOf(width, height) / 2f / SCALE
            canvas.drawCircle(width / 2f, height / 2f, radius, paint)
        }
    }

    companion object {
        private const val RIPPLE_COUNT = 4
        private const val DURATION = 3000L
        private const val SCALE = 4f
    }
}
