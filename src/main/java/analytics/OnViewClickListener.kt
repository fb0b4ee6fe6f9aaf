package analytics

import android.view.View

/**
 * Receives a tap on the view of the list item at [position].
 */
interface OnViewClickListener {

    fun onViewClick(position: Long, view: View)

    fun onViewClick(position: Int, view: View) = onViewClick(position.toLong(), view)
}
