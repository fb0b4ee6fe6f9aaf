/*
 * Binds a story into a horizontal collection row. It hides the see-more label, chooses the title
 * and cover image, and registers the click listener with the adapter position as tag. Title and
 * image both prefer the story's alternative home values and fall back to the story's own. The
 * cover is loaded through AppUtils.loadCollectionImage using the holder-wide builder, or set to a
 * placeholder when no key exists.
 */
package app.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class HorizontalCollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val container = view.findViewById<ConstraintLayout>(R.id.video_collection_horizontal_item_cv)
    private val titleView = view.findViewById<TextView>(R.id.collection_horizontal_item_title_tv)!!
    private val coverImage = view.findViewById<SimpleDraweeView>(R.id.collection_horizontal_item_iv_cover_image)
    private val seeMore = view.findViewById<TextView>(R.id.collection_horizontal_see_more_tv)!!
    private val context = view.context!!
    private val imageRequest = ImageUrlBuilder2(
            LocalPreferenceManager.getInstance(context).getString("SP_CDN_IMAGE_NAME")
    ).build()


    fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        seeMore.visibility = View.GONE
        // An empty alternative headline "" falls back to collectionItem.headline, while a
        // non-empty one is used as is.
        val headline = collectionItem.alternative?.home?.default?.headline
        if (headline != null && headline.isNotEmpty()) {
            titleView.text = headline
        } else {
            titleView.text = collectionItem.headline
        }
        container.setOnClickListener(listner)
        container.tag = adapterPosition
        // The shared builder is set to width 500 and enabled on every bind, before any image is
        // requested from it.
        imageRequest.setWidth(500).setEnabled(true)
        // A fresh model is made per bind, so no source or metadata carries over from a previous
        // story.
        val imageTypeDataModel = ImageSourceDataModel()

        // The alternative home hero image wins over the story's own hero image
        collectionItem.alternative?.let { alternative ->
            if (TextUtils.isEmpty(alternative.home?.default?.heroImage?.heroImageS3Key).not()) {
                imageTypeDataModel.sourceUrl = alternative.home?.default?.heroImage?.heroImageS3Key
                imageTypeDataModel.metaData = alternative.home?.default?.heroImage?.heroImageMetadata
                // The key was checked non-empty just above, so the !! holds here.
                imageTypeDataModel.isEnabled = imageRequest.isEnabledFor(alternative.home?.default?.heroImage?.heroImageS3Key!!)
                AppUtils.loadCollectionImage(imageRequest, imageTypeDataModel, coverImage)
                // Returning skips the story's own hero image, so each bind starts only one load.
                return
            }
        }

        if (TextUtils.isEmpty(collectionItem.heroImageS3Key).not()) {
            imageTypeDataModel.sourceUrl = collectionItem.heroImageS3Key
            imageTypeDataModel.metaData = collectionItem.heroImageMeta()
            imageTypeDataModel.isEnabled = imageRequest.isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(imageRequest, imageTypeDataModel, coverImage)
        } else {
            // With no key, the placeholder replaces any image left from the previous binding.
            coverImage?.setActualImageResource(R.drawable.placeholder)
        }
    }

}
