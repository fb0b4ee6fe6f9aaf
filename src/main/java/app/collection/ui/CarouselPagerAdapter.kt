/*
 * Supplies one CollectionSliderFragment per collection item to the carousel ViewPager and rescales
 * the visible pages while the user swipes. getItem gives each new fragment a starting scale: 0.55
 * for the page the pager shows now and 0.4 for any other. onPageScrolled then finds the live pages
 * through the fragment manager by page tag and interpolates their scale. Both steps read the
 * holder's viewPager, so it must be set before the adapter is used.
 */
package app.collection.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import analytics.HomeNavigator

import com.garvefen.R
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.ui.main.viewholders.audio.CarouselLinearLayout

class CarouselPagerAdapter(
    private var viewHolder: CarouselViewHolder,
    private val fragmentManager: FragmentManager,
    private var mcontext: Context,
    private var placeItems: List<CollectionItem>?,
    private var widgetItemListener: HomeNavigator?
) : FragmentPagerAdapter(fragmentManager),
    ViewPager.OnPageChangeListener {

    private var focusPosition = 10
    private var currentScale: Float = 0.toFloat()
    /**
     * Shared across getItem calls: if the lookup throws, the new fragment gets the item from the
     * previous call, or null on the first.
     */
    private var  currentItem: CollectionItem? = null



    @SuppressLint("UseRequireInsteadOfGet")
    private fun findCarouselLayout(position: Int): CarouselLinearLayout? {
        var carouselLinearLayout: CarouselLinearLayout? = null
        val fragment =
            fragmentManager.findFragmentByTag(getPageTag(position))

        if (fragment != null && fragment.view != null) {
            // Pages whose fragment or view does not exist yet return null, so callers must handle
            // a missing layout.
            carouselLinearLayout = fragment.view!!.findViewById<View>(R.id.root_container) as CarouselLinearLayout
        }
        return carouselLinearLayout

    }

    private fun getPageTag(viewId: Int): String {
        // Matches the tag FragmentPagerAdapter gives its fragments ("android:switcher:" + pager id
        // + ":" + item id). The default item id equals the position.
        return "android:switcher:" + viewHolder.viewPager!!.id + ":" + viewId
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        if (positionOffset >= 0f && positionOffset <= 1f) {
            try {
                //Make center view increase and side view decrease
                val positionLinear = findCarouselLayout(position)
                val positionLinear1 = findCarouselLayout(position + 1)
                // The two scales swap across a swipe. At offset 0 the current page is 0.55 and the
                // next is 0.4; at 0.5 both are 0.475; at 1 the current page is 0.4 and the next is
                // 0.55.
                positionLinear?.setScaleBoth(0.55f - 0.15f * positionOffset)
                positionLinear1?.setScaleBoth(0.4f + 0.15f * positionOffset)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        
    }

    override fun onPageSelected(position: Int) {

    }

    override fun getCount(): Int {
        return placeItems?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        try {
            focusPosition = viewHolder.viewPager!!.currentItem
            currentScale = if (position == focusPosition)
                0.55f
            else
                0.4f

            // Since getCount equals the list size, position is always below it and the modulo
            // leaves it unchanged.
            val tempPos = position % placeItems?.size!!

            currentItem = placeItems?.get(tempPos) as CollectionItem

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return CollectionSliderFragment.newInstance(
            mcontext,
            currentScale,
            currentItem
        )
    }

    companion object
}
