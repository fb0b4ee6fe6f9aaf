/*
 * Shows the first story element of a rasipalan child item as HTML-rendered text.
 */
package app.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import analytics.AppUtils
import app.models.RasipalanChildItem
import com.garvefen.R

class StoryTextViewHolder(v : View) : BaseViewHolder<RasipalanChildItem>(v) {

    private val storyText = v.findViewById<TextView>(R.id.child_astro_layout_tv_description)

    /**
     * Text is set only when the first element is a non-empty text element. Otherwise the view
     * keeps the text from the previous bind.
     */
    fun bind(dataModel: RasipalanChildItem) {
        val storyElements = dataModel.story.storyElements
        if(storyElements.isNotEmpty() && storyElements[0].isTypeText && !TextUtils.isEmpty(storyElements[0].text())){
            val htmlText = storyElements[0].text()
            storyText?.text = AppUtils.fromHtml(htmlText)
        }
    }
}
