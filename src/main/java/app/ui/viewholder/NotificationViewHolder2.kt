/*
 * Binds a story notification row: the headline, a relative publish time from AppUtils.timeAgo, and
 * the click listener with the adapter position as tag. The 500 by 500 hero image comes from the
 * alternative home hero image if its key is non-empty, else the story's own hero image, else a
 * placeholder. Its URL is set straight on the Fresco view through bindImage.
 */
package app.ui.viewholder

import analytics.AppUtils
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class NotificationViewHolder2(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val heroImage: SimpleDraweeView? = itemView.findViewById(R.id.story_notification_vh_hero_icon)
    private val mainContainer: CardView = itemView.findViewById(R.id.story_notification_vh_main_container)
    private val title: TextView? = itemView.findViewById(R.id.story_notification_vh_title)
    private val timeStamp = itemView.findViewById<TextView>(R.id.story_notification_vh_time_log)

    private val imageLoader = ImageUrlBuilder2(
        LocalPreferenceManager
            .getInstance(itemView.context)
            .getString("SP_CDN_IMAGE_NAME"))
        .build()

    fun bind(storyNotification: Story, listener: View.OnClickListener) {
        title?.text = storyNotification.headline
        val appUtils = AppUtils()
        // timeAgo takes a Context, borrowed here from the timestamp view.
        val timeAgoValue = appUtils.timeAgo(storyNotification.publishedAt(), timeStamp.context)
        timeStamp?.text = timeAgoValue

        mainContainer.setOnClickListener(listener)
        mainContainer.setTag(adapterPosition)

        // This is set before any model is built, so buildUrl in bindImage produces a 500 by 500
        // URL.
        imageLoader.setWidth(500).setHeight(500).setEnabled(true)

        var model: ImageSourceDataModel?

        // The alternative home hero image wins over the story's own hero image
        val alternative = storyNotification.alternative
        if (alternative != null) {
            val imageS3KeyAlternative = storyNotification.alternative?.home?.default?.heroImage?.heroImageS3Key
            val metaData = alternative.home?.default?.heroImage?.heroImageMetadata
            if (!TextUtils.isEmpty(imageS3KeyAlternative)) {
                model = ImageSourceDataModel()
                model.sourceUrl = imageS3KeyAlternative
                model.metaData = metaData
                model.isEnabled = imageLoader.isEnabledFor(imageS3KeyAlternative!!)
                bindImage(model)
                // Returning here stops the story's own hero image from overwriting the alternative
                // one. An empty alternative key falls through to it.
                return
            }
        }

        // isEmpty is true for null too, so a non-empty key makes the assertion below hold.
        if (!TextUtils.isEmpty(storyNotification.heroImageS3Key)) {
            model = ImageSourceDataModel()
            model.sourceUrl = storyNotification.heroImageS3Key
            model.metaData = storyNotification.heroImageMeta()
            model.isEnabled = imageLoader.isEnabledFor(storyNotification.heroImageS3Key!!)
            bindImage(model)
        } else {
            // With no usable key, a placeholder replaces whatever image the recycled view held.
            heroImage?.setActualImageResource(R.drawable.placeholder)
        }
    }

    /**
     * Builds the URL from the model with the builder's current size and sets it on the hero view.
     * A missing view makes this a no-op.
     */
    private fun bindImage(model: ImageSourceDataModel) {
        heroImage?.setImageURI(imageLoader.buildUrl(model))
    }
}
