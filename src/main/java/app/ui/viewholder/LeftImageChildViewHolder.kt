/*
 * Binds a child row with a small image on the left, following the large-image card but loading at
 * width 500 and using a different placeholder. The image source follows the same order: the
 * alternative home hero image first, then the story's own hero key, then a placeholder.
 * bindWithPremium records a premium flag before running the normal bind.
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

class LeftImageChildViewHolder(view: View) : AuthorTitleViewHolder2(view) {

    private val container: CardView = view.findViewById(R.id.left_image_child_row_cv_main_container)
    private val leftImageView = view.findViewById<SimpleDraweeView>(R.id.left_image_child_row_iv_hero_icon)
    private val premiumStartIcon = view.findViewById<ImageView>(R.id.left_image_child_row_premium_start_icon)
    val tagHolder: View? = view.findViewById(R.id.left_image_child_row_tag_holder)
    private var premium: Boolean = false

    override fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        super.bind(collectionItem, metadata, listner)

        container.setOnClickListener(listner)
        // Uses the same position tag as the other cards, so the shared listener can find the
        // clicked item.
        container.tag = adapterPosition

        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumStartIcon.visibility = View.VISIBLE
        } else {
            premiumStartIcon.visibility = View.GONE
        }

        mapImageAttributes().setWidth(500).setEnabled(true)

        // One model serves both branches, and only the branch that loads the image fills it.
        val m = ImageSourceDataModel()

        if (collectionItem.alternative != null) {
            val alternativeModel = collectionItem.alternative
            if (!TextUtils.isEmpty(alternativeModel?.home?.default?.heroImage?.heroImageS3Key)) {
                m.sourceUrl = alternativeModel?.home?.default?.heroImage?.heroImageS3Key
                m.metaData = alternativeModel?.home?.default?.heroImage?.heroImageMetadata

                m.isEnabled = mapImageAttributes().isEnabledFor(alternativeModel?.home?.default?.heroImage?.heroImageS3Key!!)

                CommonUtils.loadCollectionImage(mapImageAttributes(), m, leftImageView)
                // Stops here so the fallback branch cannot replace the alternative image.
                return
            }
        }

        if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            m.sourceUrl = collectionItem.heroImageS3Key
            m.metaData = collectionItem.heroImageMeta()

            m.isEnabled = mapImageAttributes().isEnabledFor(collectionItem.heroImageS3Key)

            CommonUtils.loadCollectionImage(mapImageAttributes(), m, leftImageView)
        } else {
            // Used when neither source has an image key.
            leftImageView?.setActualImageResource(R.drawable.placeholder)
        }
    }

    /**
     * Sets the flag first, then runs the full bind, including the parent's.
     */
    fun bindWithPremium(premiumTag: Boolean, collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener){
        premium = premiumTag
        bind(collectionItem, metadata, listner)

    }
}
