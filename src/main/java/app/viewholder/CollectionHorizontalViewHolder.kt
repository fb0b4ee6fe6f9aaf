/*
 * Binds a story to a horizontal collection card. It picks the headline, attaches the shared click
 * listener and stores the adapter position in the card's tag. It then picks a hero image source
 * and passes it to AppUtils.loadCollectionImage, using a per-holder ImageUrlBuilder2 built in init
 * from the stored CDN image name. Image priority is the alternative home hero key first, then the
 * story's own heroImageS3Key, then a placeholder drawable.
 */
package app.viewholder

import analytics.AppUtils
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager

class CollectionHorizontalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val cardView: ConstraintLayout
    private var title: TextView
    private val heroImage: SimpleDraweeView?
    private var imageRequest: ImageUrlBuilder2
    private var seeMore: TextView
    private val context: Context

    fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        val crop = true
        // This card type never shows the see-more text, so it is hidden on every bind, including
        // recycled rows.
        seeMore.visibility = View.GONE
        when {
                // The == true check treats a null anywhere in the alternative chain the same as an
                // empty headline.
                collectionItem.alternative?.home?.default?.headline?.isNotEmpty() == true -> {
                title.text = collectionItem.alternative?.home?.default?.headline
            }
            else -> {
                title.text = collectionItem.headline
            }
        }
        cardView.setOnClickListener(listner)
        // The listener can read this tag to find which item was tapped, because one listener is
        // shared across rows.
        cardView.tag = adapterPosition
        imageRequest.setWidth(500).setCrop(crop)
        val imageSourceDataModel = ImageSourceDataModel()
        when {
            // TextUtils.isEmpty counts null as empty, so a missing alternative key falls through
            // to the story's own key.
            collectionItem.alternative != null && !TextUtils.isEmpty(collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key) -> {
                imageSourceDataModel.sourceUrl = collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key
                imageSourceDataModel.metaData = collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata
                // The isEmpty check above means the key is non-null at this point.
                imageSourceDataModel.isEnabled = imageRequest.isEnabledFor(collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key!!)
                AppUtils.loadCollectionImage(
                    imageRequest,
                    imageSourceDataModel,
                    heroImage!!
                )
            }
            else -> when {
                !TextUtils.isEmpty(collectionItem.heroImageS3Key) -> {
                    imageSourceDataModel.sourceUrl = collectionItem.heroImageS3Key
                    imageSourceDataModel.metaData = collectionItem.heroImageMeta()
                    imageSourceDataModel.isEnabled = imageRequest.isEnabledFor(collectionItem.heroImageS3Key)
                    AppUtils.loadCollectionImage(
                        imageRequest,
                        imageSourceDataModel,
                        heroImage!!
                    )
                }
                else -> heroImage?.setActualImageResource(R.drawable.placeholder)
            }
        }
    }

    init {
        context = view.context
        // Read for each holder from local preferences and passed to the builder that forms image
        // URLs.
        val cdnImageName = LocalPreferenceManager.getInstance(context).getString(
            "SP_CDN_IMAGE_NAME"
        )
        imageRequest = ImageUrlBuilder2(cdnImageName).build()
        cardView = view.findViewById(R.id.collection_horizontal_item_cv)
        title = view.findViewById(R.id.collection_horizontal_item_title_tv)
        heroImage = view.findViewById(R.id.collection_horizontal_item_iv_cover_image)
        seeMore = view.findViewById<View>(R.id.collection_horizontal_see_more_tv) as TextView
    }
}
