/*
 * Empty view holder whose clear does nothing.
 */
package app.story.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderHolder protected constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun clear() {

    }
}
