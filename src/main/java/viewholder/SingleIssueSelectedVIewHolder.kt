package viewholder

import app.viewholder.SelectedIssueViewHolder

/**
 * One selected issue line. ListingViewType.SELECTED_ISSUES_VIEWHOLDER builds
 * SelectedIssueViewHolder, so the adapter's cast needs this name to be that class.
 */
typealias SingleIssueSelectedVIewHolder = SelectedIssueViewHolder
