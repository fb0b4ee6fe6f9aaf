/*
 * Binds one story row from a Story and its collection's AssociatedMetadata. The text and image
 * prefer the home alternative over the story's own fields. The image URL joins the CDN prefix from
 * local preferences to the S3 key, and the row background follows the metadata theme. Row taps go
 * to the listener the adapter passes, while share builds its own ShareHelper2.
 */
package viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.ShareHelper2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

/**
 * Story row of left_corner_image_new_story_item: hero image in the left corner, headline, first
 * section name, premium and video marks, and a share button. The row container carries the
 * adapter position in its tag for the shared click listener.
 */
class LeftCornerImageNewStoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val mainContainer: View? = view.findViewById(R.id.left_image_new_story_cv_main_container)
    private val heroImage = view.findViewById<View>(R.id.left_image_new_story_iv_hero_icon) as? SimpleDraweeView
    private val titleText = view.findViewById<View>(R.id.left_image_new_story_title_tv_title) as? TextView
    private val categoryText = view.findViewById<View>(R.id.left_image_new_story_category_tv) as? TextView
    private val premiumIcon: View? = view.findViewById(R.id.left_image_new_story_premium_start_icon)
    private val videoIcon: View? = view.findViewById(R.id.right_image_child_row_iv_video)
    private val shareIcon: View? = view.findViewById(R.id.left_image_new_story_share_icon)
    private val bookmarkIcon = view.findViewById<View>(R.id.left_image_new_story_bookmark_icon) as? ImageView

    fun bind(story: Story, metadata: AssociatedMetadata?, listener: View.OnClickListener) {
        // Rewritten on every bind, since a recycled holder shows a new position.
        mainContainer?.tag = adapterPosition
        mainContainer?.setOnClickListener(listener)

        val homeHeadline = story.alternative?.home?.default?.headline
        titleText?.text = if (!homeHeadline.isNullOrEmpty()) homeHeadline else story.headline
        val sections = story.sections
        // Only the first section names the category; null or empty sections leave the text blank.
        categoryText?.text = if (sections != null && sections.isNotEmpty()) sections[0].displayName else ""
        premiumIcon?.visibility = if (story.access == "subscription") View.VISIBLE else View.GONE
        // Only the template value "video" shows the video mark.
        videoIcon?.visibility = if (story.template == "video") View.VISIBLE else View.GONE
        bookmarkIcon?.visibility = View.GONE

        val alternativeKey = story.alternative?.home?.default?.heroImage?.heroImageS3Key
        val imageKey = if (!alternativeKey.isNullOrEmpty()) alternativeKey else story.heroImageS3Key
        // An empty or missing key at both levels shows the placeholder instead of loading the bare
        // CDN prefix.
        if (imageKey.isNullOrEmpty()) {
            heroImage?.setActualImageResource(R.drawable.placeholder)
        } else {
            val cdn = LocalPreferenceManager.getInstance(itemView.context).getString("SP_CDN_IMAGE_NAME")
            heroImage?.setImageURI("$cdn$imageKey")
        }

        shareIcon?.setOnClickListener { ShareHelper2(itemView.context, story).shareText() }

        // Only the theme "dark" picks colorAccent; null metadata or any other theme gets
        // vip_page_bg_color.
        val background = if (metadata?.associatedMetadataTheme == "dark") R.color.colorAccent else R.color.vip_page_bg_color
        mainContainer?.setBackgroundColor(ContextCompat.getColor(itemView.context, background))
    }
}
