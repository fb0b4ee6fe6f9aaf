/*
 * Lists the read-more stories of a collection in a RecyclerView, using a first-story layout at
 * position 0 and a left-image layout after it, and opens the story that is tapped. Holders are
 * bound with the story, this adapter as click listener, the position and the title. A tap reaches
 * handleClick through UiDispatcher.schedule, and handleClick takes the position from the view's
 * tag. openStory then starts WebStoriesActivity for visual stories; for the rest it pushes the
 * list onto StoryStack's stack and starts StoryPagerActivity.
 */
package app.home.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.readmore.ReadMoreStoryViewHolder
import app.readmore.ReadMoreViewHolder
import app.state.UiDispatcher
import app.viewholder.ListingViewType
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.ui.main.activities.WebStoriesActivity
import java.util.ArrayList
import app.stories.StoryStack
import com.google.gson.Gson

class ReadMoreStoryAdapter(
    private val associatedMetadata: AssociatedMetadata?,
    private val stories: List<Story>?,
    private val title: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    View.OnClickListener {

    override fun getItemCount(): Int {

        // A null list counts as zero rows. Otherwise the size is logged on every call and then
        // returned.
        stories?.let {
            logdExt("Read More Story size==== " + it.size)
            return it.size
        }
        return 0
    }

    // The first position uses the first-story layout, the rest the left-image layout
    override fun getItemViewType(position: Int): Int {
        // Position 0 maps to 1099 and position 1 onward maps to 1100, which are the two values
        // onCreateViewHolder handles.
        return if (position == 0) {
            1099
        } else {
            1100
        }
    }

    fun openStory(position: Int, context: Context) {
        // Only stories whose template equals "visual-story" go to the web story screen. They carry
        // an empty title, the story URL and the story as Gson JSON.
        if (stories?.get(position)?.template == "visual-story") {
            val currentStory = stories?.get(position)
            val intent = Intent(context, WebStoriesActivity::class.java)
            intent.putExtra(WebStoriesActivity().pageTitleKey, "")
            intent.putExtra(WebStoriesActivity().pageUrlKey, currentStory?.storyUrl)
            intent.putExtra(
                WebStoriesActivity().currentStoryKey,
                Gson().toJson(currentStory)
            )
            context.startActivity(intent)
        } else {
            val intent = Intent(context, StoryPagerActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("spa_args_story_position", position)
            // The bundle carries only the position. The list it refers to is pushed onto
            // StoryStack's stack first, so the position and the list come from the same stories.
            StoryStack.getStack().push(this.stories as ArrayList<Story>)
            intent.putExtra("story_pager_activity_bundle", bundle)
            context.startActivity(intent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ReadMoreViewHolder) {
            stories?.let {
                val story = it[position]
                // These holders take the story, this adapter as listener, the position and a
                // title, which must not be null here.
                holder.bind(story, this, position, title!!)
            }
        } else {
            if (holder is ReadMoreStoryViewHolder) {
                stories?.let {
                    val story = it[position]
                    holder.bind(story, this, position, title!!)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // The tap is not handled inside the callback itself; handleClick is passed to
        // UiDispatcher.schedule instead.
        UiDispatcher.schedule({ handleClick(v, this) })
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        when (viewType) {
            1099 -> {
                viewHolder = ListingViewType.READ_MORE_STORY_FIRST_ITEM.createViewHolder(viewGroup)
            }
            1100 -> {
                viewHolder = ListingViewType.READ_MORE_STORY__LEFT_IMAGE.createViewHolder(viewGroup)
            }
        }
        // Only 1099 and 1100 create a holder. Any other view type leaves it null, and the !!
        // throws.
        return viewHolder!!
    }

    private fun handleClick(view: View?, clickListener: ReadMoreStoryAdapter) {
        val clickedId = view?.id
        when (clickedId) {
            // Taps on a card, a title or the hero icon all open the story; any other id is
            // ignored.
            R.id.read_more_story_cv_main_container,
            R.id.read_more_first_story_cv_main_container,
            R.id.read_more_first_story_title,
            R.id.read_more_story_left_image_cv_main_container,
            R.id.read_more_story_left_image_title_tv,
            R.id.read_more_story_left_image_iv_hero_icon -> {
                // The clicked view's tag holds the adapter position
                val position = view?.tag as Int
                openStory(position, view.context)
                logdExt(" ==== Read More story Slider clicked ===   == " + view.tag)
            }
        }
    }
}
