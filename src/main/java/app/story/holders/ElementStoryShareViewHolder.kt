/*
 * Binds a story to a share row by hiding the tags layout and passing the story to the share widget
 * with an empty string, the held callback, enabled set to false and audio shown.
 */
package app.story.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.FlowLayout
import com.garvefen.vikatan.utils.widgets.SocialShareWidget

import app.adapters.StoryListener

class ElementStoryShareViewHolder protected constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var tagsLayout: FlowLayout? = null
    private var shareWidget: SocialShareWidget? = null
    private var shareCallback: StoryListener? = null

    fun bind(mStory: Story) {
        tagsLayout?.visibility = View.GONE

        shareWidget?.bind(mStory, "", shareCallback, isEnabled = false, isAudioVisible = true)
    }
}
