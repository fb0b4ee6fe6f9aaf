package app.story.holders

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.models.story.StoryElement

/**
 * A story's JS embed element shown as text (story_js_embed_view_holder): the decoded embed markup
 * rendered as HTML with its links tappable, or the element's own text when it has no embed. An
 * element with neither is hidden.
 */
class JsEmbedViewHolder(itemView: View, story: Story?) : RecyclerView.ViewHolder(itemView) {
    private val contentView = itemView.findViewById<View>(R.id.story_blurb_content_tv) as? TextView

    init {
        contentView?.movementMethod = LinkMovementMethod.getInstance()
    }

    fun bind(element: StoryElement) {
        val embed = element.decodedJsEmbed()
        val html = if (!embed.isNullOrEmpty()) embed else element.text()
        if (html.isNullOrEmpty()) {
            contentView?.visibility = View.GONE
        } else {
            contentView?.visibility = View.VISIBLE
            contentView?.text = AppUtils.fromHtml(html)
        }
    }
}
