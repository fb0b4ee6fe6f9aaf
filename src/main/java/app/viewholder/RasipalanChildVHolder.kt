package app.viewholder

/**
 * The Rasipalan card body. RasipalanViewType.RASIPALAN_CHILD builds StoryTextViewHolder, which
 * binds a RasipalanChildItem, so the adapter's cast needs this name to be that class.
 */
typealias RasipalanChildVHolder = StoryTextViewHolder
