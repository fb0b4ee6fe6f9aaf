/*
 * Binds a story into a large-image row, adding a click target, media and premium badges, and a
 * hero image on top of the superclass binding. The image comes from the story's home/default
 * alternative hero image when present, otherwise from the story's own hero key, otherwise from a
 * placeholder drawable. imageUrls, which comes from the superclass, is set to width 720 with
 * cropping before either source is loaded. bindWithRatio runs bind and then sizes the container as
 * a fraction of the screen width.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import analytics.AppUtils
import kotlin.math.roundToInt

class TitleBelowLargeImageViewHolder(view: View) : AuthorTitleViewHolder2(view) {
    private val heroIcon = view.findViewById<SimpleDraweeView>(R.id.title_below_large_image_row_iv_hero_icon)
    private val container = view.findViewById<ConstraintLayout>(R.id.title_below_large_image_row_cl_main_container)
    private val sectionColorView = view.findViewById<View>(R.id.title_below_large_image_row_view_section_color)
    private val premiumStartIcon = view.findViewById<ImageView>(R.id.title_below_large_image_row_premium_start_icon)
    private val mediaIcon = view.findViewById<ImageView>(R.id.title_below_large_image_row_media_icon)
    private val gradientView = view.findViewById<View>(R.id.title_below_large_image_row_gradient_view)

    // A ratio other than 1.0 sizes the container to that fraction of the screen width
    private fun applyWidthRatio(ratio: Double) {
        if (ratio != 1.0) {
            // With a 1080 px screen and a ratio of 0.45, the width is 1080 × 0.45 = 486 px. The
            // safe calls make both branches do nothing when the layout has no container.
            val widthInPixels: Int = (AppUtils.screenWidth(itemView.context) * ratio).roundToInt()
            container?.layoutParams?.width = widthInPixels
            container?.requestLayout()
        } else {
            // Resetting to MATCH_PARENT removes a narrower width left over from an earlier bind of
            // this recycled holder.
            container?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            container?.requestLayout()
        }
    }

    override fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        super.bind(collectionItem, metadata, listner)
        container?.setOnClickListener(listner)
        // The tag holds the adapter position at bind time, so the click listener can read it from
        // the clicked view.
        container?.setTag(adapterPosition)

        // Media type icons are only shown for media-oriented collection layouts
        if (metadata?.associatedMetadataLayout == "vikatan-tv"
                || metadata?.associatedMetadataLayout == "four-story-photo-gallery"
                || metadata?.associatedMetadataLayout == "seven-media-stories-7s") {
            // Only the photo-album and video templates get an icon, and the gradient is shown or
            // hidden together with it.
            when (collectionItem.template) {
                "photo-album" -> {
                    mediaIcon.visibility = View.VISIBLE
                    gradientView.visibility = View.VISIBLE
                    mediaIcon.setImageResource(R.drawable.ic_photo_album_icon)
                }
                "video" -> {
                    mediaIcon.visibility = View.VISIBLE
                    gradientView.visibility = View.VISIBLE
                    mediaIcon.setImageResource(R.drawable.ic_video_icon)
                }
                else -> {
                    mediaIcon.visibility = View.GONE
                    gradientView.visibility = View.GONE
                }
            }
        } else {
            mediaIcon.visibility = View.GONE
            gradientView.visibility = View.GONE
        }

        // The premium icon shows only when access equals "subscription"; any other value,
        // including null or empty, hides it.
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumStartIcon.visibility = View.VISIBLE
        } else {
            premiumStartIcon.visibility = View.GONE
        }
        // Width 720 and crop are set on imageUrls before either image branch reads it, and the
        // returned value is not kept.
        imageUrls
                .setWidth(720)
                .setCrop(true)

        //check if home and default data exists
        if (collectionItem.alternative != null) {
            // A key is found only when the whole alternative.home.default.heroImage chain is
            // non-null.
            val heroImageS3Key = collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key
            if (!TextUtils.isEmpty(heroImageS3Key)) {
                var sourceDataModel = ImageSourceDataModel()
                sourceDataModel.sourceUrl = collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key
                sourceDataModel.metaData = collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata
                // The non-empty check just above is what keeps this !! from throwing.
                val heroImageUrl = imageUrls.isEnabledFor(collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key!!)
                sourceDataModel.isEnabled = heroImageUrl
                AppUtils.loadCollectionImage(imageUrls, sourceDataModel, heroIcon)
                // Returning here skips the story's own hero image, so the alternative image wins
                // when both exist.
                return
            }
        }

        if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            var sourceDataModel = ImageSourceDataModel()
            sourceDataModel.sourceUrl = collectionItem.heroImageS3Key
            sourceDataModel.metaData = collectionItem.heroImageMeta()
            val heroImageUrl = imageUrls.isEnabledFor(collectionItem.heroImageS3Key)
            sourceDataModel.isEnabled = heroImageUrl
            AppUtils.loadCollectionImage(imageUrls, sourceDataModel, heroIcon)
        } else {
            // Without any hero key, the placeholder drawable is shown instead of a network image.
            heroIcon?.setActualImageResource(R.drawable.ic_big_placeholder)
        }
    }

    fun bindWithRatio(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener, ratio: Double) {
        bind(collectionItem, metadata, listner)
        applyWidthRatio(ratio)
    }

    fun bindWithRatioAndTag(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener, ratio: Double, tag: String?) {
        bindWithRatio(collectionItem, metadata, listner, ratio)
    }
}
