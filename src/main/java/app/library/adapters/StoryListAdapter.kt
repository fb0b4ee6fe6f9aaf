/*
 * Lists stories in the offline VIP audio layout and acts as the click listener for every row.
 * setStories and updatePlayback replace the stored MusicService and rebind all rows, so each
 * holder re-reads the current playing state. A tap on a row's main container pushes the whole
 * story list onto StoryStack and opens AudioPlayerActivity at that position. A tap on the delete
 * icon goes to StoryListener.
 */
package app.library.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import analytics.HomeNavigator
import app.stories.StoryStack
import app.viewholder.ListingViewType
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.services.audio.MusicService
import com.garvefen.vikatan.ui.main.activities.audio.AudioPlayerActivity
import com.garvefen.vikatan.ui.main.fragments.audio.MyLibraryVIPAudioStoryViewHolder

class StoryListAdapter(
    private val dataSource: HomeNavigator?,
    private val listener: StoryListener,
    private val context: Context?,
    private val hasCollectionAccess: Boolean,
    private val collectionId: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private var stories: List<Story>? = null
    private var musicService: MusicService? = null

    interface StoryListener {
        fun onDeleteClick(story: Story?, position: Int)
    }

    override fun getItemCount(): Int {
        // Zero rows until setStories supplies a non-null list.
        return stories?.size ?: 0
    }

    /**
     * Only musicService is stored; the full rebind lets each holder read playback state from it.
     */
    fun updatePlayback(isPlaying: Boolean, currentStory: Story?, collectionId: String?, musicService: MusicService?) {
        this.musicService = musicService
        notifyDataSetChanged()
    }

    fun setStories(stories: ArrayList<Story>?, musicService: MusicService?) {
        this.stories = stories
        this.musicService = musicService
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val story = stories?.get(position)
        if (holder is MyLibraryVIPAudioStoryViewHolder) {
            holder.bind(story!!, this, position, this.collectionId, musicService?.isPlaying(), musicService)
        }
    }

    override fun onClick(view: View?) {
        // Expects the clicked view's tag to hold the row position as an Int; the cast throws for a
        // null view or any other tag.
        val position = view?.tag as Int
        if (view?.id == R.id.vip_audio_offstory_cv_main_container) {
            val intent = Intent(context, AudioPlayerActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("spa_args_story_position", position)
            bundle.putString("spa_args_collection_id", this.collectionId)
            bundle.putBoolean("collection_access", true)
            // setStories only accepts an ArrayList, so this cast holds for any list it stored.
            StoryStack.getInstance().push(stories as ArrayList<Story>?)
            intent.putExtra("story_pager_activity_bundle", bundle)
            context?.startActivity(intent)
        } else if (view?.id == R.id.vip_series_story_delete_icon) {
            listener.onDeleteClick(stories?.get(position), position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ListingViewType.VIP_AUDIO_STORY_ITEM_OFFLINE.createViewHolder(parent)
    }
}
