/*
 * Shows a question-and-answer story element: question and answer text plus optional interviewer
 * and interviewee names. The constructor finds the views and applies the colour it is given to the
 * answer and the interviewee. It also picks the interviewee's hyphen icon by comparing that colour
 * with resource colours. bind fills every view from the element's subTypeMeta, so a recycled
 * holder never keeps text from an earlier element.
 */
package app.story.holders

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import analytics.DrawablePosition
import analytics.setDrawableAt
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement

class QaElementHolder(itemView: View, color: Int) : RecyclerView.ViewHolder(itemView) {
    private var questionView: TextView? = null
    private var answerView: TextView? = null
    private var interviewerView: TextView? = null
    private var intervieweeView: TextView? = null

    init {
        questionView = itemView.findViewById(R.id.story_qa_question_tv)
        answerView = itemView.findViewById(R.id.story_qa_answer_tv)
        interviewerView = itemView.findViewById(R.id.story_qa_question_attribute_tv)
        if (interviewerView != null)
            // The interviewer always gets the orange hyphen, whatever colour was passed.
            setDrawableAt(interviewerView!!, R.drawable.ic_hyphen_orange, DrawablePosition.START)
        intervieweeView = itemView.findViewById(R.id.story_qa_answer_attribute_tv)
        answerView?.setTextColor(color)
        intervieweeView?.setTextColor(color)
        // Only the accent and white colours change the interviewee icon, to black and white
        // hyphens; any other colour leaves the layout's own drawable.
        if (color == ContextCompat.getColor(itemView.context, R.color.colorAccent)) {
            intervieweeView?.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_hyphen_black), null, null, null)
        } else if (color == ContextCompat.getColor(itemView.context, R.color.white)) {
            intervieweeView?.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_hyphen_white), null, null, null)
        }
    }

    fun bind(element: StoryElement) {
        val question = element.subTypeMeta().question
        val answer = element.subTypeMeta().answer

        // Empty or null text is replaced by "", which keeps the view's space but clears what a
        // recycled row showed; HTML is rendered via AppUtils.fromHtml.
        if (!TextUtils.isEmpty(question))
            questionView?.text = AppUtils.fromHtml(question!!)
        else questionView?.text = ""

        if (!TextUtils.isEmpty(answer))
            answerView?.text = AppUtils.fromHtml(answer!!)
        else answerView?.text = ""

        val interviewer = element.subTypeMeta()?.interviewer?.name
        // Name rows are hidden when empty, so a missing interviewer or interviewee takes no space.
        if (!TextUtils.isEmpty(interviewer)) {
            interviewerView?.text = interviewer
            interviewerView?.visibility = View.VISIBLE
        } else interviewerView?.visibility = View.GONE

        val interviewee = element.subTypeMeta()?.interviewee?.name
        if (!TextUtils.isEmpty(interviewee)) {
            intervieweeView?.text = interviewee
            intervieweeView?.visibility = View.VISIBLE
        } else {
            intervieweeView?.visibility = View.GONE
        }
    }
}
