/*
 * Binds a story into a top slider slide. After the superclass binding, it makes the hero image
 * clickable, shows a premium icon for subscription stories and loads the hero image. The image
 * order is the home/default alternative hero image first, then the story's own hero key, then a
 * placeholder. The image URL builder comes from getImageUrlBuilder and is asserted non-null at
 * each use.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import analytics.AppUtils

class TopSliderViewHolder(itemView: View) : StoryShareViewHolder(itemView) {
    private val heroIcon: SimpleDraweeView = itemView.findViewById(R.id.home_top_slider_iv_hero_icon)
    private val container: ConstraintLayout = itemView.findViewById(R.id.home_top_slider_cv_main_container)
    private val premiumStartIcon = itemView.findViewById<ImageView>(R.id.home_top_slider_premium_start_icon)

    override fun bind(story: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        super.bind(story, metadata, listner)
        // Clicks are taken on the hero image, and no position tag is set on any view here.
        heroIcon.setOnClickListener(listner)
        if (!TextUtils.isEmpty(story.access) && story.access == "subscription") {
            premiumStartIcon.visibility = View.VISIBLE
        } else {
            premiumStartIcon.visibility = View.GONE
        }

        // Sets width 720 and crop on the builder before any load; a null builder throws at this
        // point, before anything is loaded.
        getImageUrlBuilder()!!

                .setWidth(720)
                .setCrop(true)

        //check if home and default data exists
        if (story.alternative != null) {
            val heroImageS3Key = story.alternative?.home?.default?.heroImage?.heroImageS3Key
            if (!TextUtils.isEmpty(heroImageS3Key)) {
                var sourceDataModel = ImageSourceDataModel()
                sourceDataModel.sourceUrl = story.alternative?.home?.default?.heroImage?.heroImageS3Key
                sourceDataModel.metaData = story.alternative?.home?.default?.heroImage?.heroImageMetadata
                // This line is reached only when the alternative key is non-empty, so the !! on it
                // does not throw.
                val heroImageUrl = getImageUrlBuilder()!!.isEnabledFor(story.alternative?.home?.default?.heroImage?.heroImageS3Key!!)
                sourceDataModel.isEnabled = heroImageUrl
                AppUtils.loadCollectionImage(getImageUrlBuilder()!!, sourceDataModel, heroIcon)
                // The early return keeps the story's own hero image from replacing the alternative
                // one.
                return
            }
        }

        if (!TextUtils.isEmpty(story.heroImageS3Key)) {
            var sourceDataModel = ImageSourceDataModel()
            sourceDataModel.sourceUrl = story.heroImageS3Key
            sourceDataModel.metaData = story.heroImageMeta()
            val heroImageUrl = getImageUrlBuilder()!!.isEnabledFor(story.heroImageS3Key)
            sourceDataModel.isEnabled = heroImageUrl
            AppUtils.loadCollectionImage(getImageUrlBuilder()!!, sourceDataModel, heroIcon)
        } else {
            heroIcon.setActualImageResource(R.drawable.ic_big_placeholder)
        }
    }
}
