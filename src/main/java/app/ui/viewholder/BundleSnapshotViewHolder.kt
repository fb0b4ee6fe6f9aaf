/*
 * Shows one label of a bundle card by setting its title and either showing the dot with one colour
 * or hiding it with another.
 */
package app.ui.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R

class BundleSnapshotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleTv : TextView = itemView.findViewById(R.id.bundle_snapshot_item_title_tview)
    private val dot : ImageView = itemView.findViewById(R.id.bundle_snapshot_item_dot_iview)

    // Rows with the dot use the trending colour; rows without it are shown in red
    fun bind(title: String, showDot:Boolean) {
        titleTv.text = title
        if (showDot){
            titleTv.setTextColor(ContextCompat.getColor(itemView.context, R.color.trending_text_color))
            dot.visibility = View.VISIBLE
        }else{
            // INVISIBLE, unlike GONE, keeps the dot's space in the layout, so titles without a dot
            // stay aligned with titles that have one.
            dot.visibility = View.INVISIBLE
            titleTv.setTextColor(ContextCompat.getColor(itemView.context, R.color.vikatan_red_color))
        }
    }
}
