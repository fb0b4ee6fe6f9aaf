/*
 * Lists SubscriptionSchemesItem entries in rows built from the SINGLE_MAGAZINE_VIEWHOLDER type.
 * Each holder receives its item together with the OnItemLongClickListener given to the
 * constructor. The adapter keeps no state of its own and sets no click handlers itself.
 */
package app.subscribe

import android.view.ViewGroup
import analytics.OnItemLongClickListener
import app.adapters.BaseListAdapter
import app.viewholder.ListingViewType
import viewholder.SingleMagazineViewHolder
import com.garvefen.vikatan.subscribe.model.SubscriptionSchemesItem

class SubscriptionSchemesAdapter(private val callback: OnItemLongClickListener<SubscriptionSchemesItem>) : BaseListAdapter<SubscriptionSchemesItem, SingleMagazineViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleMagazineViewHolder {
        return ListingViewType.SINGLE_MAGAZINE_VIEWHOLDER.createViewHolder(parent) as SingleMagazineViewHolder
    }

    override fun bindItem(holder: SingleMagazineViewHolder, data: SubscriptionSchemesItem, position: Int) {
        holder.bind(data,callback)
    }
}
