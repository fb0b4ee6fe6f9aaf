/*
 * Binds a story row that adds a hero image, an optional review-rating bar and a fixed-size
 * container on top of what AuthorTitleViewHolder2.bind sets up. The parent's binding runs first,
 * so wherever both touch the same property, the settings here win.
 */
package app.titlerow

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.CustomRatingBar
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import analytics.AppUtils
import app.ui.viewholder.AuthorTitleViewHolder2

class RatingRowHolder(view: View) : AuthorTitleViewHolder2(view) {

    private val rootView: View = view
    override fun bind(collectionItem: Story, associatedMetadata: AssociatedMetadata?, listner: View.OnClickListener) {
        super.bind(collectionItem, associatedMetadata, listner)
        val heroIcon = rootView.findViewById<SimpleDraweeView>(R.id.title_below_image_block_section_horizontal_scroll_row_iv_hero_icon)
        val mainContainer = rootView.findViewById<ConstraintLayout>(R.id.title_below_image_block_section_horizontal_scroll_row_cl_main_container)
        val ratingBar = rootView.findViewById<CustomRatingBar>(R.id.section_block_title_author_row_item_rating_bar)
        val title = rootView.findViewById<TextView>(R.id.section_block_title_author_row_tv_title)

        // The tag is reset on every bind, so a recycled view always carries the adapter position
        // of the story it now shows.
        mainContainer?.setOnClickListener(listner)
        mainContainer?.setTag(adapterPosition)
        // A null or empty key skips image loading, so the !! below never sees null. The inherited
        // imageUrls is set to width 720 with smart crop on every load.
        if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            imageUrls.setWidth(720).setSmartCrop(true)
            val sourceModel = ImageSourceDataModel()
            sourceModel.sourceUrl = collectionItem.heroImageS3Key
            sourceModel.metaData = collectionItem.heroImageMeta()
            sourceModel.isEnabled = imageUrls.isEnabledFor(collectionItem.heroImageS3Key!!)
            AppUtils.loadCollectionImage(imageUrls, sourceModel, heroIcon)
        }
        val storyMetaData = collectionItem.storyMetaData
        // This is null when the story has no metadata or no review rating. Otherwise value()
        // becomes a Float, so 4 becomes 4.0f.
        val rating: Float? = if (storyMetaData != null)
            storyMetaData.reviewRating?.value()?.toFloat()
        else
            null
        // Null, zero and negative ratings hide the bar. INVISIBLE keeps its space, so rows with
        // and without a rating line up the same.
        if (rating != null && rating > 0) {
            ratingBar?.visibility = View.VISIBLE
            ratingBar?.setScore(rating.toFloat())
        } else {
            ratingBar?.visibility = View.INVISIBLE
        }
        // With min and max both at 2, every title takes exactly two lines, and long headlines end
        // in an ellipsis.
        title?.setMaxLines(2)
        title?.setMinLines(2)
        title?.setEllipsize(TextUtils.TruncateAt.END)
        // Layout params are in pixels: on a 1080 px screen the container becomes 980 px wide and
        // 700 px tall. frameLayoutParams is the same params object, so requestLayout applies both
        // changes.
        val refinedScreenWidth = AppUtils.screenWidth(itemView.context) - 100
        mainContainer?.layoutParams?.width = refinedScreenWidth
        val frameLayoutParams = mainContainer?.layoutParams
        frameLayoutParams?.height = 700
        mainContainer?.requestLayout()
    }
}
