/*
 * Feeds story rows from storyItems, which updateStories replaces together with totalStoryItems
 * before calling notifyDataSetChanged. Each row is created through ListingViewType and bound with
 * this adapter as its click listener, and every tap reaches onClick, which passes handleItemClick
 * to UiDispatcher.schedule. Taps on the row's container, tile, card, category or title views all
 * open the story. There is no footer or callback path.
 */
package app.home.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.readmore.TopFiveViewHolder
import app.state.UiDispatcher
import app.viewholder.ListingViewType
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.ui.main.activities.WebStoriesActivity
import app.stories.StoryStack
import com.google.gson.Gson

class TopFiveStoryAdapter(
    private val metadata: AssociatedMetadata?,
    private val storyListSource: List<Story>?,
    private val storyList: List<Story>?,
    private val listner: View.OnClickListener,
    private val sectionKey: String?,

    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    /**
     * Holds the size seen by the last getItemCount call, which is passed to every bound row.
     */
    private var itemCount: Int = 0


    private val storyItems = ArrayList<Story>()
    private val totalStoryItems = ArrayList<Story>()


    /**
     * The view tag must be the row position as an Int, or the cast throws. Any view id not listed
     * below is ignored.
     */
    private fun handleItemClick(v: View?, self: TopFiveStoryAdapter) {
        if (v == null) return
        when (v.id) {

            R.id.top_five_story_item_cv_container, R.id.top_five_story_item_tile_container, R.id.top_five_story_item_card_container, R.id.top_five_story_item_category_tv, R.id.top_five_story_item_title_tv -> {
                self.openStory(v.tag as Int, v.context)
            }
        }
    }

    override fun getItemCount(): Int {
        // Logs the list size every time RecyclerView asks for the count.
        logdExt("==== Top Five story item  clicked ===   == " + storyItems.size)

        itemCount = storyItems.size
        return storyItems.size
    }


    override fun getItemViewType(
        position: Int
    ): Int {
        // Every row uses this one fixed type, and viewType is not read when holders are created.
        return 1098
    }

    /**
     * The template check reads storyItems, the same list the rows are bound from. The pager
     * always receives storyItems.
     */
    fun openStory(position: Int, context: Context) {
        val currentStory: Story? = this.storyItems.getOrNull(position)
        // getOrNull turns an out-of-range position into a null story, which falls through to the
        // pager branch. Example: position 4 holding a visual-story starts WebStoriesActivity. With
        // any other template, the list is pushed and 4 goes under spa_args_story_position.
        if (currentStory?.template == "visual-story") {
            val story: Story? = storyItems.getOrNull(position)
            val intent = Intent(context, WebStoriesActivity::class.java)
            intent.putExtra(WebStoriesActivity().pageTitleKey, "")
            intent.putExtra(WebStoriesActivity().pageUrlKey, story?.storyUrl)
            intent.putExtra(
                WebStoriesActivity().currentStoryKey, Gson().toJson(story)
            )
            context.startActivity(intent)
        } else {
            val intent = Intent(context, StoryPagerActivity::class.java)
            val args = Bundle()
            args.putInt("spa_args_story_position", position)
            StoryStack.getStack().push(this.storyItems)
            intent.putExtra("story_pager_activity_bundle", args)
            context.startActivity(intent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TopFiveViewHolder) {
            // Unlike openStory, this indexes directly. metadata and sectionKey must be non-null at
            // bind time, or the !! throws.
            val story: Story? = this.storyItems[position]
            if (story != null) {
                holder.bind(story, metadata!!, this, position, sectionKey!!, itemCount)
            }
        }
    }


    override fun onClick(v: View?) {
        UiDispatcher.schedule({ handleItemClick(v, this) })
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {

        return ListingViewType.HOME_NEW_TOP_FIVE_VIKATAN_STORY_ITEM.createViewHolder(parent) as TopFiveViewHolder
    }

    /**
     * totalStoryItems is refilled first here, but both lists are replaced before the single
     * notifyDataSetChanged, so the order has no visible effect.
     */
    fun updateStories(totalStoryList: List<Story>, storyList: List<Story>) {
        this.storyItems.clear()
        totalStoryItems.clear()
        this.totalStoryItems.addAll(totalStoryList)
        this.storyItems.addAll(storyList)
        notifyDataSetChanged()
    }

}
