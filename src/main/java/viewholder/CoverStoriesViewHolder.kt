/*
 * Binds one cover card from a Story. The headline and image key prefer the story's home
 * alternative and fall back to the story's own fields. Images load from the CDN prefix kept in
 * local preferences. A tap pushes the story onto StoryStack before starting the story pager, and
 * the share button builds a new ShareHelper2 on each tap.
 */
package viewholder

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
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity

/**
 * A cover story card (cover_story_card_item): the cover image with the headline, the premium mark
 * and a share button. The card opens the story in the story pager; it also carries the adapter
 * position in its tag for the shared listener.
 */
class CoverStoriesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val mainContainer: View? = view.findViewById(R.id.row_cv_main_container)
    private val coverImage = view.findViewById<View>(R.id.coverImageView_iv) as? SimpleDraweeView
    private val contentText = view.findViewById<View>(R.id.cover_content) as? TextView
    private val premiumIcon: View? = view.findViewById(R.id.left_image_child_row_premium_start_icon)
    private val shareIcon: View? = view.findViewById(R.id.iv_cover_story_share_icon)
    private val bookmarkIcon: View? = view.findViewById(R.id.iv_cover_story_bookmark_icon)

    fun bind(story: Story, metadata: AssociatedMetadata?, listener: View.OnClickListener) {
        // Falls back to the whole row when the layout has no row_cv_main_container, so the card
        // can still be tapped.
        val clickTarget = mainContainer ?: itemView
        clickTarget.tag = adapterPosition
        clickTarget.setOnClickListener { openStory(story) }

        val homeHeadline = story.alternative?.home?.default?.headline
        // An empty alternative headline counts as missing, so "" shows story.headline.
        contentText?.text = if (!homeHeadline.isNullOrEmpty()) homeHeadline else story.headline
        // Only the access value "subscription" shows the premium mark; any other value, or null,
        // hides it.
        premiumIcon?.visibility = if (story.access == "subscription") View.VISIBLE else View.GONE
        bookmarkIcon?.visibility = View.GONE

        val alternativeKey = story.alternative?.home?.default?.heroImage?.heroImageS3Key
        val imageKey = if (!alternativeKey.isNullOrEmpty()) alternativeKey else story.heroImageS3Key
        // The URL is the CDN prefix joined directly to the key, with nothing added between them;
        // an empty key at both levels shows the placeholder.
        if (imageKey.isNullOrEmpty()) {
            coverImage?.setActualImageResource(R.drawable.placeholder)
        } else {
            val cdn = LocalPreferenceManager.getInstance(itemView.context).getString("SP_CDN_IMAGE_NAME")
            coverImage?.setImageURI("$cdn$imageKey")
        }

        shareIcon?.setOnClickListener { ShareHelper2(itemView.context, story).shareText() }
    }

    private fun openStory(story: Story) {
        val context = itemView.context
        val intent = Intent(context, StoryPagerActivity::class.java)
        val extras = Bundle()
        extras.putInt("spa_args_story_position", 0)
        // The one-story list must be on the stack before startActivity, since the extras carry
        // only position 0, which points at that story.
        StoryStack.getStack().push(arrayListOf(story))
        intent.putExtra("story_pager_activity_bundle", extras)
        context.startActivity(intent)
    }
}
