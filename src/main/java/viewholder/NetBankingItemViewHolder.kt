package viewholder

import app.viewholder.BankItemViewHolder

/**
 * A bank row of the net-banking list. ListingViewType.NETBANKING_ITEM_VIEWHOLDER builds
 * BankItemViewHolder, which binds exactly what the net-banking adapter passes, so the adapter's
 * cast needs this name to be that class.
 */
typealias NetBankingItemViewHolder = BankItemViewHolder
