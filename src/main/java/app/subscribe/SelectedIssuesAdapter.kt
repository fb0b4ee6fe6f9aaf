/*
 * Shows a list of plain strings, one row per selected issue. Each row gets a holder from the
 * SELECTED_ISSUES_VIEWHOLDER type, and the holder's bind method receives the string.
 */
package app.subscribe

import android.view.ViewGroup
import app.adapters.BaseListAdapter
import app.viewholder.ListingViewType
import viewholder.SingleIssueSelectedVIewHolder

class SelectedIssuesAdapter: BaseListAdapter<String,SingleIssueSelectedVIewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleIssueSelectedVIewHolder {
        return ListingViewType.SELECTED_ISSUES_VIEWHOLDER.createViewHolder(parent) as SingleIssueSelectedVIewHolder
    }

    override fun bindItem(holder: SingleIssueSelectedVIewHolder, data: String, position: Int) {
        holder.bind(data)
    }
}
