package analytics

import android.view.View

/**
 * Receives a tap on a list item: its id or position, the tapped view and the item's data.
 */
interface OnItemClickListener<in T> {
    fun onItemClick(id: Long, view: View, data: T)
}
