/*
 * Backs the library pager with four fixed tabs. Each title in tabTitles is paired with the
 * fragment that getItem builds for the same position.
 */
package app.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import app.ui.fragments.BookmarkFragment
import app.ui.fragments.MyLibraryAudioFragment
import app.ui.fragments.MyLibraryFragment
import app.ui.fragments.MyLibraryFragment3

/**
 * Viewpager adapter acts as data source for each page fragment
 */
internal class LibraryPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
    private val tabTitles = arrayListOf("Magazine", "eBook", "Audiobooks", "My Bookmarks")

    override fun getCount(): Int = tabTitles.count()
    override fun getPageTitle(position: Int): CharSequence? = tabTitles[position]
    /**
     * Each call builds a new fragment. Positions outside 0..3 fall to the else branch, whose null
     * makes !! throw, and getCount keeps requests within that range.
     */
    override fun getItem(position: Int): Fragment =
            when (position) {
                0 -> MyLibraryFragment.newInstance(false)
                1 -> MyLibraryFragment3.newInstance(true)
                2 -> MyLibraryAudioFragment.newInstance(true)
                3 -> BookmarkFragment.createWithLibraryFlag(true)
                else -> null//return null to fail
            }!!
}
