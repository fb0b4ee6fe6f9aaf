package app.ui.viewholder

import android.text.TextUtils
import android.util.TypedValue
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

class TitleInsideImageHeaderHolder(itemView: View) : AuthorTitleViewHolder(itemView) {
    private val heroIcon = itemView.findViewById<SimpleDraweeView>(R.id.title_inside_image_header_row_iv_hero_icon)

    private val mainContainer =
            itemView.findViewById<CardView>(R.id.title_inside_image_header_row_cv_main_container)

    private val premiumIcon =
            itemView.findViewById<ImageView>(R.id.title_inside_image_header_row_premium_start_icon)

    // Sizes the card to the given fraction of the screen width.
    private fun applyWidthRatio(widthRatio: Double) {
        // For example a 720 px screen with ratio 0.5 gives 360 px, and ratio 0.6 on a 1081 px
        // screen gives 648.6, which roundToInt turns into 649.
        val containerWidth = AppUtils.getScreenWidth(itemView.context) * widthRatio
        containerWidth.roundToInt().also {
            val layoutParams = mainContainer.layoutParams
            if (layoutParams != null) {
                layoutParams.width = it
            }
            mainContainer.requestLayout()
        }
    }

    override fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        super.bind(collectionItem, metadata, listner)
        // The listener sits on the whole card, so a tap anywhere on it reaches the adapter's
        // handler.
        mainContainer.setOnClickListener(listner)

        // Only the exact access value "subscription" shows the premium icon; any other value,
        // including null, hides it for recycled cards.
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }
        // White is set after super.bind, so it overrides any colour that binding gave these icons
        // and texts.
        startIcon().setColorFilter(ContextCompat.getColor(itemView.context, R.color.white))
        endIcon().setColorFilter(ContextCompat.getColor(itemView.context, R.color.white))
        startMetaText()
                ?.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
        endMetaText()
                ?.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
        // The title takes between one and two lines, unlike the fixed three lines of the gradient
        // card.
        titleText?.setMaxLines(2)
        titleText?.setMinLines(1)
        // Sp units make the 18 size follow the user's font scale setting.
        titleText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        imageHelper().setWidth(720).setFit(true)
        // Prefers the alternative home hero image when its S3 key is non-empty, falls back to the
        // story's own hero key, and otherwise shows the placeholder.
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
            // The !! cannot fail because the condition above already required a non-empty key.
            imageDataModel.isEnabled = imageHelper().isEnabledFor(url!!)
            AppUtils.loadImage(imageHelper(), imageDataModel, heroIcon)
        } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            val imageDataModel = ImageSourceDataModel()
            imageDataModel.sourceUrl = collectionItem.heroImageS3Key
            imageDataModel.metaData = collectionItem.heroImageMeta()
            imageDataModel.isEnabled = imageHelper().isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadImage(imageHelper(), imageDataModel, heroIcon)
        } else {
            // The explicit placeholder replaces any image left from the card's previous binding.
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

        // The width is applied after bind, so it is the last change made to the card's layout
        // params.
        applyWidthRatio(widthRatio)
    }
}
