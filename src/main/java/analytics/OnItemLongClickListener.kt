package analytics

import android.view.View

/**
 * Receives long taps (and, from some lists, taps) on list items: the item's id or position, the
 * view and the item's data. By default a long tap is handled as a tap, so a listener may override
 * either method; one that overrides neither ignores both.
 */
interface OnItemLongClickListener<in T> {

    fun onItemLongClick(id: Long, view: View, data: T) = onItemClick(id, view, data)

    fun onItemLongClick(position: Int, view: View, data: T) = onItemLongClick(position.toLong(), view, data)

    fun onItemClick(id: Long, view: View, data: T) {}
}
