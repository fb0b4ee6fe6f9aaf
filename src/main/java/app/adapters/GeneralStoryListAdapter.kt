/*
 * Lists stories as right-image rows and turns a tap on a row into a screen launch. bindItem hands
 * this adapter to each view holder as its click listener, so taps come back to onClick. onClick
 * defers the work through UiDispatcher and reads the row index from the tapped view's tag. Stories
 * with an outer collection id or name open AudioPlayerActivity. All others push the audio-free
 * story list onto StoryStack and open StoryPagerActivity at the story's place in that list, with
 * entityId, magazineId and collectionAccess read into its bundle.
 */
package app.adapters

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.ui.main.activities.audio.AudioPlayerActivity

import analytics.HomeNavigator

import app.state.UiDispatcher
import app.stories.StoryStack
import app.ui.viewholder.RightImageChildViewHolder
import app.viewholder.ListingViewType

open class GeneralStoryListAdapter(
    private val collectionEnabled: Boolean,
    private val listener: HomeNavigator?, private var viewHolderCallback: RightImageChildViewHolder.BookmarkListener?
) : BaseListAdapter<Story, RecyclerView.ViewHolder>(), View.OnClickListener {

    override fun onClick(view: View?) {
        UiDispatcher.instance.schedule(Runnable {
            if (view == null) {
                return@Runnable
            }
            // The tag is read as an index into items, the adapter's full list, which still
            // includes audio stories.
            val position = view.tag as Int
            when (view.id) {
                R.id.right_image_child_item_cv_main_container, R.id.right_image_child_row_iv_hero_icon_tile_container -> {
                    try{
                        val story = items[position]

                        // adding check to open the audio story here.

                        if(!story.outerCollectionId.isNullOrEmpty() || !story.outerCollectionName.isNullOrEmpty()) {

                            val intent = Intent(view.context, AudioPlayerActivity::class.java)

                            val b = Bundle()
                            b.putInt("spa_args_story_position", 0)
                            b.putString("spa_args_collection_id", story.outerCollectionId)
                            b.putString("spa_args_slug", story.slug)

                            intent.putExtra("story_pager_activity_bundle", b)
                            view.context?.startActivity(intent)

                        }else {

                            // The pager only gets the non-audio stories, so the position is looked up within them
                            val storyList = items.filter { it.outerCollectionName.isNullOrEmpty() }
                            // Example: items A (text), B (audio), C (text). Tapping C at index 2
                            // gives storyList [A, C] and storyPosition 1. Matching is by id, so
                            // the first story with that id wins.
                            val storyPosition = storyList.indexOfFirst { it.id == story.id }
                            val intent = Intent(view.context, StoryPagerActivity::class.java)
                            // Once set, collectionAccess stays true for every later tap on this
                            // adapter.
                            if (collectionEnabled) {
                                this.collectionAccess = true
                            }
                            val b = Bundle()
                            b.putInt("spa_args_story_position", storyPosition)
                            StoryStack.stack().push(ArrayList(storyList))
                            b.putInt("spa_args_magazine_id", magazineId)
                            b.putString("spa_args_entity_id", entityId)
                            b.putBoolean("spa_args_collection_access", collectionAccess)

                            intent.putExtra("story_pager_activity_bundle", b)
                            view.context.startActivity(intent)

                        }
                    }catch (e: Exception){
                        // Any exception while looking up the story or starting the activity is
                        // printed, and the tap is dropped.
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    private var entityId: String?= null
    private var magazineId: Int = 0
    private var collectionAccess: Boolean = false
    private val tag = GeneralStoryListAdapter::class.java.simpleName
    /**
     * Every row uses the same view type, whatever the story.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ListingViewType.RIGHT_IMAGE_CHILD_ITEM.createViewHolder(parent)

    override fun bindItem(holder: RecyclerView.ViewHolder, data: Story, position: Int) {
        val viewHolder = holder as RightImageChildViewHolder

        // Passing this as the click listener routes taps on the row into onClick above.
        viewHolder.configure(collectionEnabled, data, null, this, viewHolderCallback)
        viewHolder.mainContainer.setBackgroundResource(R.color.white)
    }
}
