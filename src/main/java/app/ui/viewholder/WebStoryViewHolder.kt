/*
 * Binds a web story card: a title from the alternative home headline or the story headline, a
 * click listener with the row position as tag, and a cover image. The image URL builder is created
 * once per holder in init from a CDN name stored in local preferences. It is then reconfigured on
 * each bind to a 500 pixel width with smart crop. The cover comes from the alternative home hero
 * image, else the story's hero image, else a fixed placeholder drawable.
 */
package app.ui.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class WebStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val context: Context
    private val imageUrlBuilder: ImageUrlBuilder2
    private val mainContainer: CardView
    private val titleView: TextView
    private val heroImage: SimpleDraweeView?

    fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        val headline = collectionItem.alternative?.home?.default?.headline
        // An empty alternative headline falls back to the story headline, the same as a missing
        // one.
        if (headline != null && headline.isNotEmpty()) {
            titleView.text = headline
        } else {
            titleView.text = collectionItem.headline
        }

        mainContainer.setOnClickListener(listner)
        // The position is captured at bind time, so click handling reads it from the view's tag
        // rather than from the holder.
        mainContainer.tag = adapterPosition

        imageUrlBuilder.setWidth(500).setSmartCrop(true)

        val modelCustom = ImageSourceDataModel()

        // The alternative home hero image takes precedence over the story's own hero image
        val customHeroImage = collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key

        // isNullOrEmpty lets Kotlin treat customHeroImage as non-null inside this branch, so it is
        // passed on without a null assertion.
        if (!customHeroImage.isNullOrEmpty()) {

            modelCustom.sourceUrl = customHeroImage
            modelCustom.metaData = collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata
            modelCustom.isEnabled = imageUrlBuilder.isEnabledFor(customHeroImage)

            AppUtils.loadCollectionImage(imageUrlBuilder, modelCustom, heroImage!!)

            // Returning here means the story's own hero image is never loaded over the alternative
            // one in the same view.
            return

        }

        if (!collectionItem.heroImageS3Key.isNullOrEmpty()) {
            val heroImageKey = collectionItem.heroImageS3Key ?: ""
            modelCustom.sourceUrl = heroImageKey
            modelCustom.metaData = collectionItem.heroImageMeta()
            modelCustom.isEnabled = imageUrlBuilder.isEnabledFor(heroImageKey)
            AppUtils.loadCollectionImage(imageUrlBuilder, modelCustom, heroImage!!)
        } else {
            if (null != heroImage) {
                heroImage.setActualImageResource(R.drawable.placeholder)
            }
        }
    }

    init {
        context = view.context
        // The CDN name is read once per holder here, and the built builder is kept. This holder
        // therefore keeps using that value on every later bind.
        imageUrlBuilder = ImageUrlBuilder2(LocalPreferenceManager.getInstance(context).getString("SP_CDN_IMAGE_NAME")).build()
        mainContainer = view.findViewById(R.id.webstory_item_cv_main_container)
        titleView = view.findViewById(R.id.webstory_title_tv)
        heroImage = view.findViewById(R.id.webstory_item_iv_cover_image)
    }
}
