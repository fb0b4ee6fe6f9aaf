package app.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

/**
 * Page count and order follow the fragments list; a position outside it throws
 * IndexOutOfBoundsException.
 */
class FragmentsPagerAdapter(
    fm: FragmentManager,
    context: Context,
    private val fragments: ArrayList<Fragment>
) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    // Each page is known by its fragment, so a page replaced in the list shows its new fragment.
    override fun getItemId(position: Int): Long = fragments[position].hashCode().toLong()

    override fun getItemPosition(`object`: Any): Int = fragments.indexOf(`object`).takeIf { it >= 0 } ?: POSITION_NONE
}
