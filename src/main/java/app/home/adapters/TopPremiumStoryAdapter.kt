/*
 * Feeds premium story rows from storyItems, which updateStories replaces along with
 * totalStoryItems before a full redraw. Rows come from ListingViewType and are bound with this
 * adapter as their click listener, so taps reach onClick and pass through UiDispatcher.schedule
 * into handleItemClick. With footerMode set, a tap only reports the story and sourceTag to
 * callbacks. Otherwise openStory starts WebStoriesActivity or StoryPagerActivity. Unlike the
 * story-for-you and top-five adapters, this one keeps no item count and passes none to its rows.
 */
package app.home.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import analytics.OnStoryClickListener
import app.readmore.TopPremiumStoryViewHolder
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

class TopPremiumStoryAdapter(
    private val metadata: AssociatedMetadata?,
    private val storyListSource: List<Story>?,
    private val storyList: List<Story>?,
    private val listner: View.OnClickListener,
    private val sectionKey: String?,
    private val footerMode: Boolean,
    private val sourceTag: String?,
    private val callbacks: OnStoryClickListener?,

    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {


    private val storyItems = ArrayList<Story>()
    private val totalStoryItems = ArrayList<Story>()


    /**
     * The view tag must hold the position as an Int. In footerMode the story is looked up in the
     * bound storyItems, and a position outside it passes a null story to callbacks.
     */
    private fun handleItemClick(v: View?, self: TopPremiumStoryAdapter) {
        if (v == null) return
        when (v.id) {
            // Only the card container id responds; taps on any other view using this listener do
            // nothing.
            R.id.top_premium_story_cv_container -> {
                if (self.footerMode) {
                    logdExt(" ==== Story For you item footer clicked ===   == " + v.tag)
                    // Only the position, the story and sourceTag vary between calls; the other
                    // arguments are the same constants every time. A null callbacks drops the tap.
                    self.callbacks?.onStoryClick(
                        v.tag as Int, 0, "", false, "", self.storyItems.getOrNull(v.tag as Int), self.sourceTag
                    )
                } else {
                    self.openStory(v.tag as Int, v.context)
                    logdExt(" ==== Vikatan For you story item  clicked ===   == " + v.tag)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return storyItems.size
    }


    /**
     * All rows share one type, so onCreateViewHolder does not branch on viewType.
     */
    override fun getItemViewType(
        position: Int
    ): Int {
        return 1096
    }

    /**
     * The template check reads the bound storyItems, and a position outside it sends the tap to the
     * pager branch. Visual stories go to WebStoriesActivity as JSON; others push storyItems onto
     * StoryStack before the pager starts.
     */
    fun openStory(position: Int, context: Context) {
        val currentStory: Story? = this.storyItems.getOrNull(position)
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

            // Example: a tap on position 3 whose story is not a visual-story pushes all of
            // storyItems and puts 3 in the bundle, an index into that pushed list.
            val intent = Intent(context, StoryPagerActivity::class.java)
            val args = Bundle()
            args.putInt("spa_args_story_position", position)
            StoryStack.getStack().push(this.storyItems)
            intent.putExtra("story_pager_activity_bundle", args)
            context.startActivity(intent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TopPremiumStoryViewHolder) {
            // Indexed directly, so binding relies on RecyclerView asking only for positions below
            // getItemCount. metadata and sectionKey must be non-null here, or the !! throws.
            val story: Story? = this.storyItems[position]
            if (story != null) {
                holder.bind(story, metadata!!, this, position, sectionKey!!)
            }
        }
    }


    override fun onClick(v: View?) {
        UiDispatcher.schedule({ handleItemClick(v, this) })
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {

        return ListingViewType.HOME_NEW_TOP_PREMIUM_STORY_ITEM.createViewHolder(parent) as TopPremiumStoryViewHolder
    }

    /**
     * Clears both lists before refilling them so no earlier stories remain, then calls
     * notifyDataSetChanged once for the whole change.
     */
    fun updateStories(totalStoryList: List<Story>, storyList: List<Story>) {
        this.storyItems.clear()
        totalStoryItems.clear()
        this.storyItems.addAll(storyList)
        this.totalStoryItems.addAll(totalStoryList)
        notifyDataSetChanged()
    }

}
