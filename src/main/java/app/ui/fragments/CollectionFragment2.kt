/*
 * HomeFragment variant that shows a named collection. onCreate reads the name from its arguments,
 * getTitle returns it, and updateToolbarTitle puts it on the callback's toolbar once the fragment
 * is added.
 */
package app.ui.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import fragments.HomeFragment
class CollectionFragment2: HomeFragment() {

    private var collectionName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        if (!TextUtils.isEmpty(arguments?.getString("EXTRA_COLLECTION_NAME"))) {
            // The !! holds because the isEmpty check above has passed; a missing or empty name
            // leaves the title as "".
            collectionName = arguments?.getString("EXTRA_COLLECTION_NAME")!!
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears whatever the superclass added, so this screen shows no menu items.
        menu.clear()
        activity?.invalidateOptionsMenu()
    }

    override fun getTitle(): String {
        return collectionName
    }

    override fun updateToolbarTitle() {
        if (!isAdded || getTitle() == null) return
        callback?.getToolbar()?.title = getTitle()
    }

    /**
     * Left empty, so section changes have no effect on this screen.
     */
    override fun onSectionChanged(slug: String, position: Int) {
    }

    override fun selectMagazineTab() {

    }
}
