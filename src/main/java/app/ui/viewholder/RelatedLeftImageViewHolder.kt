/*
 * Shows a related story as a card with a left image, on top of the author and title binding done
 * by AuthorTitleViewHolder2. bind calls the superclass first, then sets the card click and
 * position tag and the premium marker for access "subscription". It loads the hero image through
 * the inherited imageUrls builder, preferring the alternative home hero key, then the story's own
 * key, then the placeholder.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import analytics.AppUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class RelatedLeftImageViewHolder(view: View) : AuthorTitleViewHolder2(view) {

    private val heroImage: SimpleDraweeView
    private val mainContainer: CardView
    private val premiumIcon: ImageView
    private val tagHolder: View

    init {
        heroImage = view.findViewById(R.id.related_left_image_child_row_iv_hero_icon)
        mainContainer = view.findViewById(R.id.related_left_image_child_row_cv_main_container)
        premiumIcon = view.findViewById(R.id.related_left_image_child_row_premium_start_icon)
        tagHolder = view.findViewById(R.id.related_left_image_child_row_tag_holder)
    }


    /**
     * The superclass binds its own views first, and this override then adds only the card-specific
     * parts.
     */
    override fun bind(collectionItem: Story, metaData: AssociatedMetadata?, listner: View.OnClickListener) {
        super.bind(collectionItem, metaData, listner)

        mainContainer.setOnClickListener(listner)
        mainContainer.tag = adapterPosition
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumIcon.visibility = View.VISIBLE
        } else premiumIcon.visibility = View.GONE

        // imageUrls comes from the superclass and is set to width 500 and enabled on every bind,
        // before either image path runs.
        imageUrls.setWidth(500).setEnabled(true)
        val data = ImageSourceDataModel()
        // Prefer the alternative hero image, then the story's own, else the placeholder
        val heroImageKey =
            collectionItem.alternative?.home?.default?.heroImage?.heroImageS3Key

        if (collectionItem.alternative != null && !TextUtils.isEmpty(heroImageKey)) {
            data.sourceUrl = heroImageKey
            data.metaData =
                collectionItem.alternative?.home?.default?.heroImage?.heroImageMetadata
            // The !! holds because a null key makes TextUtils.isEmpty true, and then this branch
            // is skipped.
            data.enabled = imageUrls.isEnabledFor(heroImageKey!!)
            AppUtils.loadCollectionImage(imageUrls, data, heroImage)
        } else if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            data.sourceUrl = collectionItem.heroImageS3Key
            data.metaData = collectionItem.heroImageMeta()
            data.enabled =
                imageUrls.isEnabledFor(collectionItem.heroImageS3Key)
            AppUtils.loadCollectionImage(imageUrls, data, heroImage)
        } else {
            // heroImage is a non-null field, so the let block always runs and sets the
            // placeholder.
            heroImage?.let { hero ->
                hero.setActualImageResource(R.drawable.placeholder)
            }
        }

    }


}
