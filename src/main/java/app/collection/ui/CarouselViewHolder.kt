/*
 * Binds a list of collection items to a ViewPager carousel inside a RecyclerView row, with a
 * circle page indicator and optional auto-scroll. Each bind replaces the previous
 * CarouselPagerAdapter and its page-change listener with a new one. It also sets a negative page
 * margin so the neighbouring pages overlap the centre one. Auto-scroll is tied to the row's window
 * attachment through a listener registered at construction.
 */
package app.collection.ui

import android.content.Context
import android.util.DisplayMetrics
import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import org.jetbrains.anko.windowManager

import analytics.HomeNavigator

import app.dialogs.AutoScroller

import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.utils.lineindicator.CirclePageIndicator

class CarouselViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {


    /**
     * Read by CarouselPagerAdapter for its page tags and for the page in focus.
     */
    var viewPager: ViewPager? = view.findViewById(R.id.vip_image_slider_vp_pager)
    private set
    var autoScroller: AutoScroller? = null

    /**
     * Read once at construction; before layout a view's width is 0.
     */
    private var viewWidth = view.width

    private var indicator: CirclePageIndicator? = view.findViewById(R.id.slider_circle_indicator)

    private var currentPage: Int = 0

    private var pagerAdapter: CarouselPagerAdapter? = null

    fun bind(items: List<CollectionItem>?,associatedMetadata: AssociatedMetadata?, viewMoreText: String?,listner: View.OnClickListener,widgetItemListener: HomeNavigator?, mcontext: Context, fragmentManager: FragmentManager) {

        indicator?.setFillColor(view.resources.getColor(R.color.red))
        indicator?.setPageColor(view.resources.getColor(R.color.placeholder_bg))



        val displayMetrics = DisplayMetrics()
        mcontext.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        // Integer math: on a 1080 px wide display, 2 * (1080 / 4) = 540, so the margin is -540 and
        // pages overlap by half the screen width.
        val pageMargin = 2 * (displayMetrics.widthPixels / 4)
        viewPager?.pageMargin = -pageMargin

        // Detaches the old adapter's listener first, or it would keep rescaling pages after a
        // rebind.
        pagerAdapter?.let { viewPager?.removeOnPageChangeListener(it) }
        pagerAdapter = CarouselPagerAdapter(
            this,
            fragmentManager,
            mcontext,
            items,
            widgetItemListener
        )
        viewPager?.adapter = pagerAdapter
        pagerAdapter?.notifyDataSetChanged()

        // Registered only after the adapter is set, so scroll callbacks always reach the adapter
        // that owns the pages.
        viewPager?.addOnPageChangeListener(pagerAdapter!!)


        // Starts on the third page; ViewPager clamps this to the last page when there are fewer
        // items.
        viewPager?.currentItem = 2
        // Keeps up to three pages on each side alive, so findCarouselLayout can reach their views
        // while swiping.
        viewPager?.offscreenPageLimit =  3

        try {
            indicator?.setViewPager(viewPager)
            // When autoScroller is null, this passes a null listener to the indicator.
            indicator?.setOnPageChangeListener(autoScroller?.pageListener)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

        // Stores the starting page after any clamping by the pager.
        currentPage = viewPager?.currentItem as Int

    }

    /**
     * Auto-scroll runs only while attached. On detach the scroller is stopped and dropped, so a
     * later attach does nothing until autoScroller is set again.
     */
    private var attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            if (autoScroller != null) {
                autoScroller?.start()
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
            if (autoScroller != null) {
                autoScroller?.stop()
                autoScroller = null
            }
        }
    }

    /**
     * attachListener is declared above this block, so it is already initialised when registered
     * here.
     */
    init {
        view.addOnAttachStateChangeListener(attachListener)
    }

}
