/*
 * Fills a collection explorer card from a Story each time bind runs. The headline and cover image
 * prefer the story's home alternative over the story's own values. The cover URL is the CDN prefix
 * from preferences followed by the S3 key, with the placeholder drawable when neither key is set.
 * Only the main container takes the shared listener. The share icon gets its own handler tied to
 * the story of the latest bind.
 */
package listing

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.ShareHelper2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

/**
 * Story card of a collection explorer (collection_explorer_story_layout): cover image, headline,
 * section, story type, premium and video marks and a share button. The card carries the adapter
 * position in its tag for the shared click listener.
 */
class ExplorerStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val mainContainer: View? = view.findViewById(R.id.collection_explorer_main_container)
    private val coverImage = view.findViewById<View>(R.id.collection_explorer_cover_image) as? SimpleDraweeView
    private val titleText = view.findViewById<View>(R.id.collection_explorer_title_tv) as? TextView
    private val categoryText = view.findViewById<View>(R.id.collection_explorer_category_tv) as? TextView
    private val articleTypeText = view.findViewById<View>(R.id.collection_explorer_article_type) as? TextView
    private val premiumIcon: View? = view.findViewById(R.id.left_image_new_story_premium_start_icon)
    private val videoIcon: View? = view.findViewById(R.id.right_image_child_row_iv_video)
    private val shareIcon: View? = view.findViewById(R.id.collection_explorer_share_icon)
    private val bookmarkIcon: View? = view.findViewById(R.id.collection_explorer_bookmark_icon)

    fun bind(story: Story, metadata: AssociatedMetadata?, listener: View.OnClickListener) {
        // The position is stored anew on each bind because a recycled card changes position.
        mainContainer?.tag = adapterPosition
        mainContainer?.setOnClickListener(listener)

        val homeHeadline = story.alternative?.home?.default?.headline
        titleText?.text = if (!homeHeadline.isNullOrEmpty()) homeHeadline else story.headline
        val sections = story.sections
        // With null or empty sections the label is set to empty text, so a recycled card does not
        // keep an earlier story's section.
        categoryText?.text = if (sections != null && sections.isNotEmpty()) sections[0].displayName else ""
        // The raw template value is shown as the type label. For example, "video" appears here and
        // also turns on the video mark below.
        articleTypeText?.text = story.template
        premiumIcon?.visibility = if (story.access == "subscription") View.VISIBLE else View.GONE
        videoIcon?.visibility = if (story.template == "video") View.VISIBLE else View.GONE
        bookmarkIcon?.visibility = View.GONE

        val alternativeKey = story.alternative?.home?.default?.heroImage?.heroImageS3Key
        val imageKey = if (!alternativeKey.isNullOrEmpty()) alternativeKey else story.heroImageS3Key
        // The key falls back the same way as the headline: the home alternative if non-empty,
        // otherwise the story's own key.
        if (imageKey.isNullOrEmpty()) {
            coverImage?.setActualImageResource(R.drawable.placeholder)
        } else {
            val cdn = LocalPreferenceManager.getInstance(itemView.context).getString("SP_CDN_IMAGE_NAME")
            coverImage?.setImageURI("$cdn$imageKey")
        }

        // The handler is rebuilt on each bind so that it shares the current story.
        shareIcon?.setOnClickListener { ShareHelper2(itemView.context, story).shareText() }
    }
}
