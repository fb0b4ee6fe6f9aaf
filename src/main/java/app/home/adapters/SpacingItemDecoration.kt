/*
 * Gives every list item 10 px of space above and below; both branches of the position check set
 * the same top, so the first item gets no special spacing.
 */
package app.home.adapters

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)


        if (parent.getChildAdapterPosition(view) === 0) {
            outRect.top = 10
        } else {
            outRect.top = 10
        }

        outRect.bottom = 10
    }

}
