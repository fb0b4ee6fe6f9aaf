/*
 * The author list's horizontal layout is set up once in init. Each bind then shows the trimmed
 * heading and either builds a CollectionAdapter3 of AUTHOR_TYPE or refreshes the current one.
 * boundItems remembers which list object the adapter was built from.
 */
package vipholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.FragmentCallbacks
import analytics.createHorizontalLayoutManager
import app.adapters.CollectionAdapter3
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem

/**
 * The authors row of the VIP page (top_five_story_collection): the collection's name as a heading
 * over a horizontal list of author profiles, each opening through the navigator.
 */
class VipAuhorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleText = view.findViewById<View>(R.id.story_for_you_collection_header_title_tv) as? TextView
    private val innerList = view.findViewById<View>(R.id.top_five_story_collection_recycler_view) as? RecyclerView
    private var adapter: CollectionAdapter3? = null
    private var boundItems: List<CollectionItem>? = null

    init {
        innerList?.let {
            it.layoutManager = createHorizontalLayoutManager(it)
            it.isNestedScrollingEnabled = false
        }
    }

    fun bind(
        items: List<CollectionItem>?,
        metadata: AssociatedMetadata?,
        collectionName: String?,
        listener: View.OnClickListener,
        navigator: FragmentCallbacks
    ) {
        titleText?.text = collectionName?.trim()
        // A null, empty or whitespace-only name hides the heading.
        titleText?.visibility = if (collectionName.isNullOrBlank()) View.GONE else View.VISIBLE
        val current = adapter
        // Compared by identity, so a new list object, including a switch to or from null, builds a
        // new adapter. The same list object goes through updateItems instead; if both the old and
        // new lists are null, updateItems gets an empty list.
        if (current == null || boundItems !== items) {
            val created = CollectionAdapter3(items, AUTHOR_TYPE, navigator, metadata, collectionName)
            adapter = created
            boundItems = items
            innerList?.adapter = created
        } else {
            current.updateItems(items ?: ArrayList(), AUTHOR_TYPE)
        }
    }

    companion object {
        private const val AUTHOR_TYPE = 1068
    }
}
