/*
 * Hides its item, then shows it only when the element's subtype meta names a linked story id found
 * in the story's linkedStories map. For a match it loads a hero image from a URL that imageHelper
 * builds from the linked story's S3 key at width 200, and sets a headline tinted with textColor
 * and a click handler on the card. A click schedules openStory through UiDispatcher. openStory
 * pushes a one-story list onto StoryStack, passes position 0 to a new StoryPagerFragment, asks the
 * HomeNavigator to swap it in with a left slide, and then calls onExoPlayerPause.onItemClick.
 */
package app.story.holders

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import analytics.HomeNavigator
import app.adapters.StoryAdapter2
import app.state.UiDispatcher
import app.stories.StoryStack
import app.ui.fragments.StoryDetailFragment
import app.ui.fragments.StoryPagerFragment
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.models.story.StoryElement
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

/**
 * Shows the linked story of an Also Read element.
 */
class AlsoReadViewHolder(itemView: View,
                         private val story: Story?,
                         private val listener: HomeNavigator?,
                         private val textColor: Int,
                         private val onExoPlayerPause: StoryAdapter2.ItemClickListener) : CdnImageViewHolder(itemView) {
    private val context = itemView.context!!
    private val container: CardView? = itemView.findViewById(R.id.story_also_read_main_container)
    private val headlineView: TextView? = itemView.findViewById(R.id.story_also_read_headline)
    private val heroImage: SimpleDraweeView? = itemView.findViewById(R.id.also_read_hero_image_iv)
    private val titleView: TextView? = itemView.findViewById(R.id.story_also_read_title)

    fun bind(element: StoryElement?) {
        // Hiding first keeps a recycled holder that showed an earlier link hidden when this
        // element has no id or its id is missing from the map.
        itemView.visibility = View.GONE
        val linkedStoryId = element?.subTypeMeta()?.linkedStoryId
        if (linkedStoryId != null) {
            val linkedStory = story?.linkedStories?.get(linkedStoryId)
            if (linkedStory != null) {
                itemView.visibility = View.VISIBLE
                // The width of 200 is set on imageHelper before buildUrl turns the hero key into
                // the image URL.
                imageHelper.setWidth(200).build()
                val model = ImageSourceDataModel()
                model.sourceUrl = linkedStory.heroImageS3Key
                heroImage?.setImageURI(imageHelper.buildUrl(model))
                // A null headline clears the previous headline text.
                headlineView?.text = linkedStory.headline() ?: ""
                headlineView?.setTextColor(textColor)
                // Each bind sets a new listener, so a recycled card opens the story bound now and
                // not an earlier one.
                container?.setOnClickListener {
                    onItemClick(linkedStory, it)
                }
            }
        }
    }

    private fun onItemClick(story: Story, view: View) {
        // Navigation runs later on UiDispatcher, outside the click callback itself.
        UiDispatcher.instance.schedule {
            openStory(story)
        }
    }

    private fun wrapStories(story: Story): java.util.ArrayList<Story> {
        val list = ArrayList<Story>()
        list.add(story)
        return list
    }

    private fun openStory(story: Story) {
        val storyPagerFragment: Fragment = StoryPagerFragment()
        val bundle = Bundle()
        StoryStack.getInstance().push(wrapStories(story))
        // Position 0 points the pager at the only story in the list pushed just above.
        bundle.putInt("args_story_position", 0)
        bundle.putString("args_page_from", null)
        storyPagerFragment.arguments = bundle
        // With a null listener no fragment is shown, but the player pause call below still runs.
        listener?.replaceFragment(storyPagerFragment, StoryDetailFragment::class.java.simpleName,
                "slide_left")
        onExoPlayerPause.onItemClick()
    }

}
