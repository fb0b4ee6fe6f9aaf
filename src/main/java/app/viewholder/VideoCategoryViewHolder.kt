/*
 * Binds one video category tile with a title, a cover image and a selection frame. bind prefers
 * the story's alternative home headline and hero image over the story's own fields, and pads the
 * cover background when the story's status is "selected". A tap reports the story slug and adapter
 * position to the SubMenuListener. The image request builder is created once per holder and reused
 * on every bind.
 */
package app.viewholder

import analytics.AppUtils
import analytics.HomeNavigator
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapters.SubMenuAdapter
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import io.reactivex.disposables.CompositeDisposable

class VideoCategoryViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {
    private val context: Context = containerView.context
    private val cardContainer: CardView = itemView.findViewById(R.id.video_category_item_cv_main_container)
    private val titleView: TextView = itemView.findViewById(R.id.video_category_item_title_tv)
    private val coverBackground: ConstraintLayout = itemView.findViewById(R.id.video_category_item_iv_cover_image_bg)
    private val coverImage = itemView.findViewById<SimpleDraweeView>(R.id.video_category_item_iv_cover_image)
    private val baseUrl = itemView.resources.getString(R.string.base_url)
    private val database = AppDatabase.getOrCreateDatabase(context)
    private val viewStateStore = CompositeDisposable()
    /**
     * The builder is shared by all binds of this holder, so settings applied in bind carry over
     * from one story to the next.
     */
    private val imageRequest = ImageUrlBuilder2(LocalPreferenceManager.getInstance(itemView.context).getString("SP_CDN_IMAGE_NAME")).build()

    fun bind(collectionItem: Story,
             heading: String?,
             metadata: AssociatedMetadata?,
             listner: View.OnClickListener,
             mFragmentCallbacks: HomeNavigator,
             onvideoCollectionFilter: SubMenuAdapter.SubMenuListener) {
        // The comparison with true is false for null as well as for an empty headline, so any
        // missing link in the chain falls back to the story's own headline.
        if (collectionItem.alternative?.home?.default?.headline?.isNotEmpty() == true) {
            titleView.text = collectionItem.alternative?.home?.default?.headline
        } else {
            titleView.text = collectionItem.headline
        }
        if (collectionItem.status == "selected") {
            // setPadding takes pixels: a 5 px inset on each side lets the background show around
            // the cover as a frame, and the reset to 0 below clears it on recycled holders.
            coverBackground.setPadding(5, 5, 5, 5)
        } else {
            coverBackground.setPadding(0, 0, 0, 0)
        }
        // adapterPosition is read when the tile is tapped, not at bind time, so the reported
        // position follows later moves.
        cardContainer.setOnClickListener {
            onvideoCollectionFilter.onSectionChanged(collectionItem.slug, adapterPosition)
        }
        // Width 500 with cropping is set before either image path below uses the builder.
        imageRequest.setWidth(500).setCrop(true)
        val sourceData = ImageSourceDataModel()
        if (collectionItem.alternative != null) {
            // A non-empty alternative hero key wins, and the early return skips the story's own
            // image entirely.
            if (!TextUtils.isEmpty(collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key)) {
                sourceData.sourceUrl = collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key
                sourceData.metaData = collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata
                // The non-null assertion is only reached after the key was checked non-empty just
                // above.
                sourceData.isEnabled = imageRequest.isEnabledFor(collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key!!)
                AppUtils.loadCollectionImage(imageRequest, sourceData, coverImage)
                cardContainer.setBackgroundColor(ContextCompat.getColor(cardContainer.context, R.color.vip_page_bg_color))
                return
            }
        }
        if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            sourceData.sourceUrl = collectionItem.heroImageS3Key
            sourceData.metaData = collectionItem.heroImageMeta()
            sourceData.isEnabled = imageRequest.isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(imageRequest, sourceData, coverImage)
        } else {
            // With no hero image on either path the tile shows the bundled placeholder.
            coverImage?.setActualImageResource(R.drawable.placeholder)
        }
        // Same background colour as the early-return branch, so every path ends with it set.
        cardContainer.setBackgroundColor(ContextCompat.getColor(cardContainer.context, R.color.vip_page_bg_color))


    }

}
