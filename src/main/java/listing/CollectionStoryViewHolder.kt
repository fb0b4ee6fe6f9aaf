/*
 * Fills a collection listing row from a Story. Each bind resets the row's text, marks, image and
 * share handler, so a recycled row keeps nothing from the previous story. The headline and hero
 * image each prefer the story's home alternative and fall back to the story's own values. The
 * image URL is the CDN prefix stored in preferences joined to an S3 key. Taps on the image, the
 * headline and the text block all go to the one listener passed in.
 */
package listing

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import analytics.FragmentCallbacks
import analytics.ShareHelper2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

/**
 * Story row of a collection listing (latest_news_left_image_story_item): small hero image on the
 * left, headline, section, how long ago it was published, premium and video marks and a share
 * button. The image, the headline and the text block carry the adapter position in their tags for
 * the shared click listener.
 */
class CollectionStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val heroImage = view.findViewById<View>(R.id.latest_news_story_left_image_iv_hero_icon) as? SimpleDraweeView
    private val titleText = view.findViewById<View>(R.id.latest_news_story_left_image_title_tv) as? TextView
    private val tileContainer: View? = view.findViewById(R.id.latest_news_story_left_image_tile_container)
    private val categoryText = view.findViewById<View>(R.id.latest_news_story_left_image_category_tv) as? TextView
    private val publishedTimeText = view.findViewById<View>(R.id.latest_news_last_published_time) as? TextView
    private val premiumIcon: View? = view.findViewById(R.id.latest_news_story_left_item_premium_start_icon)
    private val videoIcon: View? = view.findViewById(R.id.latest_news_story_left_item_iv_video)
    private val shareIcon: View? = view.findViewById(R.id.latest_news_story_left_image_share_icon)
    private val bookmarkIcon: View? = view.findViewById(R.id.latest_news_story_left_image_bookmark_icon)
    private val liveContainer: View? = view.findViewById(R.id.live_layout_container)

    fun bind(
        story: Story,
        collectionSlug: String?,
        collectionName: String?,
        metadata: AssociatedMetadata?,
        listener: View.OnClickListener,
        navigator: FragmentCallbacks
    ) {
        // The tag is rewritten on every bind because a recycled holder changes position, and a
        // stale tag would point the listener at the wrong row.
        listOfNotNull(heroImage, titleText, tileContainer).forEach {
            it.tag = adapterPosition
            it.setOnClickListener(listener)
        }

        // A non-empty home headline wins; a null or empty one falls back to story.headline.
        val homeHeadline = story.alternative?.home?.default?.headline
        titleText?.text = if (!homeHeadline.isNullOrEmpty()) homeHeadline else story.headline
        val sections = story.sections
        // The first section's display name labels the row. With null or empty sections the
        // collection name stands in; for example, no sections in a collection named "Sports" shows
        // "Sports".
        categoryText?.text = if (sections != null && sections.isNotEmpty()) sections[0].displayName else collectionName
        premiumIcon?.visibility = if (story.access == "subscription") View.VISIBLE else View.GONE
        videoIcon?.visibility = if (story.template == "video") View.VISIBLE else View.GONE
        liveContainer?.visibility = View.GONE
        bookmarkIcon?.visibility = View.GONE

        // A missing publish time becomes 0 and leaves the label empty, rather than formatting a
        // time ago for zero.
        val publishedAt = story.lastPublishedAt ?: 0L
        publishedTimeText?.text = if (publishedAt > 0) AppUtils().timeAgoShort(publishedAt, itemView.context) else ""

        val alternativeKey = story.alternative?.home?.default?.heroImage?.heroImageS3Key
        val imageKey = if (!alternativeKey.isNullOrEmpty()) alternativeKey else story.heroImageS3Key
        // The placeholder drawable is used only when both keys are null or empty.
        if (imageKey.isNullOrEmpty()) {
            heroImage?.setActualImageResource(R.drawable.placeholder)
        } else {
            // The prefix and key are joined as they are, with nothing between them; for example,
            // prefix "P" and key "k.jpg" give "Pk.jpg".
            val cdn = LocalPreferenceManager.getInstance(itemView.context).getString("SP_CDN_IMAGE_NAME")
            heroImage?.setImageURI("$cdn$imageKey")
        }

        // The listener is replaced on each bind so that it shares the story now shown, not one
        // from an earlier bind.
        shareIcon?.setOnClickListener { ShareHelper2(itemView.context, story).shareText() }
    }
}
