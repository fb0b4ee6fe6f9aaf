package app.collection3

import android.view.View
import androidx.core.view.ViewCompat
import androidx.viewpager2.widget.ViewPager2

class DepthPageTransformer : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val pageWidth = page.width
        when {
            position < -1 -> { // [-Infinity,-1)
                // This page is way off-screen to the left.
            }
            // Example: at position -0.5, alpha is 0.85 and translationX is 0.4 × pageWidth,
            // pulling the page back toward the center.
            position < 0 -> { // [-1,0)
                // Fade, shift and shrink the page on the left
                page.alpha = 1 + 0.3f * position
                page.translationX = -pageWidth * 0.8f * position

                // Z equals the negative position, so the left page is drawn beneath the selected
                // one.
                ViewCompat.setTranslationZ(page, position)

                val scaleFactor = MIN_SCALE
                page.scaleX = scaleFactor
                page.scaleY = scaleFactor
            }
            position == 0f -> { // [0]
                // This page is selected
                page.alpha = 1f
                page.translationX = 0f
                // The selected page is drawn at 0.8, slightly larger than neighbours at MIN_SCALE
                // (0.75).
                page.scaleX = 0.8f
                ViewCompat.setTranslationZ(page, 0f)
                page.scaleY = 0.8f
            }
            position == 2f -> {
            }
            // This mirrors the left side. At 0.5, alpha is 0.85, translationX is -0.4 × pageWidth
            // and Z is -0.5.
            position <= 1 -> { // (0,1]
                ViewCompat.setTranslationZ(page, -position)
                // Fade the page out.
                page.alpha = 1 - position * 0.3f

                // Counteract the default slide transition
                page.translationX = pageWidth * 0.8f * -position

                // Scale the page down to MIN_SCALE
                val scaleFactor = MIN_SCALE
                page.scaleX = scaleFactor
                page.scaleY = scaleFactor
            }
            else -> { // (1,+Infinity]
                // This page is way off-screen to the right.
            }
        }
    }

    companion object {
        private const val MIN_SCALE = 0.75f
    }
}
