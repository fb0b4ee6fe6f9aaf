/*
 * Pads each list item by 10 px on the left, right and bottom, and draws the given drawable as a
 * line under visible children, reaching 20 px past the list's side padding; a null drawable leaves
 * only the padding.
 */
package app.home.adapters

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DividerItemDecoration(private val divider: Drawable?) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.right = 10
        outRect.left = 10
        if (parent.getChildAdapterPosition(view) === 0) {
            outRect.top = 0
        }

        outRect.bottom = 10
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft - 20
        val right = parent.width - parent.paddingRight + 20
        if (divider == null) {
            return
        }
        val childCount = parent.childCount
        // The last visible child gets no divider: with five children, dividers go under children 0
        // to 3.
        for (i in 0 until childCount - 1) {
            val child = parent.getChildAt(i)
            val params =
                child.layoutParams as RecyclerView.LayoutParams
            // Each divider starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
    }

}
