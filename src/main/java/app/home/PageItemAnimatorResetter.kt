/*
 * Callback that, given a home fragment, swaps a fresh default item animator onto the captured
 * recycler view and rebinds the captured menu items and music service to the adapter. It can be
 * handed wherever a function from HomeFragment to Unit is expected.
 */
package app.home

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CollectionAdapter2
import com.garvefen.oxygen.models.CollectionInnerListModel
import com.garvefen.vikatan.services.audio.MusicService
import fragments.HomeFragment

private class PageItemAnimatorResetter(
    private val recyclerView: RecyclerView,
    private val homeAdapter: CollectionAdapter2?,
    private val menuItems: ArrayList<CollectionInnerListModel>,
    private val musicService: MusicService?
) : (HomeFragment) -> Unit {
    override fun invoke(fragment: HomeFragment) { refreshItems(fragment) }
    /**
     * Works on the captured values rather than the argument; the animator is reset before rebinding.
     */
    fun refreshItems(it: HomeFragment) {
        recyclerView.itemAnimator = DefaultItemAnimator()
        // With a null adapter only the animator changes and nothing is rebound.
        homeAdapter?.setCollectionListWithMusic(
            menuItems,
            musicService
        )
    }
}
