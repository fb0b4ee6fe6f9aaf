package app.viewholder

/**
 * The Rasipalan list header (headline and summary). RasipalanViewType.RASIPALAN_HEADER builds
 * RasipalanHeaderViewHolder, so the adapter's cast needs this name to be that class.
 */
typealias RasipalanHeaderVHolder = RasipalanHeaderViewHolder
