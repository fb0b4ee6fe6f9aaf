/*
 * Binds a story into a card with the title below a large image, independent of the other story
 * holders. On each bind it sets the click target and tag, the premium badge, the title, a
 * theme-based background and the hero image. The image request is built once per holder from the
 * CDN name stored under "SP_CDN_IMAGE_NAME" and is reconfigured to 720-pixel WebP each time.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import analytics.AppUtils
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager

class HalfTitleBelowImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The CDN name is read once, when the holder is created, so a later change to the stored value
     * only affects newly created holders.
     */
    private var imageRequest = ImageUrlBuilder2(LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")).build()


    private val heroImageView: SimpleDraweeView
    private val titleText: TextView
    private val container: ConstraintLayout
    private val premiumStartIcon: ImageView

    init {
        heroImageView = view.findViewById(R.id.half_title_below_image_row_iv_hero_icon)
        titleText = view.findViewById(R.id.half_title_below_image_row_tv_title)
        container = view.findViewById(R.id.half_title_below_image_row_ll_main_container)
        premiumStartIcon = view.findViewById(R.id.half_title_below_image_row_premium_start_icon)
    }

    fun bind(mStory: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        container.setOnClickListener(listner)
        // The adapter position is stored in the tag so the shared listener can identify the
        // clicked row.
        container.tag = adapterPosition
        if (!TextUtils.isEmpty(mStory.access) && mStory.access == "subscription") {
            premiumStartIcon.visibility = View.VISIBLE
        } else {
            premiumStartIcon.visibility = View.GONE
        }

        val headline = mStory.alternative?.home?.default?.headline
        // Only a null alternative headline falls back to the story's headline. An empty one is
        // shown as is, leaving the title blank, and no trimming is done here.
        if (headline != null) {
            titleText.text = headline
        } else {
            titleText.text = mStory.headline
        }
        // The width and WebP settings must be set before loadCollectionImage uses the request
        // below.
        imageRequest.setWidth(720).useWebp(true)

        // If metadata is null or the theme is neither "light" nor "dark", the background is
        // cleared.
        if (metadata?.associatedMetadataTheme.equals("light")) {
            container.setBackgroundColor(container.context.resources.getColor(R.color.white))
        } else if (metadata?.associatedMetadataTheme.equals("dark")) {
            container.setBackgroundColor(container.context.resources.getColor(R.color.colorAccent))
        } else {
            container.background = null
        }


        // The alternative home hero image takes precedence over the story's own one
        val heroImage = mStory.alternative?.home?.default?.heroImage
        val heroImageS3Key = mStory.alternative?.home?.default?.heroImage?.heroImageS3Key
        // A non-null hero image with an empty key falls back to the story's own key rather than to
        // the placeholder.
        if (heroImage != null && !TextUtils.isEmpty(heroImageS3Key)) {
            val imageDataModel = ImageSourceDataModel()
            imageDataModel.sourceUrl = heroImageS3Key
            imageDataModel.metaData = heroImage.heroImageMetadata
            // The key is known to be non-empty here because the TextUtils.isEmpty check just
            // passed.
            imageDataModel.isEnabled = imageRequest.isEnabledFor(heroImageS3Key!!)

            AppUtils.loadCollectionImage(imageRequest, imageDataModel, heroImageView)
        } else if (!TextUtils.isEmpty(mStory.heroImageS3Key)) {
            val imageDataModel = ImageSourceDataModel()
            imageDataModel.sourceUrl = mStory.heroImageS3Key
            imageDataModel.metaData = mStory.heroImageMeta()
            imageDataModel.isEnabled = imageRequest.isEnabledFor(mStory.heroImageS3Key)
            AppUtils.loadCollectionImage(imageRequest, imageDataModel, heroImageView)
        } else {
            // This holder falls back to the larger placeholder drawable, not the one the half-left
            // card uses.
            heroImageView.setActualImageResource(R.drawable.ic_big_placeholder)
        }
    }

}
