/*
 * Binds a titled horizontal slider of collection items. The first bind creates its
 * CollectionAdapter3, and later binds of a recycled holder update that same adapter. The layout
 * manager and snap helper are set once in init, so bind only changes the title and the data.
 */
package homefeed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import analytics.FragmentCallbacks
import analytics.createHorizontalLayoutManager
import app.adapters.CollectionAdapter3
import com.garvefen.R
import com.garvefen.oxygen.models.collection.CollectionItem

/**
 * A slider of episode collections (top_five_story_collection): the block's title over a
 * horizontal list that snaps to one entry at a time, each entry opening through the navigator.
 */
class EpisodeSliderInnerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleText = view.findViewById<View>(R.id.story_for_you_collection_header_title_tv) as? TextView
    private val slider = view.findViewById<View>(R.id.top_five_story_collection_recycler_view) as? RecyclerView
    /**
     * Kept across binds. Only the first bind's navigator and collectionName reach the adapter;
     * later binds pass only the items.
     */
    private var adapter: CollectionAdapter3? = null

    init {
        slider?.let {
            it.layoutManager = createHorizontalLayoutManager(it)
            it.isNestedScrollingEnabled = false
            LinearSnapHelper().attachToRecyclerView(it)
        }
    }

    fun bind(
        items: List<CollectionItem>?,
        title: String?,
        collectionName: String?,
        listener: View.OnClickListener,
        navigator: FragmentCallbacks
    ) {
        titleText?.text = title?.trim()
        // A blank or missing title hides the header instead of leaving an empty line.
        titleText?.visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
        val current = adapter
        if (current == null) {
            val created = CollectionAdapter3(items, EPISODE_TYPE, navigator, null, collectionName)
            adapter = created
            slider?.adapter = created
        } else {
            // A null list becomes empty here, while the first bind passes items as they are.
            current.updateItems(items ?: ArrayList(), EPISODE_TYPE)
        }
    }

    companion object {
        private const val EPISODE_TYPE = 1058
    }
}
