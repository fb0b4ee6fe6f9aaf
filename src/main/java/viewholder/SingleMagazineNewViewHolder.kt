package viewholder

import app.viewholder.SingleIssueViewHolder

/**
 * A single-issue cover tile. ListingViewType.SINGLE_MAGAZINE_NEW_VIEWHOLDER builds
 * SingleIssueViewHolder, which binds the issue, its position and the click callback, so the
 * adapter's cast needs this name to be that class.
 */
typealias SingleMagazineNewViewHolder = SingleIssueViewHolder
