/*
 * Feeds a RecyclerView of story rows from storyItems, which only updateStories fills.
 * updateStories replaces storyItems and totalStoryItems together and then calls
 * notifyDataSetChanged. Rows are created through ListingViewType and bound with this adapter as
 * their click listener, so every tap comes back to onClick, which hands handleItemClick to
 * UiDispatcher.schedule. Depending on footerMode, a tap either goes to callbacks or opens the
 * story through openStory, which starts WebStoriesActivity for visual stories and
 * StoryPagerActivity for any other template.
 */
package app.home.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import analytics.OnStoryClickListener
import app.readmore.StoryForYouViewHolder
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

class StoryForYouAdapter(
    private val metadata: AssociatedMetadata?,
    private val storyListSource: List<Story>?,
    private val storyList: List<Story>?,
    private val listner: View.OnClickListener,
    private val sectionKey: String?,
    private val footerMode: Boolean,
    private val sourceTag: String?,
    private val callbacks: OnStoryClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    /**
     * Holds the size returned by the most recent getItemCount call. onBindViewHolder passes it to
     * each row it binds.
     */
    private var itemCount: Int = 0


    private val storyItems = ArrayList<Story>()
    private val totalStoryItems = ArrayList<Story>()


    /**
     * The tapped view's tag must hold its row position as an Int, or the cast throws. Only the
     * main container id reacts; any other id is ignored. In footerMode the story at that position
     * goes to callbacks and nothing is opened; when callbacks is null the tap is dropped.
     */
    private fun handleItemClick(v: View?, self: StoryForYouAdapter) {
        if (v == null) return
        when (v.id) {
            R.id.story_item_for_you_cv_main_container -> {
                if (self.footerMode) {
                    logdExt(" ==== Story For you item footer clicked ===   == " + v.tag)
                    self.callbacks?.onStoryClick(
                        v.tag as Int, 0, "", false, "", self.storyItems[v.tag as Int], self.sourceTag
                    )
                } else {
                    self.openStory(v.tag as Int, v.context)
                    logdExt(" ==== Story For you item  clicked ===   == " + v.tag)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        itemCount = storyItems.size
        return storyItems.size
    }


    /**
     * Every position reports the same type, so onCreateViewHolder does not branch on viewType.
     */
    override fun getItemViewType(
        position: Int,
    ): Int {
        return 1094
    }

    /**
     * Indexes storyItems directly, so a position outside it throws. Example: a tap on row 2
     * holding a visual-story starts WebStoriesActivity with its storyUrl and its Gson JSON. Any
     * other template pushes the whole storyItems list onto StoryStack and puts 2 under
     * spa_args_story_position, an index into that same pushed list.
     */
    fun openStory(position: Int, context: Context) {
        val currentStory: Story? = this.storyItems[position]
        if (currentStory?.template == "visual-story") {
            val story: Story? = storyItems[position]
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
        if (holder is StoryForYouViewHolder) {
            val story: Story? = this.storyItems[position]
            if (story != null) {
                // metadata and sectionKey must be non-null by the time rows bind, or the !!
                // throws.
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

        return ListingViewType.HOME_NEW_STORY_FOR_YOU_ITEM.createViewHolder(parent) as StoryForYouViewHolder
    }

    /**
     * Both lists are replaced rather than merged, and the full redraw happens only after both have
     * been refilled.
     */
    fun updateStories(totalStoryList: List<Story>, storyList: List<Story>) {
        this.storyItems.clear()
        totalStoryItems.clear()
        this.storyItems.addAll(storyList)
        totalStoryItems.addAll(totalStoryList)
        notifyDataSetChanged()
    }

}
