/*
 * Binds a story into the first card of an explorer list. The title prefers the alternative home
 * headline over the story headline, and the premium icon shows only for subscription access. The
 * hero image comes from the alternative home hero image, then the story's own hero image, and
 * otherwise a placeholder drawable. Images load through AppUtils.loadCollectionImage with a
 * builder that bind resizes before each use.
 */
package app.ui.viewholder

import analytics.AppUtils
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class FirstItemViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val imageLoader =
        ImageUrlBuilder2(
            LocalPreferenceManager
                .getInstance(itemView.context)
                .getString("SP_CDN_IMAGE_NAME"))
            .build()

    private val heroImage: SimpleDraweeView = itemView.findViewById(R.id.explorer_first_item_iv_hero_icon)
    private val mainContainer: CardView = itemView.findViewById(R.id.explorer_first_item_cv_main_container)
    private val premiumIcon = itemView.findViewById<ImageView>(R.id.explorer_first_item_premium_start_icon)
    private val title: TextView? = itemView.findViewById(R.id.explorer_first_item_tv_title)

    fun bind(
        story: Story,
        metadata: AssociatedMetadata?,
        listner: View.OnClickListener
    ) {

        mainContainer.setOnClickListener(listner)
        mainContainer.setTag(adapterPosition)

        val titleAlternative= story.alternative?.home?.default?.headline

        // A null or empty alternative headline falls back to the story headline. A blank one such
        // as "  " has length 2, so it is still used and shows as empty after trim.
        if(titleAlternative !=null && titleAlternative.length>0) {
            title?.let {
                title.text = titleAlternative.trim()
            }
        } else {
            val titleOriginal = story.headline
            // With no headline at all, the title is left untouched and keeps the text of the row
            // this recycled view last showed.
            if (titleOriginal != null) {
                title?.let {
                    title.text = titleOriginal.trim()
                }
            }
        }


        // The match is exact and case-sensitive, so any other access value, null included, hides
        // the icon.
        if (!TextUtils.isEmpty(story.access) && story.access == "subscription") {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }

        // This is applied to the shared builder before any model is built, so every image this
        // holder loads is requested at width 720.
        imageLoader.setWidth(720).setEnabled(true)

        var model:ImageSourceDataModel

        // The alternative home hero image wins over the story's own hero image
        val imageS3KeyAlternative = story.alternative?.home?.default?.heroImage?.heroImageS3Key
        val metaData = story.alternative?.home?.default?.heroImage?.heroImageMetadata

        // TextUtils.isEmpty is true for null as well as "", so the non-null assertion inside the
        // branch holds.
        if (!TextUtils.isEmpty(imageS3KeyAlternative)) {
            model = ImageSourceDataModel()
            model.sourceUrl=imageS3KeyAlternative
            model.metaData=metaData
            model.isEnabled = imageLoader.isEnabledFor(imageS3KeyAlternative!!)
            AppUtils.loadCollectionImage(imageLoader, model, heroImage)
        } else {
            if (!TextUtils.isEmpty(story.heroImageS3Key)) {
                model = ImageSourceDataModel()
                model.sourceUrl=story.heroImageS3Key
                model.metaData=story.heroImageMeta()
                model.isEnabled = imageLoader.isEnabledFor(story.heroImageS3Key!!)
                AppUtils.loadCollectionImage(imageLoader, model, heroImage)
            } else {
                heroImage.setActualImageResource(R.drawable.ic_big_placeholder)
            }
        }
    }
}
