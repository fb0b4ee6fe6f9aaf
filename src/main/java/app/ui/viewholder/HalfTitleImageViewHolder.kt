/*
 * Extends the title-and-author row with a clickable container, a subscription badge and a hero
 * image, and adds entry points that also size and colour the row. Calls nest in a fixed order:
 * bindWithBackgroundColor calls bindWithTheme, which calls bind and then setWidthRatio, and bind
 * first runs the parent's bind. The hero image is chosen from the alternative home image, then the
 * story's own image, then a placeholder. The image settings on imageUrls are set on each bind
 * before anything loads.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import analytics.AppUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import kotlin.math.roundToInt

class HalfTitleImageViewHolder(view: View) : AuthorTitleViewHolder2(view) {
    private val heroIcon: SimpleDraweeView?
    private val mainContainer: ConstraintLayout
    private val sectionColorView: View
    private val premiumStartIcon: ImageView
    /**
     * A ratio of exactly 1.0 makes the row fill its parent; any other ratio gives a fixed pixel
     * width.
     */
    private fun setWidthRatio(widthRatio: Double) {
        if (widthRatio != 1.0) {
            // For example, a screen width of 1080 and a ratio of 0.45 give round(486.0) = 486
            // pixels.
            val cvWidth = (AppUtils.screenWidth(itemView.context) * widthRatio).roundToInt()
            val params = mainContainer.layoutParams
            if (null != params) {
                params.width = cvWidth
            }
            // The params object is changed in place, so requestLayout is what makes the new width
            // get measured.
            mainContainer.requestLayout()
        } else {
            val params = mainContainer.layoutParams
            if (null != params) {
                params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
            }
            mainContainer.requestLayout()
        }
    }

    override fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        super.bind(collectionItem, metadata, listner)
        mainContainer.setOnClickListener(listner)

        // The adapter position is stored as the tag, so a listener shared by all rows can tell
        // from the clicked view which row it came from.
        mainContainer.tag = adapterPosition

        // The badge shows only when access is exactly "subscription"; null, empty or any other
        // value hides it. Every branch sets visibility, so a recycled row never keeps a stale
        // badge.
        if (!TextUtils.isEmpty(collectionItem.access)) {
            if (collectionItem.access == "subscription") {
                premiumStartIcon.visibility = View.VISIBLE
            } else {
                premiumStartIcon.visibility = View.GONE
            }
        } else {
            premiumStartIcon.visibility = View.GONE
        }

        // Width 720 and smart crop are applied on every bind, before either image source is used.
        imageUrls.setWidth(720).setSmartCrop(true)
        val modelCustom = ImageSourceDataModel()

        // The alternative home hero image takes precedence over the story's own hero image
        val customHeroImage = collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key

        if (!TextUtils.isEmpty(customHeroImage)) {

            modelCustom.sourceUrl = customHeroImage
            modelCustom.metaData = collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata
            modelCustom.isEnabled = imageUrls.isEnabledFor(customHeroImage!!)

            AppUtils.loadCollectionImage(imageUrls, modelCustom, heroIcon!!)

            // Returning here skips both the story's own hero image and the placeholder.
            return

        }

        if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            // The empty-string default cannot apply here, since the check above already ruled out
            // null.
            val hereImage = collectionItem.heroImageS3Key ?: ""
            modelCustom.sourceUrl = hereImage
            modelCustom.metaData = collectionItem.heroImageMeta()
            modelCustom.isEnabled = imageUrls.isEnabledFor(hereImage)
            AppUtils.loadCollectionImage(imageUrls, modelCustom, heroIcon!!)
        } else {
            if (null != heroIcon) {
                heroIcon.setActualImageResource(R.drawable.ic_big_placeholder)
            }
        }
    }

    fun bindWithTheme(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener, widthRatio: Double) {
        bind(collectionItem, metadata, listner)
        setWidthRatio(widthRatio)
        // With null metadata the safe call yields null, and comparing null with "dark" is false,
        // so the off-white background is used.
        if (metadata?.associatedMetadataTheme.equals("dark")) {
            mainContainer.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorAccent))
        } else {
            mainContainer.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.off_white_bg_color))
        }
    }

    fun bindWithBackgroundColor(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener, halfPercent: Double, colorValue: String?) {
        // A null or empty colour keeps the background set by bindWithTheme and leaves the section
        // colour view untouched.
        bindWithTheme(collectionItem, metadata, listner, halfPercent)
        if (null == colorValue || colorValue.isEmpty()) {
            return
        }
        // The string is parsed as a signed decimal integer and used as an ARGB colour. For
        // example, "-16777216" gives opaque black, while a hex form such as "#FF0000" throws
        // NumberFormatException.
        sectionColorView.setBackgroundColor(Integer.parseInt(colorValue))
    }

    init {
        // Unlike the other views, heroIcon is held as nullable.
        heroIcon = view.findViewById(R.id.half_title_below_large_image_row_iv_hero_icon)
        mainContainer = view.findViewById(R.id.half_title_below_large_image_row_cl_main_container)
        sectionColorView = view.findViewById(R.id.half_title_below_large_image_row_view_section_color)
        premiumStartIcon = view.findViewById(R.id.half_title_below_large_image_row_premium_start_icon)
    }
}
