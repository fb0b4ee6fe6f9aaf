/*
 * Binds one Story into the lead card of a latest-news block. Each bind resets every view it
 * touches: tags, texts, visibilities, image and share listener. A recycled holder therefore shows
 * nothing of its previous story. The alternative home headline and hero image are preferred over
 * the story's own when present. The image URL is the CDN prefix from local preferences followed by
 * the image key.
 */
package homefeed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import analytics.ShareHelper2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

/**
 * Lead story of the latest-news block (latest_news_first_item): large hero image, headline,
 * section, how long ago it was published, premium and video marks and a share button. The card
 * and the headline carry the row position in their tags for the shared click listener; the divider
 * is hidden under the last row of the block.
 */
class LatestNewsFirstViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val mainContainer: View? = view.findViewById(R.id.latest_news_first_story_cv_main_container)
    private val heroImage = view.findViewById<View>(R.id.latest_news_first_story_item_iv_hero_icon) as? SimpleDraweeView
    private val titleText = view.findViewById<View>(R.id.latest_news_first_story_title) as? TextView
    private val categoryText = view.findViewById<View>(R.id.latest_news_first_story_category_tv) as? TextView
    private val publishedTimeText = view.findViewById<View>(R.id.latest_news_story_first_item_last_published_time) as? TextView
    private val premiumIcon: View? = view.findViewById(R.id.latest_news_story_first_item_premium_start_icon)
    private val videoIcon: View? = view.findViewById(R.id.latest_news_story_first_item_iv_video)
    private val shareIcon: View? = view.findViewById(R.id.latest_news_first_story_share_icon)
    private val bookmarkIcon: View? = view.findViewById(R.id.latest_news_first_story_bookmark_icon)
    private val liveContainer: View? = view.findViewById(R.id.live_layout_container)
    private val divider: View? = view.findViewById(R.id.tv_horizontal_line)

    fun bind(
        story: Story,
        metadata: AssociatedMetadata?,
        listener: View.OnClickListener?,
        position: Int,
        collectionSlug: String,
        collectionSize: Int
    ) {
        // The row position goes into both tags, so the one shared listener can tell which story
        // was tapped, from either the card or the headline.
        mainContainer?.tag = position
        titleText?.tag = position
        mainContainer?.setOnClickListener(listener)
        titleText?.setOnClickListener(listener)

        val homeHeadline = story.alternative?.home?.default?.headline
        // An empty or missing alternative home headline falls back to the story's own headline.
        titleText?.text = if (!homeHeadline.isNullOrEmpty()) homeHeadline else story.headline
        val sections = story.sections
        // Shows the first section's display name, or clears the text when the story has no
        // sections.
        categoryText?.text = if (sections != null && sections.isNotEmpty()) sections[0].displayName else ""
        // The premium mark shows only when access equals subscription, and the video mark only for
        // the video template.
        premiumIcon?.visibility = if (story.access == "subscription") View.VISIBLE else View.GONE
        videoIcon?.visibility = if (story.template == "video") View.VISIBLE else View.GONE
        // The live badge and the bookmark are hidden on every bind.
        liveContainer?.visibility = View.GONE
        bookmarkIcon?.visibility = View.GONE
        // With collectionSize 5 the divider is hidden only at position 4, the block's last row.
        divider?.visibility = if (position == collectionSize - 1) View.GONE else View.VISIBLE

        // A missing or non-positive publish time clears the text instead of showing a relative
        // time.
        val publishedAt = story.lastPublishedAt ?: 0L
        publishedTimeText?.text = if (publishedAt > 0) AppUtils().timeAgoShort(publishedAt, itemView.context) else ""

        val alternativeKey = story.alternative?.home?.default?.heroImage?.heroImageS3Key
        // The alternative hero key wins when it is non-empty; with neither key the placeholder
        // drawable is shown.
        val imageKey = if (!alternativeKey.isNullOrEmpty()) alternativeKey else story.heroImageS3Key
        if (imageKey.isNullOrEmpty()) {
            heroImage?.setActualImageResource(R.drawable.placeholder)
        } else {
            val cdn = LocalPreferenceManager.getInstance(itemView.context).getString("SP_CDN_IMAGE_NAME")
            // The URL is the stored CDN prefix followed directly by the key, with no separator
            // added.
            heroImage?.setImageURI("$cdn$imageKey")
        }

        // Replaced on every bind, so the share button always shares the story currently bound.
        shareIcon?.setOnClickListener { ShareHelper2(itemView.context, story).shareText() }
    }
}
