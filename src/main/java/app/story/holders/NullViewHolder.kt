package app.story.holders

import androidx.recyclerview.widget.RecyclerView

/**
 * This viewholder holds nothing
 */
class NullViewHolder protected constructor() : RecyclerView.ViewHolder(null!!)
