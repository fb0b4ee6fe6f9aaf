/*
 * Adds fixed spacing around RecyclerView items in vertical or horizontal lists. The leading gap
 * (top or left) goes only on the first items, so it is not doubled between neighbours, while every
 * spaced item gets the other three sides.
 */
package app.dialogs

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val hasHeader: Boolean = false,
                            private val horizontal: Boolean = false,
                            private val left: Int = 0,
                            private val top: Int = 0,
                            private val right: Int = 0,
                            private val bottom: Int = 0) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if(!horizontal){
            if(hasHeader){
                // The header at position 0 gets no offsets; position 1, the first item after it,
                // also gets the top gap.
                if(parent.getChildAdapterPosition(view) != 0){
                    if(parent.getChildAdapterPosition(view) == 1){
                        outRect.top = top
                    }
                    outRect.left = left
                    outRect.right = right
                    outRect.bottom = bottom
                }
            } else {
                // Positions 0 and 1 both get the top gap. A view with no adapter position (-1)
                // falls through and gets only the sides and bottom.
                if(parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1){
                    outRect.top = top
                }
                outRect.left = left
                outRect.right = right
                outRect.bottom = bottom
            }
        } else {
            // Only the first item gets the left gap; later items are spaced by the right gap of
            // the item before them.
            if(parent.getChildAdapterPosition(view) == 0){
                outRect.left = left
            }
            outRect.top = top
            outRect.right = right
            outRect.bottom = bottom
        }
    }

}
