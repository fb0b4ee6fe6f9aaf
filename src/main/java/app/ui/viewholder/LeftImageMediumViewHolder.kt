/*
 * Binds a story row with a medium image on the left, building on AuthorTitleViewHolder2's bind.
 * After the base bind it makes the card clickable, tags the card with the adapter position, caps
 * the title at three lines and sets width 500 with crop on imageUrls before any load. The hero
 * image comes from the first usable source: the alternative home default hero key, then the
 * story's own key, then a placeholder. Either key is wrapped in an ImageSourceDataModel with its
 * metadata and enabled flag and handed to AppUtils.loadCollectionImage.
 */
package app.ui.viewholder

import android.view.View
import androidx.cardview.widget.CardView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import analytics.AppUtils

class LeftImageMediumViewHolder(itemView: View) : AuthorTitleViewHolder2(itemView) {
    private val heroImage = itemView.findViewById<SimpleDraweeView>(R.id.left_image_medium_row_iv_hero_icon)
    private val container : CardView = itemView.findViewById(R.id.left_image_medium_row_cv_main_container)
    override fun bind(collectionItem : Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        super.bind(collectionItem, metadata, listner)
        container.setOnClickListener(listner)
        container.tag = adapterPosition
        titleView.maxLines = 3
        imageUrls.setWidth(500).setCrop(true)

        // If the alternative is present but its key is null or empty, control falls through to the
        // story's own key below.
        if(collectionItem.alternative != null) {
            val heroimage = collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key
            if (!heroimage.isNullOrEmpty()) {
                val heroImageSourceData = ImageSourceDataModel()
                heroImageSourceData.setSourceUrl(heroimage)
                heroImageSourceData.setMetaData(collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata)
                heroImageSourceData.isEnabled = imageUrls.isEnabledFor(heroimage)
                AppUtils.loadCollectionImage(imageUrls, heroImageSourceData, heroImage)
                // Returning here keeps the story's own key from replacing the alternative image.
                return
            }
        }

        val heroImgKey : String? = collectionItem.heroImageS3Key
        if(heroImgKey.isNullOrEmpty())  {
            heroImage?.setActualImageResource(R.drawable.ic_big_placeholder)
        }else {
            val heroImageSourceData = ImageSourceDataModel()
            heroImageSourceData.setSourceUrl(heroImgKey)
            heroImageSourceData.setMetaData(collectionItem.heroImageMeta())
            heroImageSourceData.isEnabled = imageUrls.isEnabledFor(heroImgKey)
            AppUtils.loadCollectionImage(imageUrls, heroImageSourceData, heroImage)
        }
    }
}
