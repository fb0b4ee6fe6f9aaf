package app.story.holders

import androidx.recyclerview.widget.RecyclerView

class PlaceholderHolder protected constructor() : RecyclerView.ViewHolder(null) {
    /**
     * Does nothing. Calling it leaves the holder unchanged.
     */
    fun clear() {

    }
}
