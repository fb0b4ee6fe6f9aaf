/*
 * Shows a story list: position 0 uses the top story layout, later stories whose slug starts with
 * "https" use a web view holder, and the rest use the left image layout. Each holder gets this
 * adapter as click listener. Clicks go through UiDispatcher to onViewClicked, which reads the
 * position from the view's tag and calls openStory. openStory starts WebStoriesActivity for visual
 * stories; otherwise it pushes the list onto StoryStack and starts StoryPagerActivity at that
 * position.
 */
package app.home.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.stories.StoryStack
import app.readmore.HomeTopStoryViewHolder
import app.readmore.LeftImageStoryViewHolder2
import app.state.UiDispatcher
import app.ui.viewholder.WebViewHolder
import app.viewholder.ListingViewType
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.ui.main.activities.WebStoriesActivity
import com.google.gson.Gson

class StoriesAdapter(
    private val associatedMetadata: AssociatedMetadata?,
    storyList: List<Story>?,
    private val listner: View.OnClickListener,
    private val sectionId: String?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private var storyList: ArrayList<Story>? = null


    private fun openStory(position: Int, context: Context) {
        // Any failure is caught and only printed, so the click does nothing.
        try {
            var clickedStory: Story? = null

            if (storyList != null) {
                // A position past the end of the list throws here and ends in the catch below.
                clickedStory = storyList!![position]
            }

            val spaActivityBundle = Bundle()
            val template: String? =
                if (storyList == null) null else storyList!![position]?.template

            // Visual stories skip the pager and open WebStoriesActivity with the story URL and the
            // whole story as JSON.
            if (template == "visual-story") {
                val story = storyList?.get(position)

                val intent = Intent(context, WebStoriesActivity::class.java)
                // The extra keys are read from new WebStoriesActivity instances; the page title is
                // always empty.
                intent.putExtra(WebStoriesActivity().pageTitleKey, "")
                intent.putExtra(
                    WebStoriesActivity().pageUrlKey,
                    story?.storyUrl
                )
                intent.putExtra(
                    WebStoriesActivity().currentStoryKey,
                    Gson().toJson(story)
                )
                context.startActivity(intent)

            } else {

                val intent = Intent(
                    context,
                    StoryPagerActivity::class.java
                )

                // a web item in the second slot is left out of the pager
                if (storyList?.getOrNull(1)?.slug?.startsWith("https") == true) {
                    // The copy leaves the adapter's list intact. Positions after 1 move down by
                    // one, so a tap on position 3 opens the pager at 2, while positions 0 and 1
                    // pass unchanged.
                    val pagerList = ArrayList(storyList!!)
                    pagerList.removeAt(1)
                    StoryStack.getStack().push(pagerList)
                    spaActivityBundle.putInt(
                        "spa_args_story_position",
                        if (position > 1) position - 1 else position
                    )
                } else {
                    // Without a web item in slot 1, the whole list is pushed and the position is
                    // used as is.
                    StoryStack.getStack().push(storyList)
                    spaActivityBundle.putInt(
                        "spa_args_story_position",
                        position
                    )
                }

                intent.putExtra(
                    "story_pager_activity_bundle"
                    , spaActivityBundle
                )
                context.startActivity(intent)
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun getItemCount(): Int {
        return storyList?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // 1083: first story, 1041: web item, 1084: story with left image
        if (position == 0) {
            return 1083
        } else if (storyList != null &&
            storyList!!.size > position &&
            storyList!![position] != null &&
            storyList!![position].slug != null &&
            storyList!![position].slug.isNotEmpty() &&
            storyList!![position].slug.startsWith("https")
        ) {
            return 1041
        } else {
            return 1084
        }

    }

    fun addStory(story: Story) {
        // Needs a non-null list. A story equal to one already present is not added again, but the
        // list still redraws.
        if (!storyList?.contains(story)!!) {
            // Index 1 puts the new story right after the top story; on an empty list this add
            // throws.
            storyList?.add(1, story)
        }
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HomeTopStoryViewHolder) {
            val story = storyList?.get(position)
            story?.let {
                // Binding needs a non-null associatedMetadata and sectionId; if either is null,
                // this throws.
                holder.bind(
                    it, associatedMetadata!!, this,
                    position, sectionId!!, storyList?.size as Int
                )
            }
        } else if (holder is LeftImageStoryViewHolder2) {

            val story = storyList?.get(position)
            story?.let {
                holder.bind(
                    it, associatedMetadata!!, this,
                    position, sectionId!!, storyList?.size as Int, storyList!!
                )
            }
        } else if (holder is WebViewHolder) {
            storyList?.get(position)?.let {
                (holder).loadHtml(it.slug, holder.itemView.context, null)
            }
        }
    }

    override fun onClick(v: View?) {
        // The click is handled inside UiDispatcher.dispatch rather than directly in this call.
        UiDispatcher.dispatch {
            onViewClicked(v,this)
        }
    }

    companion object {

        fun onViewClicked(v: View?,adapter: StoriesAdapter) {
            val view = v ?: return
            // Views with any other id are ignored.
            when (view.id) {
                R.id.new_home_top_story_cv_main_container,
                R.id.new_home_top_story_image_container,
                R.id.new_home_top_story_tile_container,
                R.id.new_home_left_image_story_cv_main_container,
                R.id.new_home_top_story_share_icon,
                R.id.video_horizontal_item_cv_main_container -> {
                    // The tag must hold the Int adapter position; any other value throws here,
                    // outside openStory's try.
                    val position = view.tag as Int
                    adapter.openStory(position, view.context)
                }
            }

        }

    }

    init {
        // The list must be a non-null ArrayList; it is kept, not copied, so addStory changes the
        // caller's list.
        this.storyList = storyList as ArrayList<Story>
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val viewHolder = when (viewType) {
            1083 -> {
                ListingViewType.HOME_NEW_FIRST_STORY_ITEM_VIEW_HOLDER.createViewHolder(parent)
            }
            1041 -> {
                ListingViewType.WEBVIEW_ITEM.createViewHolder(parent)
            }
            1084 -> {
                ListingViewType.HOME_NEW_STORY_LEFT_IMAGE_VIEWHOLDER.createViewHolder(parent)

            }
            else -> {
                null
            }
        }
        // Each type from getItemViewType maps to a holder; any other type gives null and throws
        // here.
        return viewHolder!!
    }
}
