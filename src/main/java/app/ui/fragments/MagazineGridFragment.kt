/*
 * Shows magazine tabs in a TabLayout over a ViewPager. setTabs must run before onActivityCreated,
 * because that step builds the pager adapter from the stored list and selects the stored index;
 * later calls only change the fields. Views come from onCreateView and are null when no container
 * was given, in which case the safe calls skip the wiring.
 */
package app.ui.fragments

import analytics.inflateView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.adapters.MagazinePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.garvefen.R
import com.garvefen.vikatan.ui.main.models.MagazineTabInfoModel

class MagazineGridFragment : BaseFragment() {

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null

    /**
     * Holds the caller's list itself, not a copy.
     */
    private var magazineTabs: ArrayList<MagazineTabInfoModel> = ArrayList()
    private var selectedTabIndex: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val rootView = container?.inflateView(R.layout.fragment_magazines_grid_view)
        tabLayout =
            rootView?.findViewById(R.id.fargment_magazine_grid_view_tabLayout)
        viewPager =
            rootView?.findViewById(R.id.fargment_magazine_grid_view_viewPager)
        return rootView
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)

        tabLayout?.setupWithViewPager(viewPager)
        val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
        val magazinePagerAdapter = MagazinePagerAdapter(fragmentManager)

        viewPager?.setAdapter(magazinePagerAdapter)
        // With no setTabs call, the adapter gets an empty list and index 0 is selected.
        magazinePagerAdapter.setTabInfoList(magazineTabs)
        viewPager?.setCurrentItem(selectedTabIndex)
    }

    fun setTabs(list: ArrayList<MagazineTabInfoModel>, tabindex: Int) {
        magazineTabs = list
        selectedTabIndex = tabindex
    }

    companion object {
        fun newInstance(): MagazineGridFragment = MagazineGridFragment()
    }

}
