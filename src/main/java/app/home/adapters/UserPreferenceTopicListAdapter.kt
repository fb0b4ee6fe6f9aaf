/*
 * Lists topic rows, one per CollectionItem. Each row is bound with that item's stories, metadata,
 * slug and name, plus the click listener and HomeNavigator the adapter was given. The adapter
 * works on the caller's own list object, and replaceItems swaps its contents in place.
 */
package app.home.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import analytics.HomeNavigator
import app.readmore.UserPreferenceTopicViewHolder
import app.viewholder.ListingViewType
import com.garvefen.oxygen.models.collection.CollectionItem

class UserPreferenceTopicListAdapter(
    private val collectionItems: List<CollectionItem>?,
    private val listener: View.OnClickListener,
    private val fragmentCallbacks: HomeNavigator
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The constructor argument must be non-null and actually an ArrayList, or construction throws.
     * The cast does not copy, so the adapter and the caller share one list.
     */
    private val items: ArrayList<CollectionItem> = collectionItems!! as ArrayList<CollectionItem>
    private val itemTotal: Int = items.size

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * No notify call follows, so callers must tell the adapter about the change themselves before
     * the rows redraw.
     */
    fun replaceItems(collectionItemList: ArrayList<CollectionItem>) {
        this.items.clear()
        this.items.addAll(collectionItemList)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserPreferenceTopicViewHolder) {
            val item = this.items[position]
            val collectionSlug = item.slug
            val topicName = item.name
            // false only for the last topic in the list
            val hasNextItem = position != this.items.size - 1
            // Topics with no stories are not bound; their row is hidden.
            val stories = item.storyList
            if (!stories.isNullOrEmpty()) {
                holder.itemView.visibility = View.VISIBLE
                // A recycled row may have been zeroed by the hidden branch, so its visibility and
                // height are restored before binding.
                holder.itemView.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                holder.bind(stories, item.associatedMetadata, collectionSlug, "", listener, fragmentCallbacks, topicName, hasNextItem)
            } else {
                // A hidden row still takes its height in the list, so it is given none.
                holder.itemView.visibility = View.GONE
                holder.itemView.layoutParams?.height = 0
            }
        }
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ListingViewType.USER_PREFERENCE_TOPIC_LIST_VIEW_HOLDER.createViewHolder(parent) as UserPreferenceTopicViewHolder
    }
}
