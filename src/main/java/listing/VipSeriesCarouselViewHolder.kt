/*
 * Shows a VIP series row: the outer collection name over a horizontal carousel that snaps to one
 * item at a time. The layout and snap helper are attached once in init. bind keeps one
 * CollectionAdapter3 for as long as it receives the same row object, and builds a new one for any
 * other row.
 */
package listing

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import analytics.FragmentCallbacks
import analytics.createHorizontalLayoutManager
import app.adapters.CollectionAdapter3
import com.garvefen.R
import com.garvefen.oxygen.models.CollectionInnerListModel

/**
 * Carousel of VIP series (top_five_story_collection): the row's collection name over a horizontal
 * list of series covers that snaps to one cover at a time; each opens through the navigator.
 */
class VipSeriesCarouselViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleText = view.findViewById<View>(R.id.story_for_you_collection_header_title_tv) as? TextView
    private val carousel = view.findViewById<View>(R.id.top_five_story_collection_recycler_view) as? RecyclerView
    private var adapter: CollectionAdapter3? = null
    private var boundRow: CollectionInnerListModel? = null

    init {
        carousel?.let {
            it.layoutManager = createHorizontalLayoutManager(it)
            it.isNestedScrollingEnabled = false
            // Attached only here, because a RecyclerView takes a single fling listener and
            // attaching a second snap helper would throw.
            LinearSnapHelper().attachToRecyclerView(it)
        }
    }

    fun bind(
        row: CollectionInnerListModel,
        listener: View.OnClickListener,
        showTitle: Boolean,
        navigator: FragmentCallbacks,
        isVideoCollection: Boolean,
        collectionListener: Any?
    ) {
        val name = row.outerCollectionName
        titleText?.text = name?.trim()
        // The title needs both showTitle and a non-blank name. For example, showTitle true with a
        // name of only spaces still hides it.
        titleText?.visibility = if (showTitle && !name.isNullOrBlank()) View.VISIBLE else View.GONE
        val current = adapter
        // Rows are compared by reference. The same row object refreshes the current adapter with
        // its items, a null list becoming empty. Any other row gets a new adapter built with that
        // row's metadata and name.
        if (current == null || boundRow !== row) {
            val created = CollectionAdapter3(row.collectionItemList, SERIES_TYPE, navigator, row.associatedMetadata, name)
            adapter = created
            boundRow = row
            carousel?.adapter = created
        } else {
            current.updateItems(row.collectionItemList ?: ArrayList(), SERIES_TYPE)
        }
    }

    companion object {
        private const val SERIES_TYPE = 1058
    }
}
