package homefeed

import android.view.View

/**
 * The episode list of ListEpisodeViewHolder inset from the screen edges, for rows that sit on a
 * full-width background.
 */
class PaddedListEpisodeViewHolder(view: View) : ListEpisodeViewHolder(view) {

    init {
        val padding = (16 * view.resources.displayMetrics.density).toInt()
        view.setPadding(padding, view.paddingTop, padding, view.paddingBottom)
    }
}
