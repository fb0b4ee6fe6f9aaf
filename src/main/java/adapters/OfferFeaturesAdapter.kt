/*
 * Each feature string is handed as it is to the shared selected-issue view holder, whose bind
 * draws it.
 */
package adapters

import android.view.ViewGroup
import app.adapters.BaseListAdapter
import app.viewholder.ListingViewType
import app.viewholder.SelectedIssueViewHolder

/**
 * Lists the special offer's features, one line of text each.
 */
class OfferFeaturesAdapter : BaseListAdapter<String, SelectedIssueViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedIssueViewHolder {
        // The cast throws ClassCastException if this view type's factory ever returns another
        // holder class.
        return ListingViewType.SELECTED_ISSUES_VIEWHOLDER.createViewHolder(parent) as SelectedIssueViewHolder
    }

    override fun bindItem(holder: SelectedIssueViewHolder, data: String, position: Int) {
        holder.bind(data)
    }
}
