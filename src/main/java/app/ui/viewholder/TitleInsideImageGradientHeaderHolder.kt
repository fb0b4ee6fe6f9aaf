/*
 * Binds a story card whose title sits over its hero image, with a fixed three-line title and a
 * premium marker for subscription stories. bind first runs the AuthorTitleViewHolder binding. It
 * then sets the card's listener and position tag, the premium icon, the title's line limits and
 * colour, and finally the hero image. bindTinted wraps bind, whitening the start and end icons and
 * meta texts and then sizing the card to a share of the screen width. Those tints and the width
 * are therefore set after everything bind does.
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
import kotlin.math.roundToInt

class TitleInsideImageGradientHeaderHolder(itemView: View) : AuthorTitleViewHolder(itemView) {
    private val heroIcon = itemView.findViewById<SimpleDraweeView>(R.id.title_inside_image_gradient_header_row_iv_hero_icon)

    private val mainContainer =
            itemView.findViewById<CardView>(R.id.title_inside_image_gradient_header_row_cv_main_container)

    private val premiumIcon =
            itemView.findViewById<ImageView>(R.id.title_inside_image_gradient_header_row_premium_start_icon)

    // Sizes the card to the given fraction of the screen width.
    private fun applyWidthRatio(widthRatio: Double) {
        // For example a 1080 px screen with ratio 0.85 gives 918.0, which rounds to a width of 918
        // px.
        val containerWidth = AppUtils.getScreenWidth(itemView.context) * widthRatio
        containerWidth.roundToInt().also {
            val layoutParams = mainContainer.layoutParams
            // If the card has no layout params yet, the width is skipped but requestLayout is
            // still called.
            if (layoutParams != null) {
                layoutParams.width = it
            }
            mainContainer.requestLayout()
        }
    }

    override fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        // The parent binding runs first, so the settings below take effect over anything it set on
        // the same views.
        super.bind(collectionItem, metadata, listner)
        mainContainer.setOnClickListener(listner)
        mainContainer.tag = adapterPosition
        // Only the exact access value "subscription" shows the premium icon. Every other value,
        // including null, hides it, so a recycled card does not keep it.
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }
        // The image helper is configured before the loads below read it through isEnabledFor and
        // loadImage.
        imageHelper().setWidth(720).setFit(true)

        titleText?.setMaxLines(3)
        // Equal minimum and maximum fix the title at three lines of height, and longer titles end
        // in an ellipsis.
        titleText?.setMinLines(3)
        titleText?.setEllipsize(TextUtils.TruncateAt.END)
        // The `as Int` cast expects the safe-call chain to yield a colour; a null anywhere in it
        // throws instead of skipping.
        titleText?.setTextColor(titleText?.context?.resources?.getColor(R.color.white) as Int)
        // Prefers the alternative home hero image when its S3 key is non-empty, falls back to the
        // story's own hero key, and otherwise shows the bundled placeholder.
        if (collectionItem.alternative != null
                && collectionItem.alternative?.home != null
                && collectionItem.alternative?.home?.default != null
                && collectionItem.alternative?.home?.default?.heroImage != null
                && !TextUtils.isEmpty(collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key)
        ) {
            val url = collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key
            val imageDataModel = ImageSourceDataModel()
            imageDataModel.sourceUrl = url
            imageDataModel.metaData = collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata
            // The !! cannot fail here because the condition above already required a non-empty
            // key.
            imageDataModel.isEnabled = imageHelper().isEnabledFor(url!!)
            AppUtils.loadImage(imageHelper(), imageDataModel, heroIcon)
        } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            val imageDataModel = ImageSourceDataModel()
            imageDataModel.sourceUrl = collectionItem.heroImageS3Key
            imageDataModel.metaData = collectionItem.heroImageMeta()
            imageDataModel.isEnabled = imageHelper().isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadImage(imageHelper(), imageDataModel, heroIcon)
        } else {
            // Setting the placeholder explicitly replaces any image left from the card's previous
            // binding.
            heroIcon.setActualImageResource(R.drawable.ic_big_placeholder)
        }
    }

    fun bindTinted(
            collectionItem: Story,
            metadata: AssociatedMetadata?,
            listner: View.OnClickListener,
            widthRatio: Double
    ) {
        bind(collectionItem, metadata, listner)
        startIcon().setColorFilter(ContextCompat.getColor(itemView.context, R.color.white))
        endIcon().setColorFilter(ContextCompat.getColor(itemView.context, R.color.white))
        startMetaText()
                ?.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
        endMetaText()
                ?.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
        applyWidthRatio(widthRatio)
    }
}
