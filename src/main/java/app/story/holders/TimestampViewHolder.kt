/*
 * Shows a live-blog card's relative time, computed from the element's card-added timestamp, and
 * toggles a vertical line according to the story template cached at construction.
 */
package app.story.holders

import analytics.AppUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.models.story.StoryElement

class TimestampViewHolder(itemView: View,private val story: Story?) : RecyclerView.ViewHolder (itemView){
    private var timestampView: TextView? = itemView.findViewById(R.id.live_blog_time_stamp_element)
    private var liveVerticalLine: RelativeLayout? = itemView.findViewById(R.id.rl_live_vertical_line)
    private var template: String? = story?.template()

    fun bindElement(element: StoryElement){
        // The layout must contain the timestamp view; cardAddedAt is converted to Long before it
        // is formatted against the current context.
        timestampView!!.text= AppUtils().timeAgo(element.cardAddedAt.toLong(),itemView.context)

        if (template.equals("live-blog")) {
            liveVerticalLine?.visibility = View.VISIBLE
        } else {
            liveVerticalLine?.visibility = View.GONE
        }

    }
}
