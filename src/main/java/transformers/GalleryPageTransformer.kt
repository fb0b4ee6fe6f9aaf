package transformers

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * Gallery paging effect: the page moving out shrinks and fades while the next one grows in, so the
 * centred photo is always shown at full size.
 */
class GalleryPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        when {
            position < -1f || position > 1f -> {
                page.alpha = 0f
            }
            else -> {
                val scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - abs(position))
                page.scaleX = scale
                page.scaleY = scale
                page.alpha = MIN_ALPHA + (1 - MIN_ALPHA) * (1 - abs(position))
            }
        }
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.5f
    }
}
