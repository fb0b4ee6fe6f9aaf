/*
 * Lists SingleIssue items in rows built from the SINGLE_MAGAZINE_NEW_VIEWHOLDER type. Each row's
 * holder gets the item, its position and the OnViewClickListener passed to the constructor, so the
 * adapter itself handles no clicks.
 */
package app.subscribe

import android.view.ViewGroup
import analytics.OnViewClickListener
import app.adapters.BaseListAdapter
import app.viewholder.ListingViewType
import viewholder.SingleMagazineNewViewHolder
import com.garvefen.vikatan.subscribe.model.SingleIssue

class SingleIssueAdapter(private val callback: OnViewClickListener) : BaseListAdapter<SingleIssue,SingleMagazineNewViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleMagazineNewViewHolder {
        return ListingViewType.SINGLE_MAGAZINE_NEW_VIEWHOLDER.createViewHolder(parent) as SingleMagazineNewViewHolder
    }

    override fun bindItem(holder: SingleMagazineNewViewHolder, data: SingleIssue, position: Int) {
        holder.bind(data,position,callback)
    }


}
