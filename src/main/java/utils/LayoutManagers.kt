/*
 * Extension helpers that build a new, non-reversed LinearLayoutManager from the RecyclerView's own
 * context.
 */
package utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.verticalLayoutManager(): LinearLayoutManager =
    LinearLayoutManager(context, RecyclerView.VERTICAL, false)

fun RecyclerView.horizontalLayoutManager(): LinearLayoutManager =
    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
