/*
 * Shows one row of collection items in a RecyclerView nested inside this holder's view. The holder
 * starts the inner list with a horizontal layout manager, and each bind either builds a new
 * CollectionAdapter3 or reuses the one it has. A new adapter is built on the first bind and
 * whenever a different list object is passed in; otherwise the existing adapter gets the new ratio
 * and items in place. boundItems remembers the list object last given to a new adapter, and that
 * object's identity decides which path bind takes.
 */
package vipholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import analytics.FragmentCallbacks
import analytics.createGridLayoutManager
import analytics.createHorizontalLayoutManager
import app.adapters.CollectionAdapter3
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem

/**
 * A VIP row of collections (default_collection_row) shown side by side in a horizontal list, or
 * as a three-column grid for the discover grid type (1058). Each entry is drawn as viewType and
 * opens through the navigator.
 */
class VipHorizontalCollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val innerList: RecyclerView = view.findViewById(R.id.default_collection_row_rv_inner_collection)
    private var adapter: CollectionAdapter3? = null
    /**
     * Compared by reference in bind, so a new list with the same contents still counts as a
     * change.
     */
    private var boundItems: List<CollectionItem>? = null

    init {
        innerList.layoutManager = createHorizontalLayoutManager(innerList)
        // The inner list does not take part in nested scrolling with the list that holds this row.
        innerList.isNestedScrollingEnabled = false
    }

    fun bind(
        items: List<CollectionItem>?,
        viewType: Int,
        widthRatio: Double,
        metadata: AssociatedMetadata?,
        navigator: FragmentCallbacks
    ) {
        val current = adapter
        // Uses !== rather than equals: passing the same list object again, even after it was
        // changed, only updates the adapter.
        if (current == null || boundItems !== items) {
            if (viewType == DISCOVER_GRID_TYPE) {
                // The grid is set only on this rebuild path and stays in place for later binds.
                innerList.layoutManager = createGridLayoutManager(innerList, 3)
            }
            val created = CollectionAdapter3(items, viewType, navigator, metadata, "")
            created.setAspectRatio(widthRatio)
            adapter = created
            boundItems = items
            innerList.adapter = created
        } else {
            current.setAspectRatio(widthRatio)
            // A null list is swapped for an empty one, so the adapter is emptied rather than
            // handed null.
            current.updateItems(items ?: ArrayList(), viewType)
        }
    }

    companion object {
        private const val DISCOVER_GRID_TYPE = 1058
    }
}
