/*
 * Fills each inflated row with a collection's name and forwards taps to the optional listener. The
 * list passed in is read for every count and bind.
 */
package app.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.inflateView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.CollectionItem

/**
 * Lists collections by name (collection_name_row). A tap reports the collection's slug, name and
 * position to the listener, which opens it.
 */
class CollectionListAdapter(
    private val collections: List<CollectionItem>,
    private val listener: CollectionItemListener?
) : RecyclerView.Adapter<CollectionListAdapter.CollectionNameViewHolder>() {

    interface CollectionItemListener {
        fun onItemSelected(slug: String, collectionName: String, position: Int)
    }

    override fun getItemCount(): Int {
        return collections.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionNameViewHolder {
        return CollectionNameViewHolder(inflateView(parent, R.layout.collection_name_row))
    }

    override fun onBindViewHolder(holder: CollectionNameViewHolder, position: Int) {
        val collection = collections[position]
        holder.nameText?.text = collection.name
        // The click listener is set again on each bind, so a recycled row reports the collection
        // it now shows. A null slug or name is sent as "".
        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time; it is -1 (NO_POSITION) if the row was removed
            // after binding.
            listener?.onItemSelected(collection.slug ?: "", collection.name ?: "", holder.adapterPosition)
        }
    }

    class CollectionNameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This is null when the view is missing or is not a TextView; binding then leaves the text
         * unset.
         */
        val nameText = view.findViewById<View>(R.id.collection_name_row_tv_collection_name) as? TextView
    }
}
