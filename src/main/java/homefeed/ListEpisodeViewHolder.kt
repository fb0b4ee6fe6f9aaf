/*
 * Binds a series block: a header from the collection name, an optional HTML summary, and a
 * vertical list of episode cards. Each bind sets a new CollectionCardStoryAdapter on that list.
 * The vertical layout manager is set once in init with nested scrolling disabled. The class is
 * open, so subclasses can reuse this binding.
 */
package homefeed

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import analytics.FragmentCallbacks
import analytics.createVerticalLayoutManager
import app.adapters.CollectionCardStoryAdapter
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.story.Story

/**
 * Episode list of a series (top_five_story_collection): the series name, its summary and its
 * episodes one under another as story cards; a card opens the episode in the story pager together
 * with the other episodes.
 */
open class ListEpisodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleText = view.findViewById<View>(R.id.story_for_you_collection_header_title_tv) as? TextView
    private val summaryText = view.findViewById<View>(R.id.myTV) as? TextView
    private val episodeList = view.findViewById<View>(R.id.top_five_story_collection_recycler_view) as? RecyclerView
    /**
     * The cards are given this listener, which does nothing.
     */
    private val noOpListener = View.OnClickListener { }

    init {
        episodeList?.let {
            it.layoutManager = createVerticalLayoutManager(it)
            it.isNestedScrollingEnabled = false
        }
    }

    fun bind(
        collectionItem: CollectionItem?,
        stories: List<Story>?,
        metadata: AssociatedMetadata?,
        collectionSlug: String?,
        collectionName: String?,
        listener: View.OnClickListener,
        navigator: FragmentCallbacks,
        isVideoCollection: Boolean,
        screenName: String,
        sectionName: String?,
        summary: String?,
        allStories: List<Story>?,
        context: Context?
    ) {
        // collectionName wins over the item's own name; a blank or missing result hides the
        // header.
        val title = collectionName ?: collectionItem?.name
        titleText?.text = title?.trim()
        titleText?.visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
        if (summary.isNullOrEmpty()) {
            summaryText?.visibility = View.GONE
        } else {
            summaryText?.visibility = View.VISIBLE
            // The summary is rendered as HTML, so tags in it format the text instead of appearing
            // as text.
            summaryText?.text = AppUtils.fromHtml(summary)
        }
        // Uses stories when it is non-null, otherwise allStories, otherwise an empty list, so the
        // adapter always gets a list.
        val episodes = stories ?: allStories ?: ArrayList()
        // A fresh adapter is set on every bind, and the holder's own view context is used when
        // none is passed.
        episodeList?.adapter = CollectionCardStoryAdapter(context ?: itemView.context, episodes, metadata, noOpListener)
    }
}
