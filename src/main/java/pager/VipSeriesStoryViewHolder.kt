/*
 * Fills a VIP series episode card from a Story and opens that episode alone in the story pager
 * when the card is tapped. bind sets the headline and hero image, each preferring the story's home
 * alternative. It also ties the card and share icon to the current story. openStory pushes a
 * one-story list onto StoryStack before starting StoryPagerActivity. The intent carries only a
 * starting position, not the story itself.
 */
package pager

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.ShareHelper2
import app.preferences.LocalPreferenceManager
import app.stories.StoryStack
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity

/**
 * One episode of a VIP series (vip_series_story_item): hero image, headline, reading time, premium
 * mark and a share button. A tap on the card opens the episode in the story pager.
 */
class VipSeriesStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val mainContainer: View? = view.findViewById(R.id.vip_series_story_cv_main_container)
    private val heroImage = view.findViewById<View>(R.id.vip_series_story_image_story_iv_hero_icon) as? SimpleDraweeView
    private val titleText = view.findViewById<View>(R.id.vip_series_story_title_tv) as? TextView
    private val readTimeText = view.findViewById<View>(R.id.vip_series_story_tv_read_time) as? TextView
    private val premiumIcon: View? = view.findViewById(R.id.left_image_story_premium_start_icon)
    private val shareIcon: View? = view.findViewById(R.id.vip_series_story_share_icon)
    private val bookmarkIcon: View? = view.findViewById(R.id.vip_series_story_bookmark_icon)

    /**
     * The card tap is set on each bind so that it opens the story of the latest bind. With no
     * container found, the whole item view takes the tap.
     */
    fun bind(story: Story) {
        (mainContainer ?: itemView).setOnClickListener { openStory(story) }

        val homeHeadline = story.alternative?.home?.default?.headline
        titleText?.text = if (!homeHeadline.isNullOrEmpty()) homeHeadline else story.headline
        // readtime is written as it is; for example, 5 gives "5 Mins Read".
        readTimeText?.text = story.readtime.toString() + " Mins Read"
        premiumIcon?.visibility = if (story.access == "subscription") View.VISIBLE else View.GONE
        bookmarkIcon?.visibility = View.GONE

        val alternativeKey = story.alternative?.home?.default?.heroImage?.heroImageS3Key
        val imageKey = if (!alternativeKey.isNullOrEmpty()) alternativeKey else story.heroImageS3Key
        // The placeholder is shown only when both the alternative key and the story's own key are
        // null or empty.
        if (imageKey.isNullOrEmpty()) {
            heroImage?.setActualImageResource(R.drawable.placeholder)
        } else {
            // The CDN prefix and key are joined with nothing between them.
            val cdn = LocalPreferenceManager.getInstance(itemView.context).getString("SP_CDN_IMAGE_NAME")
            heroImage?.setImageURI("$cdn$imageKey")
        }

        // Rebuilt on each bind so that sharing uses the story now shown.
        shareIcon?.setOnClickListener { ShareHelper2(itemView.context, story).shareText() }
    }

    private fun openStory(story: Story) {
        val context = itemView.context
        val intent = Intent(context, StoryPagerActivity::class.java)
        val extras = Bundle()
        // Position 0 points at the only story in the list pushed on the next line.
        extras.putInt("spa_args_story_position", 0)
        // Each tap pushes a new one-story entry onto the shared stack.
        StoryStack.getStack().push(arrayListOf(story))
        intent.putExtra("story_pager_activity_bundle", extras)
        context.startActivity(intent)
    }
}
