/*
 * Binds a story card with a large hero image. After the parent bind, it wires the card click,
 * shows a premium icon for subscription stories and picks the hero image. The image comes from the
 * story's alternative home hero image when that key is non-empty, otherwise from the story's own
 * hero key, otherwise from a placeholder; mapImageAttributes is set to width 720 before either
 * load.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import analytics.CommonUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class LargeImageStoryViewHolder(view: View) : AuthorTitleViewHolder(view) {

    private val container: CardView = view.findViewById(R.id.large_image_story_cv_main_container)
    private val heroImageView = view.findViewById<SimpleDraweeView>(R.id.large_image_story_iv_hero_image)
    private val premiumStartIcon = view.findViewById<ImageView>(R.id.large_image_story_premium_start_icon)

    override fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        super.bind(collectionItem, metadata, listner)

        container.setOnClickListener(listner)
        // Stores the adapter position on the card so the shared listener can tell which item was
        // clicked.
        container.tag = adapterPosition

        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumStartIcon.visibility = View.VISIBLE
        } else {
            premiumStartIcon.visibility = View.GONE
        }

        // Configures the shared image attributes before the loads below read them.
        mapImageAttributes().setWidth(720).setEnabled(true)
        if (collectionItem.alternative != null) {
            val alternativeModel = collectionItem.alternative
            if (!TextUtils.isEmpty(alternativeModel?.home?.default?.heroImage?.heroImageS3Key)) {
                val m = ImageSourceDataModel()
                m.sourceUrl = alternativeModel?.home?.default?.heroImage?.heroImageS3Key
                m.metaData = alternativeModel?.home?.default?.heroImage?.heroImageMetadata

                m.isEnabled = mapImageAttributes().isEnabledFor(alternativeModel?.home?.default?.heroImage?.heroImageS3Key!!)

                CommonUtils.loadCollectionImage(mapImageAttributes(), m, heroImageView)
                // Returns here so the story's own hero image does not replace the alternative one.
                return
            }
        }

        if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            val m = ImageSourceDataModel()
            m.sourceUrl = collectionItem.heroImageS3Key
            m.metaData = collectionItem.heroImageMeta()

            m.isEnabled = mapImageAttributes().isEnabledFor(collectionItem.heroImageS3Key)

            CommonUtils.loadCollectionImage(mapImageAttributes(), m, heroImageView)
        } else {
            heroImageView?.setActualImageResource(R.drawable.ic_big_placeholder)
        }
    }
}
