package app.viewholder

/**
 * The e-book library row. ListingViewType.EBOOK_ITEM builds MagazineListingViewHolder2 over
 * ebook_listing_item, and that holder already exposes the cover image, status text and status icon
 * the e-book adapter fills, so this name refers to the same class.
 */
typealias EBookItemViewHolder = MagazineListingViewHolder2
