/*
 * Builds list and grid layout managers from a RecyclerView's context. Each plain function has an
 * extension twin that forwards to it, and the JvmName keeps the two apart for Java callers.
 */
package analytics

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Items run top to bottom; false means the list is not reversed, so the first item sits at the
 * top.
 */
fun createVerticalLayoutManager(recyclerView: RecyclerView): LinearLayoutManager =
    LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)

@JvmName("createVerticalLayoutManagerFor")
fun RecyclerView.createVerticalLayoutManager(): LinearLayoutManager = createVerticalLayoutManager(this)

fun createHorizontalLayoutManager(recyclerView: RecyclerView): LinearLayoutManager =
    LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)

@JvmName("createHorizontalLayoutManagerFor")
fun RecyclerView.createHorizontalLayoutManager(): LinearLayoutManager = createHorizontalLayoutManager(this)

/**
 * Lays out spanCount columns, with items running vertically.
 */
fun createGridLayoutManager(recyclerView: RecyclerView, spanCount: Int): GridLayoutManager =
    GridLayoutManager(recyclerView.context, spanCount)

@JvmName("createGridLayoutManagerFor")
fun RecyclerView.createGridLayoutManager(spanCount: Int): GridLayoutManager =
    createGridLayoutManager(this, spanCount)
