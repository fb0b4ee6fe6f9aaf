/*
 * Supplies the magazine tab pager with one page per MagazineTabInfoModel in tabInfoList, each a
 * new MagazinesFragment, using the model's name as the tab title. setTabInfoList swaps in the new
 * list and refreshes the pager.
 */
package app.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.ui.fragments.MagazinesFragment
import com.garvefen.vikatan.ui.main.models.MagazineTabInfoModel

class MagazinePagerAdapter(fragmentManager: FragmentManager, private var tabPosition: Int = 0) : FragmentPagerAdapter(fragmentManager) {

    private var tabInfoList = ArrayList<MagazineTabInfoModel>()

    override fun getCount(): Int {
        return tabInfoList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabInfoList[position].name
    }

    /**
     * Every page gets the same tabPosition from the constructor, and only its TAB_INFO differs;
     * while the list is empty, the fragment is returned with no arguments.
     */
    override fun getItem(position: Int): Fragment {
        val fragment = MagazinesFragment.newInstance()
        if (tabInfoList.isNotEmpty()) {
            val bundle = Bundle().apply {
                putParcelable("TAB_INFO", tabInfoList[position])
                putInt("TAB_POS", tabPosition)
            }
            fragment.arguments = bundle
        }
        return fragment
    }

    fun setTabInfoList(list: ArrayList<MagazineTabInfoModel>) {
        tabInfoList = list
        notifyDataSetChanged()
    }
}
