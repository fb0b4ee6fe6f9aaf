/*
 * Shows a list of FaqModel items. Each row gets a holder from the FAQ_VIEWHOLDER listing type, and
 * that holder's bind method receives the row's model.
 */
package app.subscribe

import android.view.ViewGroup
import app.adapters.BaseListAdapter
import viewholder.FaqItemViewHolder
import app.viewholder.ListingViewType
import com.garvefen.vikatan.subscribe.model.FaqModel

class FaqAdapter : BaseListAdapter<FaqModel,FaqItemViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqItemViewHolder {
        return ListingViewType.FAQ_VIEWHOLDER.createViewHolder(parent) as FaqItemViewHolder
    }

    override fun bindItem(holder: FaqItemViewHolder, data: FaqModel, position: Int) {
        holder.bind(data)
    }

}
