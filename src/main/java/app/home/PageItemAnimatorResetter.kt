package app.home

import androidx.recyclerview.widget.DefaultItemAnimator
import fragments.HomeFragment

/**
 * Restores a default item animator, then reloads menu items with the music service.
 */
private class PageItemAnimatorResetter(
    private val home: HomeFragment
) : (HomeFragment) -> Unit {
    override fun invoke(p1: HomeFragment) { refreshItems(p1) }
    /**
     * Works on the captured home rather than the argument; the animator is reset before rebinding.
     */
    fun refreshItems(it: HomeFragment) {
        home.recyclerView.itemAnimator = DefaultItemAnimator()
        home.homeAdapter?.setCollectionListWithMusic(
            home.menuItems,
            home.musicService
        )
    }
}
