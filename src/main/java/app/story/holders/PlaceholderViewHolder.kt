package app.story.holders

import androidx.recyclerview.widget.RecyclerView

// Empty view holder.
class PlaceholderViewHolder protected constructor() : RecyclerView.ViewHolder(null) {
    /**
     * Placeholder rows have nothing to bind.
     */
    fun bind() {
        // No operation.
    }
}
