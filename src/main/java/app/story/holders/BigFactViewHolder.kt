/*
 * Shows a big-fact story element as two HTML-rendered text views, content and attribution, each
 * hidden when its text is empty. The attribution color is fixed once from the constructor
 * argument.
 */
package app.story.holders

import analytics.AppUtils
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement

class BigFactViewHolder(itemView: View, textColor: Int) :
    RecyclerView.ViewHolder(itemView) {
    private var contentView: TextView?
    private var attributionView: TextView?

    init {
        contentView = itemView.findViewById(R.id.story_bigfact_element_holder_content_tv)
        attributionView = itemView.findViewById(R.id.story_bigfact_element_holder_attribution_tv)
        attributionView?.setTextColor(textColor)
    }

    fun bindElement(element: StoryElement) {

        val content = element.subTypeMeta().content
        val attribution = element.subTypeMeta().attribution
        // Visibility is set in both branches because a recycled holder may still carry the state
        // of an earlier element.
        if (!TextUtils.isEmpty(content)) {
            contentView?.visibility = View.VISIBLE
            // The non-empty check above guarantees that content is non-null here.
            contentView?.text = AppUtils.fromHtml(content!!)

        } else {
            contentView?.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(attribution)) {
            attributionView?.visibility = View.VISIBLE
            attributionView?.text = AppUtils.fromHtml(attribution!!)

        } else {
            attributionView?.visibility = View.GONE

        }
    }
}
