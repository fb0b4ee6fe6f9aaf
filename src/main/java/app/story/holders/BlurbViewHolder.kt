/*
 * Shows a story blurb element as one text view tinted with the color given at construction; bind
 * renders the element's meta content as HTML each time the holder is reused.
 */
package app.story.holders

import analytics.AppUtils
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement

class BlurbViewHolder(itemView: View, color: Int) : RecyclerView.ViewHolder(itemView) {
    private var contentView: TextView? = itemView.findViewById(R.id.story_blurb_content_tv)

    init {
        contentView?.setTextColor(color)
    }

    fun bind(element: StoryElement) {
        // Only non-empty content is shown. Otherwise the view's text is cleared.
        element.subTypeMeta()?.content.let { content ->
            if (!TextUtils.isEmpty(content)) {
                contentView?.text = AppUtils.fromHtml(content!!)
            } else {
                contentView?.text = ""
            }
        }
    }
}
