/*
 * Shows a story summary element's text as HTML in one text view tinted with the constructor's
 * color; null or empty text clears it, so a reused holder never keeps an earlier summary.
 */
package app.story.holders

import analytics.AppUtils
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement

class SummaryViewHolder(itemView: View, color: Int) : RecyclerView.ViewHolder(itemView) {
    private var summaryView: TextView? = itemView.findViewById(R.id.story_summary_content_tv)

    init {
        summaryView?.setTextColor(color)
    }

    fun bind(element: StoryElement) {
        // Only non-empty text is shown. Otherwise the view's text is cleared.
        element.text().let { summary ->
            if (!TextUtils.isEmpty(summary)) {
                summaryView?.text = AppUtils.fromHtml(summary!!)
            } else {
                summaryView?.text = ""
            }
        }
    }
}
