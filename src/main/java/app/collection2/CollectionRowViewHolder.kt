/*
 * A list row that shows a nested RecyclerView of collection items, laid out according to the row's
 * metadata id. The adapter and boundMetaDataId together decide whether a bind rebuilds the row or
 * only refreshes it. A bind with a new id replaces the layout manager and adapter. A bind with the
 * same id hands the new items to the existing adapter. Until the first bind, the inner list keeps
 * the horizontal manager set in init.
 */
package app.collection2

import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.HomeNavigator
import analytics.RecyclerScrollListener
import analytics.createGridLayoutManager
import analytics.createHorizontalLayoutManager
import app.adapters.CollectionAdapter
import app.readmore.CollectionItemListViewHolder
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.utils.widgets.logeExt

class CollectionRowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val rowView = view
    private val tagName = CollectionItemListViewHolder::class.java.simpleName
    /**
     * The getter is renamed because the default getter would be named getInnerRecyclerView, which
     * would clash with the explicit getInnerRecyclerView() further down.
     */
    @get:JvmName("innerRecyclerViewValue") val innerRecyclerView : RecyclerView = rowView.findViewById(R.id.default_collection_row_rv_inner_collection)
    private var adapter: CollectionAdapter? = null
    /**
     * Null until the first bind. It is compared with each incoming id to decide whether the
     * adapter must be rebuilt.
     */
    private var boundMetaDataId: Int? = null
    private val scrollListener = ScrollListener()

    init {
        innerRecyclerView.layoutManager = createHorizontalLayoutManager(innerRecyclerView)
    }

    fun bindCollection(list : List<CollectionItem>?,
                       associatedMetaDataId: Int,
                       scale:Double,
                       associatedMetaData: AssociatedMetadata?,
                       mFragmentCallbacks: HomeNavigator
    ) {
        // The layout manager and adapter are chosen on the first bind and whenever
        // associatedMetaDataId changes. Other binds just swap items.
        if (adapter == null || boundMetaDataId != associatedMetaDataId) {
            boundMetaDataId = associatedMetaDataId
            // Id 1110 gets a 3-column grid and 1114 a 2-column grid. Any other id gets a
            // horizontal manager.
            if(associatedMetaDataId == 1110)
            {
                innerRecyclerView.layoutManager = createGridLayoutManager(innerRecyclerView, 3)
            }
            else if(associatedMetaDataId == 1114)
            {
                innerRecyclerView.layoutManager = createGridLayoutManager(innerRecyclerView, 2)
            }
            else
            {
                innerRecyclerView.layoutManager = createHorizontalLayoutManager(innerRecyclerView)
            }
            // The cast requires list to be a non-null ArrayList; a null or different list type
            // throws here. Scale is applied only when the adapter is created.
            adapter = CollectionAdapter(list as ArrayList<CollectionItem>, associatedMetaDataId, mFragmentCallbacks, associatedMetaData).also {
                it.setScale(scale)
            }
            innerRecyclerView.adapter = adapter
            // Both calls turn off nested scrolling for the inner list, so it does not join its
            // parent's nested scrolling.
            ViewCompat.setNestedScrollingEnabled(innerRecyclerView, false)
            innerRecyclerView.isNestedScrollingEnabled = false
        } else {
            // On this path, scale, associatedMetaData and mFragmentCallbacks are not passed on, so
            // the adapter keeps the values it was created with.
            adapter?.updateItems(list as ArrayList<CollectionItem>, associatedMetaDataId)
        }
    }

    /**
     * Logs on each scroll state change and ignores scroll offsets.
     */
    class ScrollListener : RecyclerScrollListener() {

        override fun onScrollStateChanged(newState: Int) {
            logeExt("Series Collection scroll is called")
        }

        override fun onScrolled(dx: Int, dy: Int) {
        }
    }

    fun getInnerRecyclerView(): RecyclerView {
        return innerRecyclerView
    }
}
