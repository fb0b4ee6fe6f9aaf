package homefeed

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import analytics.createHorizontalLayoutManager
import app.adapters.CollectionCardStoryAdapter
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story

/**
 * The home feed's cover stories (new_home_collection): the stories as horizontally scrolling cards
 * that snap one at a time; a card opens the story in the story pager together with the rest.
 */
class CoverStoryCollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val storyList = view.findViewById<View>(R.id.new_home_collection_recycler_view) as? RecyclerView
    private val noOpListener = View.OnClickListener { }

    init {
        storyList?.let {
            it.layoutManager = createHorizontalLayoutManager(it)
            it.isNestedScrollingEnabled = false
            LinearSnapHelper().attachToRecyclerView(it)
        }
    }

    fun bind(stories: List<Story>?, listener: View.OnClickListener, collectionListener: Any?) {
        storyList?.adapter = CollectionCardStoryAdapter(itemView.context, stories ?: ArrayList(), null, noOpListener)
    }
}
