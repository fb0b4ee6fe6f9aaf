/*
 * Shows an interview question as HTML text and, when one is set, the interviewer's name in an
 * attribution view. Each bind overwrites or hides both views, so a recycled holder shows nothing
 * left over from an earlier element.
 */
package app.story.holders

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import analytics.AppUtils
import analytics.DrawablePosition
import analytics.setDrawableAt
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement

/**
 * Subtype of Interview
 */
class StoryQuestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val questionView: TextView? = itemView.findViewById(R.id.story_question_element_holder_tv_question)
    private val attributionView: TextView? = itemView.findViewById(R.id.story_question_element_holder_tv_question_attribution)

    init {
        // The hyphen drawable goes at the start of the attribution view once, at construction, and
        // no bind changes it.
        attributionView?.setDrawableAt(R.drawable.ic_hyphen_orange, DrawablePosition.START)
    }

    fun bind(element: StoryElement) {
        val text = element.text()
        // Empty or null text clears the question view.
        if (!TextUtils.isEmpty(text)) {
            questionView?.text = AppUtils.fromHtml(text)
        } else {
            questionView?.text = ""
        }
        // A null subtype meta, interviewer or name gives a null name, which hides the attribution.
        // A non-empty name shows it again, even if an earlier bind hid it.
        val name = element.subTypeMeta()?.interviewer?.name
        if (!TextUtils.isEmpty(name)) {
            attributionView?.text = name
            attributionView?.visibility = View.VISIBLE
        } else {
            attributionView?.visibility = View.GONE
        }
    }

}
