/*
 * Binds an image element into a Fresco view and builds its URL through the CDN helper inherited
 * from the base holder.
 */
package app.story.holders

import android.text.TextUtils
import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class ImageViewHolder(
    itemView: View
) : CdnImageViewHolder(itemView) {

    val imageView: SimpleDraweeView? =
        itemView.findViewById(R.id.story_image_gallery_imv)

    fun bindImage(item: StoryElement) {
        // With an empty key nothing is set, so the view keeps whatever it showed before.
        if (!TextUtils.isEmpty(item.imageS3Key())) {
            val overrideQuality =
                imageHelper.setWidth(720).build()
            val sourceDataModel = ImageSourceDataModel()
            sourceDataModel.sourceUrl = item.imageS3Key()
            sourceDataModel.metaData = item.imageMeta()
            // The model carries the key, the image metadata and whether the helper enables this
            // key, and buildUrl turns it into the final URL.
            sourceDataModel.isEnabled = imageHelper.isEnabledFor(item.imageS3Key())
            if (imageView != null) {

                imageView.setImageURI(
                    imageHelper.buildUrl(
                        sourceDataModel
                    )
                )
            }
        }
    }

}
