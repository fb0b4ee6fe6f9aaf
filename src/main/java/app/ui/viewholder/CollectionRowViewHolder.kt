/*
 * Hosts a nested RecyclerView that shows one collection's items inside an outer list row. When the
 * holder is built, the inner list gets a horizontal layout, its own view pool and snapping. The
 * first bind creates a CollectionAdapter3 and may change the layout or background based on the
 * view type. Every later bind only hands new items to that same adapter.
 */
package app.ui.viewholder

import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import analytics.HomeNavigator
import analytics.createGridLayoutManager
import analytics.createHorizontalLayoutManager
import app.adapters.CollectionAdapter3

class CollectionRowViewHolder(private var view: View) : RecyclerView.ViewHolder(view) {
    private val logTag = CollectionRowViewHolder::class.java.simpleName
    private val innerRecycler: RecyclerView = view.findViewById(R.id.default_collection_row_rv_inner_collection)
    private var adapter: CollectionAdapter3? = null
    private var ready = true
    private val bannerImage: SimpleDraweeView = view.findViewById(R.id.collection_banner_iv)
    private val bannerContainer: RelativeLayout = view.findViewById(R.id.rl_collection_banner_iv)

    /**
     * Each holder gets a fresh RecycledViewPool, so inner item views are not shared with the inner
     * lists of other rows.
     */
    init {
        innerRecycler.layoutManager = createHorizontalLayoutManager(innerRecycler)
        innerRecycler.setRecycledViewPool(RecyclerView.RecycledViewPool())
          LinearSnapHelper().attachToRecyclerView(innerRecycler)
    }

    fun bind(items: List<CollectionItem>?, viewType: Int, aspectRatio: Double, metadata: AssociatedMetadata?, mFragmentCallbacks: HomeNavigator) {
        // Layout manager, background and adapter are set only on the first bind, so a holder
        // rebound with a different viewType keeps its first setup and just passes the new type to
        // updateItems.
        if (adapter == null) {
            when (viewType) {

                1058 -> {
                    innerRecycler.layoutManager = createGridLayoutManager(innerRecycler, spanCount = 3)
                }
                1062 -> {
                    innerRecycler.setBackgroundColor(innerRecycler.context.getResources().getColor(R.color.discover_title))
                }
            }


            adapter = CollectionAdapter3(items, viewType, mFragmentCallbacks, metadata, "")
            adapter!!.setAspectRatio(aspectRatio)
            innerRecycler.adapter = adapter
            ViewCompat.setNestedScrollingEnabled(innerRecycler, false)
            innerRecycler.setNestedScrollingEnabled(false)
        } else {
            // Null items become an empty list here, while the first bind passes them to the
            // adapter unchanged.
            adapter?.updateItems(items.orEmpty(), viewType)
        }

    }

}
