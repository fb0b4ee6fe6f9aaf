package com.garvefen.vikatan.ui.main.viewholders.audio

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * LinearLayout that draws its children scaled about its centre by the factor given to
 * [setScaleBoth], so carousel pages can grow and shrink as they scroll.
 */
class CarouselLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var scale = 1f

    fun setScaleBoth(scale: Float) {
        this.scale = scale
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        val checkpoint = canvas.save()
        canvas.scale(scale, scale, width / 2f, height / 2f)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(checkpoint)
    }
}
