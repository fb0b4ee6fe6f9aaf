/*
 * setScore clamps and stores the score, puts it in the content description and asks for a redraw.
 * onDraw sizes the stars to the space left after padding, rebuilds one shared star path for each
 * star, draws a fill clipped to that star's share of the score, then the outline on top. onMeasure
 * asks for five 16dp stars with 2dp gaps, leaving the final size to the parent's constraints.
 */
package com.garvefen.oxygen.utils.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.garvefen.R
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Shows a review score as five stars, filled in proportion to the score: 3.5 fills three stars
 * and half of the fourth. Scores outside 0..5 are clamped.
 */
class CustomRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val defaultStarSize = 16 * density
    private val starSpacing = 2 * density
    private val accentColor = ContextCompat.getColor(context, R.color.colorAccent)

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = accentColor
    }
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
        color = accentColor
    }
    private val starPath = Path()

    /**
     * Starts at 0, so only the outlines show until setScore is called.
     */
    private var score = 0f

    fun setScore(score: Float) {
        this.score = score.coerceIn(0f, STAR_COUNT.toFloat())
        // The description carries the clamped value, so a score of 7 reads "5.0".
        contentDescription = this.score.toString()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // At density 2 this is 5 * 32 + 4 * 4 = 176 pixels plus padding.
        val desiredWidth = (STAR_COUNT * defaultStarSize + (STAR_COUNT - 1) * starSpacing).toInt() +
            paddingLeft + paddingRight
        val desiredHeight = defaultStarSize.toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val availableWidth = (width - paddingLeft - paddingRight).toFloat()
        val availableHeight = (height - paddingTop - paddingBottom).toFloat()
        // The smaller of the height and each star's share of the width; width 176, height 32 and
        // spacing 4 give (176 - 16) / 5 = 32.
        val starSize = min(availableHeight, (availableWidth - (STAR_COUNT - 1) * starSpacing) / STAR_COUNT)
        // A view too small to hold a star draws nothing.
        if (starSize <= 0f) return
        val top = paddingTop + (availableHeight - starSize) / 2
        for (index in 0 until STAR_COUNT) {
            val left = paddingLeft + index * (starSize + starSpacing)
            buildStar(left, top, starSize)
            // For a score of 3.5, index 3 gives 0.5 and index 4 gives -0.5, clamped to 0, so the
            // fifth star gets no fill.
            val fraction = (score - index).coerceIn(0f, 1f)
            if (fraction > 0f) {
                canvas.save()
                canvas.clipRect(left, top, left + starSize * fraction, top + starSize)
                canvas.drawPath(starPath, fillPaint)
                canvas.restore()
            }
            // Drawn after the fill so the outline stays visible over it.
            canvas.drawPath(starPath, outlinePaint)
        }
    }

    /**
     * Five-pointed star inscribed in the square at [left], [top] with side [size], point up.
     */
    private fun buildStar(left: Float, top: Float, size: Float) {
        val centerX = left + size / 2
        val centerY = top + size / 2
        // The stroke straddles the path, so shrinking the radius by its width keeps the outline
        // inside the square.
        val outerRadius = size / 2 - outlinePaint.strokeWidth
        val innerRadius = outerRadius * 0.4f
        starPath.reset()
        for (point in 0 until 10) {
            val radius = if (point % 2 == 0) outerRadius else innerRadius
            // Starting at -90 degrees puts the first point straight up, since y grows downward;
            // the ten vertices alternate outer and inner every 36 degrees.
            val angle = Math.toRadians(-90.0 + point * 36.0)
            val x = centerX + (radius * cos(angle)).toFloat()
            val y = centerY + (radius * sin(angle)).toFloat()
            if (point == 0) starPath.moveTo(x, y) else starPath.lineTo(x, y)
        }
        starPath.close()
    }

    private companion object {
        const val STAR_COUNT = 5
    }
}
