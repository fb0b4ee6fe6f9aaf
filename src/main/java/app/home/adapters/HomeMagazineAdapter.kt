/*
 * Shows a magazine collection's stories in a RecyclerView, with a larger layout for the first row
 * and a left-image layout for every later row, and opens the story that is tapped. Each holder is
 * bound with the story, the metadata, this adapter as click listener, its position, the title and
 * the list size. A tap is passed to UiDispatcher.schedule, which runs handleClick; handleClick
 * reads the position from the view's tag and calls openStory. openStory sends visual stories to
 * WebStoriesActivity and every other story to StoryPagerActivity, after pushing the whole list
 * onto StoryStack's stack.
 */
package app.home.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.readmore.MagazineStoryViewHolder
import app.readmore.StoryLeftImageViewHolder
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

internal class HomeMagazineAdapter(
    private val associatedMetadata: AssociatedMetadata?,
    private val stories: List<Story>?,
    private val listner: View.OnClickListener,
    private val title: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    View.OnClickListener {

    /**
     * This is the same list object as stories, typed as an ArrayList. getItemCount counts this
     * one, while binding and opening index stories, so both always see the same rows.
     */
    private var storyArrayList: ArrayList<Story>? = stories!! as ArrayList<Story>

    override fun getItemCount(): Int {
        return storyArrayList?.size ?: 0
    }

    // The first position uses the larger first-item layout, the rest the left-image layout
    override fun getItemViewType(position: Int): Int {
        // Position 0 gives 1104 and position 3 gives 1103; onCreateViewHolder matches exactly
        // these two values.
        return if (position == 0) {
            1104
        } else {
            1103
        }
    }

    fun openStory(position: Int, context: Context) {
        // Only a template equal to "visual-story" opens the web story screen. That screen gets an
        // empty title, the story URL and the story serialised to JSON with Gson.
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
            // Only the position goes into the bundle. The list it points into is pushed onto
            // StoryStack's stack first, so position 2 means the third story of this adapter's
            // list.
            StoryStack.getStack().push(this.stories as ArrayList<Story>)
            intent.putExtra("story_pager_activity_bundle", bundle)
            context.startActivity(intent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MagazineStoryViewHolder) {
            stories?.let {
                val story = it[position]
                // Both holder types need metadata and a title, and neither may be null at this
                // point.
                holder.bind(story, associatedMetadata!!, this, position, title!!, it.size)
            }
        } else {
            if (holder is StoryLeftImageViewHolder) {
                stories?.let {
                    val story = it[position]
                    holder.bind(story, associatedMetadata!!, this, position, title!!, it.size)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        UiDispatcher.schedule({ handleClick(v, this) })
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        when (viewType) {
            1104 -> {
                viewHolder = ListingViewType.HOME_MAGAZINE_INNER_STORY_FIRST_ITEM.createViewHolder(viewGroup)
            }
            1103 -> {
                viewHolder = ListingViewType.HOME_MAGAZINE_INNER_STORY_LEFT_ITEM.createViewHolder(viewGroup)
            }
        }
        // Any view type other than 1104 or 1103 leaves viewHolder null, and the !! then throws.
        return viewHolder!!
    }

    private fun handleClick(view: View?, clickListener: HomeMagazineAdapter) {
        val clickedId = view?.id
        when (clickedId) {
            // Only these ids open a story. A tap on any other view, or on a null view, matches
            // nothing and is ignored.
            R.id.magazine_inner_story_first_item_image_container,
            R.id.magazine_inner_story_first_item_cv_main_container,
            R.id.magazine_inner_story_first_item_iv_video,
            R.id.magazine_inner_story_left_image_story_cv_main_container,
            R.id.magazine_inner_story_left_image_cv_main_container -> {
                // The clicked view's tag holds the adapter position
                val position = view?.tag as Int
                openStory(position, view.context)
                logdExt(" ==== Home Magazine is  clicked ===   == " + view.tag)
            }
        }
    }
}
