/*
 * Shows a collection screen built on HomeFragment, titled with the collection name from the
 * arguments; it asks for an options menu but clears every item, and ignores magazine-tab
 * selection.
 */
package app.ui.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import fragments.HomeFragment
open class CollectionBaseFragment : HomeFragment() {

    private var collectionName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        setHasMore(true)
        // A missing or empty argument leaves the name empty, so the toolbar title comes out as an
        // empty string.
        if (!TextUtils.isEmpty(arguments?.getString("EXTRA_COLLECTION_NAME")))
            collectionName = arguments?.getString("EXTRA_COLLECTION_NAME")!!
    }

    override fun getTitle2(): String {
        return collectionName
    }

    override fun updateToolbarTitle() {
        // The toolbar title is set only when the fragment is added.
        if (isAdded && getTitle2() != null)
            callback?.getToolbar()?.setTitle(getTitle2())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()
    }

    override fun selectMagazineTab() {
        //Not doing anything.
    }

}
