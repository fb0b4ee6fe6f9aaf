package app.ui.fragments

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import androidx.appcompat.app.AppCompatActivity

class CollectionFragment : CollectionFragment3() {

    override fun getTitle2(): String? {
        // Collection name passed in the fragment arguments
        return arguments?.getString("EXTRA_COLLECTION_NAME")
    }

    // Override Home callbacks to be no-ops in Collection mode
    override fun onSubMenuSelected(slug: String, menuId: Int, collectionname: String) {
    }

    override fun onPositionChanged(position: Int) {
    }

    override fun onSectionChanged(
        slug: String,
        viewpagerFragmentposition: Int
    ) {
    }

    override fun selectMagazineTab() {
        // no-op
    }

    /**
     * Always 20, whatever page is actually showing.
     */
    override fun getCurrentPage() = 20

    /** Rebuilds the collection's pager (and so its items), keeping the page that is shown. */
    fun reloadSeries() = refreshPagerAdapter(super.getCurrentPage())

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Cleared after super so items added by the parent are removed.
        // The menu is not invalidated here: that would call this method again, frame after frame.
        menu.clear()
        // Throws if the host is not an AppCompatActivity or is detached.
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called, and neither the menu clearing nor the
        // up-button change happens.
        setHasOptionsMenu(true)
    }
}
