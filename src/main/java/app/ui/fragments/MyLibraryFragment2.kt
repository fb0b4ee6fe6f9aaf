/*
 * Shows the user's library as tabs: a TabLayout tied to a ViewPager whose LibraryPagerAdapter
 * pages live in the child fragment manager. The tab to open comes from the optional tabposition
 * argument, and the screen view is logged. Its options menu replaces the base one with the home
 * page menu, and every selection is handled later through UiDispatcher.
 */
package app.ui.fragments

import analytics.AppUtils
import analytics.TrackingSource
import analytics.inflateView
import analytics.trackEvent
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.adapters.LibraryPagerAdapter
import app.state.UiDispatcher
import com.google.android.material.tabs.TabLayout
import com.garvefen.R
import com.garvefen.vikatan.ui.main.activities.MainActivity

class MyLibraryFragment2 : BaseFragment() {

    companion object {
        fun newInstance() =
            MyLibraryFragment2().apply {}
    }

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = container?.inflateView(R.layout.fragment_my_library_tab)

        tabLayout = view?.findViewById(R.id.fargment_mylibrary_tab_tabLayout)
        viewPager = view?.findViewById(R.id.fargment_mylibrary_tab_viewPager)

        return view
    }

    override fun getTitle2(): String? {
        return this.getString(R.string.my_library)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Linked before the adapter exists; TabLayout picks up the adapter set two lines below to
        // build its tabs.
        tabLayout?.setupWithViewPager(viewPager)
        val position = arguments?.getInt("tabposition",0)
        val adapter = LibraryPagerAdapter(childFragmentManager)
        viewPager?.adapter = adapter
        activity.trackEvent(TrackingSource.SCREEN,"[Home] ", null, "[MyLibrary]")

        val appUtils = AppUtils()
        appUtils.logSectionView(requireContext().applicationContext,"Home",
            "MyLibrary")
        position?.let {
            // ViewPager clamps the index, so tabposition 5 with three pages selects the last page.
            viewPager?.setCurrentItem(position)
        }
        AppUtils.trackScreenView(context as Activity, "MyLibrary", "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items added by the host or by other fragments, so only
        // home_page_options_menu shows.
        menu.clear()
        inflater.inflate(R.menu.home_page_options_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        UiDispatcher.instance.schedule(Runnable {
            handleMenuItemClick(item)
        })
        // The event is never consumed here; for a search tap the scheduled handleMenuItemClick
        // calls BaseFragment's handler, which schedules openSearch in a second step.
        return false
    }

    private fun handleMenuItemClick(item: MenuItem) {
        when {
            item.itemId == R.id.action_home_new -> {
                (activity as MainActivity).setupDrawer()
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

}
