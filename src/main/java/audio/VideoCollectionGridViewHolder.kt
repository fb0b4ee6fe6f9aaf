/*
 * bind fills the header, then either builds a CollectionAdapter3 for a new list or refreshes the
 * current adapter when the same list instance comes back. A recycled holder therefore keeps its
 * adapter across rebinds of one list.
 */
package audio

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import analytics.FragmentCallbacks
import analytics.createGridLayoutManager
import app.adapters.CollectionAdapter3
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem

/**
 * Grid of video collections (top_five_story_collection): the block's title over a three-column
 * grid of collection cards, each opening through the navigator.
 */
class VideoCollectionGridViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * as? leaves these null when the layout lacks the views, and every later use is skipped.
     */
    private val titleText = view.findViewById<View>(R.id.story_for_you_collection_header_title_tv) as? TextView
    private val grid = view.findViewById<View>(R.id.top_five_story_collection_recycler_view) as? RecyclerView
    private var adapter: CollectionAdapter3? = null
    private var boundItems: List<CollectionItem>? = null

    init {
        // Set once per holder, not per bind: three columns, with nested scrolling off.
        grid?.let {
            it.layoutManager = createGridLayoutManager(it, 3)
            it.isNestedScrollingEnabled = false
        }
    }

    fun bind(
        items: List<CollectionItem>?,
        metadata: AssociatedMetadata?,
        title: String?,
        listener: View.OnClickListener,
        navigator: FragmentCallbacks,
        context: Context,
        fragmentManager: FragmentManager
    ) {
        titleText?.text = title?.trim()
        // A null or blank title hides the header, so "  " trims to empty and is hidden.
        titleText?.visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
        val current = adapter
        // This is an identity check: a different list object, even with equal contents, gets a new
        // adapter.
        if (current == null || boundItems !== items) {
            val created = CollectionAdapter3(items, VIDEO_GRID_TYPE, navigator, metadata, title)
            adapter = created
            boundItems = items
            grid?.adapter = created
        } else {
            // Reached with null only when the earlier bind also passed null, so the adapter gets
            // an empty list.
            current.updateItems(items ?: ArrayList(), VIDEO_GRID_TYPE)
        }
    }

    companion object {
        private const val VIDEO_GRID_TYPE = 1058
    }
}
