/*
 * A row holder that leaves its view unchanged, since bind does nothing.
 */
package app.story.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// Empty view holder.
class PlaceholderViewHolder protected constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind() {
        // No operation.
    }
}
