/*
 * Binds a story into a card with the image on the left, adding a click target, a premium badge, a
 * hero image and a theme-based card background on top of AuthorTitleViewHolder2's bind. The hero
 * image is taken first from the story's alternative home data, then from the story's own S3 key,
 * and otherwise a placeholder is shown. Images are requested through the inherited imageUrls
 * builder, which is reconfigured on every bind.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import analytics.AppUtils

class HalfLeftImageViewHolder(view: View) : AuthorTitleViewHolder2(view) {


    private val heroImageView: SimpleDraweeView?
    private val cardContainer: CardView
    private val premiumStartIcon: ImageView

    init {
        heroImageView = view.findViewById(R.id.half_left_image_child_row_iv_hero_icon)
        // The non-null assertion makes construction fail at once if the layout has no card
        // container.
        cardContainer = view.findViewById(R.id.half_left_image_child_row_cv_main_container)!!
        premiumStartIcon = view.findViewById(R.id.half_left_image_child_row_premium_start_icon)
    }

    override fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        super.bind(collectionItem, metadata, listner)
        cardContainer.setOnClickListener(listner)
        // The row's adapter position, as captured at bind time, is stored in the tag so that one
        // shared listener can tell which card was clicked.
        cardContainer.tag = adapterPosition
        // Only the exact value "subscription" shows the badge. The badge is set on every bind
        // because recycled rows would otherwise keep the previous state.
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumStartIcon.visibility = View.VISIBLE
        } else {
            premiumStartIcon.visibility = View.GONE
        }
        // The builder is set to 500-pixel WebP before either image branch below reads it.
        imageUrls.setWidth(500).useWebp(true)

        // The alternative home hero image takes precedence over the story's own one
        val heroImage = collectionItem.alternative?.home?.default?.heroImage
        val heroImageS3Key = heroImage?.heroImageS3Key

        // Both a non-null hero image and a non-empty key are required. A hero image with an empty
        // key falls through to the story's own key.
        if (heroImage != null && !TextUtils.isEmpty(heroImageS3Key)) {
            val imageDataModel = ImageSourceDataModel()
            imageDataModel.sourceUrl = heroImageS3Key
            imageDataModel.metaData = heroImage.heroImageMetadata
            imageDataModel.isEnabled = imageUrls.isEnabledFor(heroImageS3Key!!)
            AppUtils.loadCollectionImage(imageUrls, imageDataModel, heroImageView!!)
        } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            val imageDataModel = ImageSourceDataModel()
            imageDataModel.sourceUrl = collectionItem.heroImageS3Key
            imageDataModel.metaData = collectionItem.heroImageMeta()
            imageDataModel.isEnabled = imageUrls.isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(imageUrls, imageDataModel, heroImageView!!)
        } else {
            heroImageView?.setActualImageResource(R.drawable.placeholder)
        }

        // With null metadata the receiver is null, and Kotlin's nullable equals returns false, so
        // the card gets the off-white background.
        if (metadata?.associatedMetadataTheme.equals("dark")) {
            cardContainer.setBackgroundColor(ContextCompat.getColor(cardContainer.context, R.color.colorAccent))
        } else {
            cardContainer.setBackgroundColor(ContextCompat.getColor(cardContainer.context, R.color.off_white_bg_color))
        }
    }

}
