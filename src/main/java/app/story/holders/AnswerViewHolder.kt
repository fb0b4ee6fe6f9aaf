/*
 * Renders a story question-and-answer element as two text views, tinted once with the color passed
 * at construction. The constructor also picks a left hyphen icon for the attribution to match that
 * color. bind then fills the HTML-formatted question text and shows or hides the interviewee
 * attribution for each element.
 */
package app.story.holders

import analytics.AppUtils
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement

class AnswerViewHolder(itemView: View, color: Int) : RecyclerView.ViewHolder(itemView) {
    private var questionView: TextView? = itemView.findViewById(
            R.id.story_answer_element_holder_tv_question)
    private var attributionView: TextView? = itemView.findViewById(
            R.id.story_question_element_holder_tv_answer_attribution)

    init {
        questionView?.setTextColor(color)
        attributionView?.setTextColor(color)
        // Only the accent and white colors get a matching hyphen icon; any other color leaves the
        // attribution's compound drawables as the layout set them.
        if (color == ContextCompat.getColor(itemView.context, R.color.colorAccent)) {
            attributionView?.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                            itemView.context, R.drawable.ic_hyphen_black), null, null, null)
        } else if (color == ContextCompat.getColor(itemView.context, R.color.white)) {
            attributionView?.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                            itemView.context, R.drawable.ic_hyphen_white), null, null, null)
        }
    }

    fun bind(element: StoryElement) {
        // Null or empty text clears the question view.
        element.text().let { questionAnswer ->
            if (!TextUtils.isEmpty(questionAnswer)) {
                questionView?.text = AppUtils.fromHtml(questionAnswer!!)
            } else {
                questionView?.text = ""
            }
        }
        val interviewee = element.subTypeMeta()?.interviewee
        // let runs even when the name is null, so a missing interviewee takes the GONE branch; the
        // old attribution text stays but is not visible.
        interviewee?.name.let { answerAttribution ->
            if (!TextUtils.isEmpty(answerAttribution)) {
                attributionView?.text = answerAttribution
                attributionView?.visibility = View.VISIBLE
            } else {
                attributionView?.visibility = View.GONE
            }
        }
    }
}
