/*
 * Both TextViews are built once per holder in init, and bind only swaps their text. A recycled
 * holder therefore keeps its views and its tap toggle.
 */
package viewholder

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import com.garvefen.vikatan.subscribe.model.FaqModel

/**
 * One question of the subscription FAQ: the question, with its answer shown or hidden by tapping
 * the question. item_faq_layout is an empty container, so the two texts are added to it here.
 */
class FaqItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val questionText: TextView
    private val answerText: TextView

    init {
        val context = view.context
        // Converts 12dp to pixels. At density 2.0 this gives 24px, and the question's bottom
        // padding is 12px.
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        questionText = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setPadding(padding, padding, padding, padding / 2)
        }
        answerText = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding(padding, 0, padding, padding)
            visibility = View.GONE
        }
        val container = view as ViewGroup
        // A lambda, so that each addView gets its own LayoutParams object instead of sharing one.
        val params = { LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
        container.addView(questionText, params())
        container.addView(answerText, params())
        // Set once here, so the toggle keeps working across rebinds without being attached again.
        questionText.setOnClickListener {
            answerText.visibility = if (answerText.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    fun bind(data: FaqModel) {
        questionText.text = data.question
        answerText.text = if (data.answer.isNullOrEmpty()) "" else AppUtils.fromHtml(data.answer)
        // Resets the answer to hidden on every bind, so an answer opened in a recycled row does
        // not show under a new question.
        answerText.visibility = View.GONE
    }
}
