/*
 * Shows a titled block of travel stories in a horizontal list. The init block sets the layout
 * once. bindStories sets the title, hidden when null or blank, and attaches a new
 * CollectionCardStoryAdapter on every call.
 */
package listing

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.FragmentCallbacks
import analytics.createHorizontalLayoutManager
import app.adapters.CollectionCardStoryAdapter
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

/**
 * A travel stories block (top_five_story_collection): the collection's name over its stories as
 * horizontally scrolling cards; a card opens the story in the story pager together with the rest.
 */
class TravelStoryCollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleText = view.findViewById<View>(R.id.story_for_you_collection_header_title_tv) as? TextView
    private val storyList = view.findViewById<View>(R.id.top_five_story_collection_recycler_view) as? RecyclerView
    /**
     * A listener that does nothing, handed to each card adapter this holder builds.
     */
    private val noOpListener = View.OnClickListener { }

    init {
        storyList?.let {
            it.layoutManager = createHorizontalLayoutManager(it)
            it.isNestedScrollingEnabled = false
        }
    }

    fun bindStories(
        stories: List<Story>?,
        metadata: AssociatedMetadata?,
        collectionName: String?,
        collectionSlug: String,
        listener: View.OnClickListener,
        navigator: FragmentCallbacks,
        collectionListener: Any?
    ) {
        titleText?.text = collectionName?.trim()
        titleText?.visibility = if (collectionName.isNullOrBlank()) View.GONE else View.VISIBLE
        // A new adapter on each bind carries nothing over from the previous collection. A null
        // story list becomes an empty ArrayList.
        storyList?.adapter = CollectionCardStoryAdapter(itemView.context, stories ?: ArrayList(), metadata, noOpListener)
    }
}
