/*
 * Binds a listicle or live-blog card title, with an optional count badge and a vertical line whose
 * visibility depends on the story template read once at construction.
 */
package app.story.holders

import analytics.AppUtils
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.models.story.StoryElement
import com.garvefen.oxygen.utils.widgets.logdExt

class ListicleViewHolder(itemView: View, textColor: Int,private val story: Story?) :
    RecyclerView.ViewHolder(itemView) {

    private var titleView: TextView? = itemView.findViewById(R.id.story_title_element_holder_tv_text)
    private var countView: TextView? = itemView.findViewById(R.id.listicle_card_count_tv)
    private var liveVerticalLine: RelativeLayout? = itemView.findViewById(R.id.rl_live_vertical_line)
    /**
     * This value is cached per holder, so every bind uses the template of the story passed to the
     * constructor; a null story gives a null template, and then both template checks below fail.
     */
    private var template: String? = story?.template()

    init {
        titleView?.setTextColor(textColor)
    }

    fun bindElement(listicleElement: StoryElement) {

        if (template.equals("live-blog")) {
            liveVerticalLine?.visibility = View.VISIBLE
        } else {
            liveVerticalLine?.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(listicleElement.text())) {
            titleView?.text = AppUtils.fromHtml(listicleElement.text())
        } else {
            titleView?.text = ""
        }
        logdExt("===listicleCardCount:" + listicleElement.listicleCardCount)
        // For example, a listicle with card count 3 and a bullet type other than "bullets" shows
        // "3" in the badge. A count of 0 with "bullets" shows ">>", and any other mix hides the
        // badge.
        if (template.equals("listicle") && listicleElement.listicleCardCount != 0&& story?.bulletType!= "bullets" ) {
            countView?.visibility = View.VISIBLE
            countView?.text = listicleElement.listicleCardCount.toString()
        } else if (template.equals("listicle") && listicleElement.listicleCardCount == 0&& story?.bulletType == "bullets")   {
            countView?.visibility = View.VISIBLE
            countView?.text = ">>"
        } else {
            countView?.visibility = View.GONE
        }

    }
}
