/*
 * Fills one notification row in a RecyclerView list with the story headline, a relative publish
 * time and a square hero image, and wires the row's click listener. The view fields are nullable,
 * so a missing view is skipped through safe calls. The image builder made once per holder is set
 * to 500 by 500 with crop on every bind.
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

class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val mainContainer: CardView? = view.findViewById(R.id.home_notification_vh_main_container)
    private var title: TextView? = view.findViewById(R.id.home_notification_vh_title)
    private var timeLog = view.findViewById<TextView>(R.id.home_notification_vh_time_log)
    private val heroIcon: SimpleDraweeView? = view.findViewById(R.id.home_notification_vh_hero_icon)
    private var imageLoader = ImageUrlBuilder2(LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")).build()

    fun bind(storyNotification: Story, listner: View.OnClickListener) {
        title?.text = storyNotification.headline
        val time = storyNotification.publishedAt()
        val timeAgo = AppUtils().timeAgo(time, timeLog.context)
        timeLog?.text = timeAgo
        mainContainer?.setOnClickListener(listner)
        // The position in the tag lets the shared listener identify the tapped row.
        mainContainer?.tag = adapterPosition
        imageLoader
                .setWidth(500)
                .setHeight(500)
                .setCrop(true)

        // Prefer the alternative home hero image, then the story's own hero image
        val dataModel = ImageSourceDataModel()
        val association = storyNotification.alternative
        if (association != null && !TextUtils.isEmpty(association.home?.default?.heroImage?.heroImageS3Key)) {
            dataModel.sourceUrl = association.home?.default?.heroImage?.heroImageS3Key
            dataModel.metaData = association.home?.default?.heroImage?.heroImageMetadata
            dataModel.isEnabled = imageLoader.isEnabledFor(association.home?.default?.heroImage?.heroImageS3Key!!)
            loadImage(dataModel)
        } else if (!TextUtils.isEmpty(storyNotification.heroImageS3Key)) {
            dataModel.sourceUrl = storyNotification.heroImageS3Key
            dataModel.isEnabled = imageLoader.isEnabledFor(storyNotification.heroImageS3Key!!)
            loadImage(dataModel)
        } else {
            heroIcon?.setActualImageResource(R.drawable.placeholder)
        }
    }

    private fun loadImage(dataModel: ImageSourceDataModel) {
        // The URL is built from the current builder settings, so it depends on the width, height
        // and crop set earlier in bind.
        heroIcon?.setImageURI(imageLoader.buildUrl(dataModel));
    }
}
