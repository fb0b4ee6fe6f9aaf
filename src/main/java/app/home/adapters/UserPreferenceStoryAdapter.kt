/*
 * Shows a user's preferred stories in a RecyclerView, with a first-item layout at position 0 and a
 * left-image layout after it. The list starts empty and is filled only by updateStories, which
 * replaces it and calls notifyDataSetChanged. getItemCount also stores the count in itemCount,
 * which is then passed to each holder as the total. A tap goes through UiDispatcher.schedule to
 * handleClick, which reads the position from the view's tag. openStory opens that entry in
 * WebStoriesActivity, or in StoryPagerActivity after pushing the list onto StoryStack's stack.
 */
package app.home.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.readmore.LeftImageStoryViewHolder
import app.readmore.UserPreferenceStoryViewHolder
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

class UserPreferenceStoryAdapter(
    private val associatedMetadata: AssociatedMetadata?,
    private val topStories: List<Story>?,
    private val allStories: List<Story>?,
    private val listner: View.OnClickListener,
    private val title: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    View.OnClickListener {

    /**
     * Refreshed on every getItemCount call and given to each bound holder as the total. It stays 0
     * until the first call.
     */
    private var itemCount: Int = 0
    /**
     * The adapter's own list, cleared and refilled by updateStories. Every lookup by position
     * reads from this list, not from the constructor's lists.
     */
    private val stories = ArrayList<Story>()
    private val extraStories = ArrayList<Story>()


    override fun getItemCount(): Int {
        itemCount = stories.size
        logdExt("Preference size ==== " + itemCount)
        return itemCount
    }

    // The first position uses the first-item layout, the rest the left-image layout
    override fun getItemViewType(position: Int): Int {
        // Position 0 gives 1090 and any later position gives 1089; onCreateViewHolder accepts only
        // these.
        return if (position == 0) {
            1090
        } else {
            1089
        }
    }

    fun openStory(position: Int, context: Context) {
        // Indexes the adapter's list directly, so the position must lie inside the list as last
        // set by updateStories.
        if (stories[position].template == "visual-story") {
            val currentStory = stories[position]
            val intent = Intent(context, WebStoriesActivity::class.java)
            intent.putExtra(WebStoriesActivity().pageTitleKey, "")
            intent.putExtra(WebStoriesActivity().pageUrlKey, currentStory.storyUrl)
            intent.putExtra(
                WebStoriesActivity().currentStoryKey,
                Gson().toJson(currentStory)
            )
            context.startActivity(intent)
        } else {
            val intent = Intent(context, StoryPagerActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("spa_args_story_position", position)
            // The adapter's own ArrayList is pushed, so the position in the bundle points into the
            // stories shown here.
            StoryStack.getStack().push(this.stories)
            intent.putExtra("story_pager_activity_bundle", bundle)
            context.startActivity(intent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserPreferenceStoryViewHolder) {
            val story = stories[position]
            // Both holder types get metadata and a title, which must not be null, plus itemCount
            // as the list size.
            holder.bind(story, associatedMetadata!!, this, position, title!!, itemCount)
        } else {
            if (holder is LeftImageStoryViewHolder) {
                val story = stories[position]
                holder.bind(story, associatedMetadata!!, this, position, title!!, itemCount)
            }
        }
    }

    override fun onClick(v: View?) {
        UiDispatcher.schedule({ handleClick(v, this) })
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        when (viewType) {
            1090 -> {
                viewHolder = ListingViewType.USER_PREFERENCE_STORY_FIRST_ITEM_VIEW_HOLDER.createViewHolder(viewGroup)
            }
            1089 -> {
                viewHolder = ListingViewType.USER_PREFERENCE_STORY_LEFT_IMAGE_VIEWHOLDER.createViewHolder(viewGroup)
            }
        }
        // Any view type besides 1090 or 1089 leaves viewHolder null, and the !! throws.
        return viewHolder!!
    }

    private fun handleClick(view: View?, clickListener: UserPreferenceStoryAdapter) {
        val clickedId = view?.id
        when (clickedId) {
            // Both first-item areas and the left-image card open the story; any other id does
            // nothing.
            R.id.user_preference_story_first_item_image_container,
            R.id.user_preference_story_first_item_cv_main_container,
            R.id.user_preference_story_first_item_iv_video,
            R.id.left_image_story_cv_main_container -> {
                // The clicked view's tag holds the adapter position
                val position = view?.tag as Int
                openStory(position, view.context)
                logdExt(" ==== Story collection  Top Slider clicked ===   == " + view.tag)
            }
        }
    }

    fun updateStories(totalStoryList: List<Story>, storyList: List<Story>) {
        // The list is cleared before storyList is added, so afterwards it holds exactly storyList
        // in its order. An empty storyList leaves no rows, and notifyDataSetChanged makes
        // RecyclerView ask for the count again and rebind.
        this.stories.clear()
        this.stories.addAll(storyList)
        notifyDataSetChanged()
    }
}
