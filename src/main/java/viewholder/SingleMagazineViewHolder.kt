package viewholder

import app.viewholder.SubscriptionViewHolder

/**
 * A magazine subscription scheme card. ListingViewType.SINGLE_MAGAZINE_VIEWHOLDER builds
 * SubscriptionViewHolder, which binds the scheme and the buy callback, so the adapter's cast needs
 * this name to be that class.
 */
typealias SingleMagazineViewHolder = SubscriptionViewHolder
