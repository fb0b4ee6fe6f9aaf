/*
 * Shows a list of collection items with one view type, 1102, whose holder comes from
 * ListingViewType.HOME_MAGAZINE_INNER_COLLECTION. Each bind hands the holder the item's stories,
 * metadata, first magazine id and logo, plus the navigator, with this adapter as click listener.
 * updateItems swaps in a new list and redraws every row.
 */
package app.home.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import analytics.HomeNavigator
import app.readmore.MagazineCollectionViewHolder
import app.viewholder.ListingViewType
import com.garvefen.oxygen.models.collection.CollectionItem

class MagazineAdapter(
    collectionItemList: List<CollectionItem>?,
    private val listener: View.OnClickListener,
    private val fragmentCallbacks: HomeNavigator
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {


    override fun getItemCount(): Int {
        // A null list shows no rows.
        return itemList?.size ?: 0
    }


    override fun getItemViewType(position: Int): Int {
        // single view type: magazine inner collection
        return 1102
    }

    fun updateItems(collectionItemList: List<CollectionItem>) {
        // The argument must really be an ArrayList, or this cast throws; the list is kept as
        // given, not copied.
        itemList = collectionItemList as ArrayList<CollectionItem>
        notifyDataSetChanged()
    }

    /**
     * A null or non-ArrayList constructor argument makes this cast throw.
     */
    private var itemList: ArrayList<CollectionItem>? = collectionItemList as ArrayList<CollectionItem>
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MagazineCollectionViewHolder) {
            // Null when any level is missing or the magazine list is empty.
            val magazineId =
                itemList?.get(position)?.metadata?.entities?.collectionEntities?.magazine?.firstOrNull()?.id

            holder.bind(
                itemList?.get(position)?.storyList,
                itemList?.get(position)?.associatedMetadata,
                itemList?.get(position),
                magazineId,
                fragmentCallbacks, this,
                itemList?.get(position)?.magazinelogo
            )

        }

    }

    override fun onClick(v: View?) {
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val viewHolder = when (viewType) {
            1102 -> {
                ListingViewType.HOME_MAGAZINE_INNER_COLLECTION.createViewHolder(parent)
            }
            else -> {
                null
            }
        }
        // Only type 1102 maps to a holder; any other type leaves null and throws here.
        return viewHolder!!
    }
}
