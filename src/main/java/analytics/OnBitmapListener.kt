package analytics

import android.graphics.Bitmap

/**
 * Receives the bitmap a view was drawn into.
 */
interface OnBitmapListener {
    fun onBitmap(bitmap: Bitmap)
}
