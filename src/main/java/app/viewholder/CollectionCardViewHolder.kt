/*
 * Binds a collection card by putting its stories in a nested vertical RecyclerView driven by a
 * fresh CollectionCardStoryAdapter. The caller's click listener goes both to that adapter and to
 * the read-more row, whose tag holds this holder's adapter position so the listener can tell which
 * card was tapped.
 */
package app.viewholder

import analytics.createVerticalLayoutManager
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CollectionCardStoryAdapter
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

class CollectionCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val storiesRecycler: RecyclerView = itemView.findViewById(R.id.collection_card_story_rv)
    private val readMoreLayout: LinearLayout = itemView.findViewById(R.id.collection_card_read_more_layout)

    fun bindStories(
         storyList: List<Story>?,
         metadata: AssociatedMetadata?,
         collectionName: String?,
         listner: View.OnClickListener
    ) {

        // A new adapter is made on every bind, so a recycled holder never keeps the previous
        // card's stories.
        val adapter = CollectionCardStoryAdapter(itemView.context, storyList, metadata, listner)
        storiesRecycler.layoutManager = createVerticalLayoutManager(storiesRecycler)
        storiesRecycler.adapter = adapter
        adapter.notifyDataSetChanged()
        readMoreLayout.setOnClickListener(listner)
        // adapterPosition is read at bind time, so the tag can go stale if items move without a
        // rebind.
        readMoreLayout.tag = adapterPosition

    }

}
