/*
 * Binds a video story as a horizontal card, or, when the story has no id, as a see-more tile with
 * a fixed title, a visible see-more view and the placeholder image. For real stories, the headline
 * and hero image each use the alternative home-default value first, then the story's own. The
 * placeholder is used when neither hero key is set. In both cases taps go to the caller's
 * listener, with the adapter position as the view tag.
 */
package app.viewholder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import analytics.AppUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class VideoHorizontalViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val imageLoader: ImageUrlBuilder2
    private var cardContainer: ConstraintLayout =
        view.findViewById(R.id.video_horizontal_item_cv_main_container)
    private var titleView: TextView =
        view.findViewById(R.id.video_horizontal_item_title_tv)
    private var heroImage =
        view.findViewById<SimpleDraweeView>(R.id.video_horizontal_item_iv_cover_image)
    private var seeMoreView: TextView =
        view.findViewById(R.id.video_horizontal_see_more_tv)
    private val context: Context = view.context;

    init {
        // The CDN image builder is built once per holder from the name stored in preferences and
        // reused across binds.
        val cdnName = LocalPreferenceManager.getInstance(view.context)
            .getString("SP_CDN_IMAGE_NAME")
        imageLoader = ImageUrlBuilder2(cdnName).build()
    }

    fun bind(
        collectionItem: Story,
        metadata: AssociatedMetadata?,
        listner: View.OnClickListener
    ) {
        // A null or empty id marks the see-more tile; the early return skips the headline and
        // image-source logic.
        if (collectionItem.id.isNullOrEmpty()) {
            titleView.text = "மேலும் வீடியோக்களைப் பார்க்க..."
            cardContainer.setOnClickListener(listner)
            cardContainer.tag = adapterPosition
            seeMoreView.visibility = View.VISIBLE
            heroImage?.setActualImageResource(R.drawable.placeholder)
            return
        }
        // Hidden again because a recycled holder may have shown it for a see-more tile.
        seeMoreView.visibility = View.GONE
        val headline = collectionItem.alternative?.home?.default?.headline

        if (headline != null && headline.isNotEmpty()) {
            titleView.text = headline
        } else {
            titleView.text = collectionItem.headline
        }
        cardContainer.setOnClickListener(listner)
        cardContainer.tag = adapterPosition
        // Width 200 and crop are set on the reused builder before loadCollectionImage reads it.
        imageLoader.setWidth(200).setCrop(true)
        val sourceDataModel = ImageSourceDataModel()

        if (collectionItem.alternative != null && !TextUtils.isEmpty(collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key)) {
            sourceDataModel.sourceUrl =
                collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key
            sourceDataModel.metaData =
                collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata
            sourceDataModel.isEnabled =
                imageLoader.isEnabledFor(
                    collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key!!
                )
            AppUtils.loadCollectionImage(imageLoader, sourceDataModel, heroImage)
        } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            sourceDataModel.sourceUrl = collectionItem.heroImageS3Key
            sourceDataModel.metaData = collectionItem.heroImageMeta()
            sourceDataModel.isEnabled = imageLoader.isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(imageLoader, sourceDataModel, heroImage)
        } else {
            // The placeholder also replaces any image left from the holder's previous story.
            heroImage?.setActualImageResource(R.drawable.placeholder)
        }
    }
}
