/*
 * Builds an image address by appending a crop rectangle to the slug, centred on the image's focus
 * point when the metadata has one. Otherwise the rectangle starts at the origin.
 */
package app.dialogs

import com.garvefen.oxygen.models.story.ImageMetaData
import java.util.Locale

class ImageUrlBuilder(private val slug: String, private val imageMetaData: ImageMetaData?) {

    // Crop rectangle "x,y,width,height", centred on the focus point when one is given
    private fun buildRect(size: IntArray, focusPoints: IntArray?): String {
        val width = size[0]
        val height = size[1]

        var left = 0
        var top = 0
        if (focusPoints != null) {
            // Integer division keeps the offsets whole: size [16,9] and focus [100,50] give
            // "92,46,16,9". Without a focus the result is "0,0,16,9". Offsets can go negative when
            // the focus lies near an edge.
            left = focusPoints[0] - width / 2
            top = focusPoints[1] - height / 2
        }

        return String.format(Locale.ENGLISH, "$left,$top,$width,$height")
    }

    fun buildUrl(aspectRatio: IntArray): String {
        if (imageMetaData != null && imageMetaData.focusPoints != null) {
            val focusPoints = imageMetaData.focusPoints
            // Any focus array whose length is not exactly two falls through to the origin-anchored
            // rectangle below.
            if (focusPoints != null && focusPoints.size == 2) {
                val rectStr = buildRect(aspectRatio, imageMetaData.focusPoints!!)
                return String.format("%s&rect=%s", slug, rectStr)
            }
        }

        val rectStr = buildRect(aspectRatio, null)
        return String.format("%s&rect=%s", slug, rectStr)
    }
}
