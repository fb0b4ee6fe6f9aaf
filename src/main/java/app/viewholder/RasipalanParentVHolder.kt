package app.viewholder

/**
 * A Rasipalan card title row (title, icon and expand indicator). RasipalanViewType
 * .RASIPALAN_TITLE_PARENT builds GroupAstroViewHolder, so the adapter's cast needs this name to be
 * that class.
 */
typealias RasipalanParentVHolder = GroupAstroViewHolder
