/*
 * Binds a story into a card whose title sits below the image, after the shared DiscoverWidget
 * binding, which supplies titleView, authorView and imageLoader. This holder then fixes the title
 * to three lines, whitens the author text and toggles the premium icon for subscription access. It
 * loads the hero image at width 720 in the order alternative, then own, then placeholder.
 * bindWithRatio also resizes the card to a share of the screen width.
 */
package app.ui.viewholder

import analytics.AppUtils
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import kotlin.math.roundToInt

class TitleBelowImageViewHolder(
    itemView: View
) : DiscoverWidget(itemView) {

    private val heroImage = itemView.findViewById<SimpleDraweeView>(R.id.title_below_image_transparent_bg_row_iv_hero_icon)
    private val mainContainer: ConstraintLayout? = itemView.findViewById<ConstraintLayout>(R.id.title_below_image_transparent_bg_row_cl_main_container)!!
    private val premiumIcon = itemView.findViewById<ImageView>(R.id.title_below_image_transparent_bg_row_premium_start_icon)

    private fun setWidthRatio(ratio:Double){
        // Width is screen width times ratio, rounded: 1080 × 0.45 = 486.0 gives 486, and 1081 ×
        // 0.5 = 540.5 rounds up to 541.
        val width = AppUtils.screenWidth(itemView.context).toDouble() * ratio
        val layoutParams: ViewGroup.LayoutParams? = mainContainer?.layoutParams
        layoutParams?.width = width.roundToInt()
        // Changing layoutParams alone does not re-measure the view, so a layout pass is requested.
        // Without layout params the width stays as it was.
        mainContainer?.requestLayout()
    }

    override fun bind(
        collectionItem: Story,
        metadata: AssociatedMetadata?,
        listner: View.OnClickListener
    ) {

        // The base bind runs first, so the line limits and colour set below take precedence over
        // anything it sets on the same views.
        super.bind(collectionItem, metadata, listner)


        // Equal min and max lines give every card the same title height, and longer titles are cut
        // with an ellipsis at the end.
        titleView.maxLines=3
        titleView.minLines=3
        titleView.ellipsize = TextUtils.TruncateAt.END

        mainContainer?.setOnClickListener(listner)
        mainContainer?.setTag(adapterPosition)

        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }

        authorView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))

        imageLoader.setWidth(720).setEnabled(true)

        var model:ImageSourceDataModel

        // The alternative home hero image wins over the story's own hero image
        val alternative = collectionItem.alternative
        if(alternative !=null) {
            val imageS3KeyAlternative = collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key
            val metaData = alternative.home?.default?.heroImage?.heroImageMetadata

            if (!TextUtils.isEmpty(imageS3KeyAlternative)) {
                model = ImageSourceDataModel()
                model.sourceUrl=imageS3KeyAlternative
                model.metaData=metaData
                model.isEnabled = imageLoader.isEnabledFor(imageS3KeyAlternative!!)
                AppUtils.loadCollectionImage(imageLoader, model, heroImage)
                return
            }
        }

        if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            model = ImageSourceDataModel()
            model.sourceUrl=collectionItem.heroImageS3Key
            model.metaData=collectionItem.heroImageMeta()
            model.isEnabled = imageLoader.isEnabledFor(collectionItem.heroImageS3Key!!)
            AppUtils.loadCollectionImage(imageLoader, model, heroImage)
        } else {
            heroImage?.setActualImageResource(R.drawable.ic_big_placeholder)
        }
    }

    /**
     * Width is set after bind. Plain bind leaves the container at the width last applied, which
     * through recycling may come from another row.
     */
    fun bindWithRatio(
        collectionItem: Story,
        metadata: AssociatedMetadata?,
        listner: View.OnClickListener,
        ratio:Double) {
        bind(collectionItem, metadata, listner)
        setWidthRatio(ratio)
    }
}
