/*
 * Shows a share widget for one story in a list row and forwards the row's story and a share
 * callback to it.
 */
package app.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapters.StoryListener
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.SocialShareWidget

class SocialShareViewHolder(itemView: View, shareCallback: StoryListener?) :
    RecyclerView.ViewHolder(itemView) {
    private val socialShareWidget =
        itemView.findViewById<SocialShareWidget>(R.id.social_share_viewholder_widget)

    /**
     * Passes the story, its template, the callback and the audio flag to the widget. The last
     * argument is always true here.
     */
    fun bindStory(story: Story, isAudioEnabled: Boolean) {
        socialShareWidget.bind(story, story.template, shareCallback, isAudioEnabled, true)
    }

    private var shareCallback: StoryListener? = shareCallback

}
