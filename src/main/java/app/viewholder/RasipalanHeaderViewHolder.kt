/*
 * Holds the headline and summary text views of a rasipalan header row, both asserted present when
 * the holder is built.
 */
package app.viewholder

import android.view.View
import android.widget.TextView
import app.models.RasipalanChildItem
import com.garvefen.R

class RasipalanHeaderViewHolder(v : View) : BaseViewHolder<RasipalanChildItem>(v) {
    val headline = v.findViewById<TextView>(R.id.rasipalan_header_layout_tv_story_headline)!!
    val summary  = v.findViewById<TextView>(R.id.rasipalan_header_layout_tv_summary_text)!!
}
