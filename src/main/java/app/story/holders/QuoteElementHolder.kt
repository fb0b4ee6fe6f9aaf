/*
 * Shows a quote story element as quote text and an optional attribution, both in the colour passed
 * to the constructor. A hyphen icon before the attribution is chosen once, when the holder is
 * created. bind renders both strings as HTML from the element's subTypeMeta.
 */
package app.story.holders

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement

class QuoteElementHolder(itemView: View, color: Int) : RecyclerView.ViewHolder(itemView) {
    private var contentView: TextView? = null
    private var attributionView: TextView? = null

    init {
        contentView = itemView.findViewById(R.id.quote_content_tv)
        attributionView = itemView.findViewById(R.id.quote_attribute_tv)
        contentView?.setTextColor(color)
        attributionView?.setTextColor(color)
        // The accent colour gets a black hyphen and white gets a white one; any other colour keeps
        // whatever drawable the layout defines.
        if (color == ContextCompat.getColor(itemView.context, R.color.colorAccent)) {
            attributionView?.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_hyphen_black), null, null, null)
        } else if (color == ContextCompat.getColor(itemView.context, R.color.white)) {
            attributionView?.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_hyphen_white), null, null, null)
        }
    }

    fun bind(storyElement: StoryElement) {
        val content = storyElement.subTypeMeta()?.content
        val attribution = storyElement.subTypeMeta()?.attribution

        // Content is cleared to "" when empty so a recycled row drops old text, while an empty
        // attribution hides its view entirely.
        if (!TextUtils.isEmpty(content))
            contentView?.text = AppUtils.fromHtml(content!!)
        else
            contentView?.text = ""

        if (!TextUtils.isEmpty(attribution)) {
            attributionView?.text = AppUtils.fromHtml(attribution!!)
            attributionView?.visibility = View.VISIBLE
        } else
            attributionView?.visibility = View.GONE
    }
}
