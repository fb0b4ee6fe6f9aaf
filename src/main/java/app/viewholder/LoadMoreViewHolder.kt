/*
 * Holds the views of a row with a title, a "more" label and a nested list, all public for the
 * adapter to fill.
 */
package app.viewholder

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R

class LoadMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val mainContainer =
        itemView.findViewById<ConstraintLayout>(R.id.load_more_row_cl_main_container)
    val titleView: AppCompatTextView = itemView.findViewById(R.id.load_more_row_tv_title)
    val moreTextView: TextView = itemView.findViewById(R.id.load_more_row_tv_more_text)
    val recyclerView: RecyclerView = itemView.findViewById(R.id.magazine_group_item_view_recyclerview)

    init {
        // Sets the more icon at the label's right end once per holder, so binds never need to set
        // it again.
        moreTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_more_new, 0)
    }
}
