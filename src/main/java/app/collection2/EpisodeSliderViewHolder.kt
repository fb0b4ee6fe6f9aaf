/*
 * A looping image slider row built on ViewPager2, with a TabLayout mediator, a circle page
 * indicator and an optional AutoScroller. When the layout is "collection-discover-4", bind pads
 * the items into a loop list and builds a TopSliderAdapter whose clicks open a CollectionFragment.
 * It then registers the page callback, starts the pager at position 2 and attaches the tab
 * mediator. pageChangeCallback tracks currentPage and silently jumps at either padded end so
 * swiping appears endless. The AutoScroller is supplied through setSliderCallback, starts when the
 * container attaches and is dropped on detach.
 */
package app.collection2

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import analytics.HomeNavigator
import app.state.UiDispatcher
import app.collection3.DepthPageTransformer
import app.collection3.TopSliderAdapter
import app.dialogs.AutoScroller
import app.ui.fragments.CollectionFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.utils.lineindicator.CirclePageIndicator

class EpisodeSliderViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

    private val rootView = view
    private var viewPager: ViewPager2? = rootView.findViewById(R.id.episode_image_slider_vp_pager)
    private var viewWidth: Int = view.width
    private var currentPage = 0
    private var tabLayout : TabLayout? = null
    private var tabMediator: TabLayoutMediator? = null
    private var pageIndicator: CirclePageIndicator? = null
    private var autoScroller: AutoScroller? = null
    private var sliderContainer: ConstraintLayout? =
        rootView.findViewById(R.id.episode_slider_cl_slideshow_container)
    /**
     * centerIndex sizes offscreenPageLimit, realCount is the number of real items, and itemCount
     * (realCount + 2) gives the end positions that pageChangeCallback checks.
     */
    private var centerIndex = 0
    private var itemCount = 0
    private var realCount = 0

    init {
        pageIndicator = rootView.findViewById(R.id.episode_slider_circle_indicator)
        tabLayout = rootView.findViewById<TabLayout?>(R.id.episode_tab_layout)
        sliderContainer?.addOnAttachStateChangeListener(object :
            View.OnAttachStateChangeListener {

            override fun onViewAttachedToWindow(v: View) {
                autoScroller?.start()
            }

            override fun onViewDetachedFromWindow(v: View) {
                autoScroller?.let {
                    it.stop()
                    autoScroller = null
                }
            }

        })
    }

    fun bind(
        themeList: List<CollectionItem>?,
        metaData: AssociatedMetadata?,
        sectionTitle: String?,
        listner: View.OnClickListener,
        navigator: HomeNavigator?
    ) {
        val displayMetrics: DisplayMetrics = rootView.resources.displayMetrics

        pageIndicator?.setFillColor(rootView.resources.getColor(R.color.red))
        pageIndicator?.setPageColor(rootView.resources.getColor(R.color.white))

        metaData?.let { meta ->
            if(meta.associatedMetadataLayout == "collection-discover-4") {
                // The first bind uses half the size and later binds use size - 1; e.g. 6 items
                // give 3, then 5. This becomes offscreenPageLimit, kept at least 1 because
                // ViewPager2 rejects 0, which a one-item list yields on the first bind.
                centerIndex = if (centerIndex == 0) themeList!!.size / 2 else themeList!!.size - 1
                realCount = themeList!!.size;
                itemCount = realCount + 2;
                // The cast requires themeList to be an ArrayList; the padded list, not themeList,
                // becomes the adapter data.
                val themeData = createLoopList(themeList as ArrayList<CollectionItem>)
                val themeAdapter = TopSliderAdapter(
                    viewPager?.context!!, metaData, themeData,
                    object : View.OnClickListener {
                        // The pager's current item indexes the padded loop list passed in from
                        // onClick, so the page position maps straight to the shown entry. This
                        // requires the pager to exist, because currentPage!! throws otherwise.
                        private fun handleClick(view: View?, holder: EpisodeSliderViewHolder, themeList: ArrayList<CollectionItem>, navigator: HomeNavigator?) {
                            if (view == null) {
                                return
                            }

                            val pager = holder.viewPager
                            val currentPage: Int? = pager?.currentItem
                            val fragment = CollectionFragment()
                            val args: Bundle = Bundle()
                            args.putString("HomeFragment.ExtraSlug", themeList[currentPage!!]?.slug)
                            args.putString("EXTRA_COLLECTION_NAME", themeList[currentPage]?.name)
                            args.putBoolean("sub_collection", true)
                            fragment.arguments = args;
                            // The new fragment receives the slug and name of the clicked entry,
                            // flagged as a sub collection, and replaces the current screen with
                            // the "slide_left" transition.
                            navigator?.replaceFragment(fragment, fragment.getScreenName(), "slide_left")

                        }

                        override fun onClick(view: View?) {
                            UiDispatcher.schedule({
                                                               handleClick(view, this@EpisodeSliderViewHolder, themeData, navigator);
                                                           })
                        }
                    })

                // Unregistering first keeps a rebind from registering the same callback twice.
                viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
                viewPager?.registerOnPageChangeCallback(pageChangeCallback)
                setupPager(themeAdapter);

                // Any previous mediator is detached before a new one is made, so only one mediator
                // links the tab layout to the pager; tabs are left untitled.
                tabMediator?.detach()
                tabMediator = TabLayoutMediator(tabLayout!!, viewPager!!) { tab, position ->
                    // You can set the title for the tab here if needed
                }
                tabMediator?.attach()

            }
        }

        try {
            // autoScroller?.pageListener is null when no scroller has been set. An
            // IllegalStateException here is printed and ignored so the bind can finish.
            pageIndicator?.setOnPageChangeListener(autoScroller?.pageListener)
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }

        // The pager must exist here, even for layouts that skip pager setup. Its position is
        // stored on the container under clicked_position.
        currentPage = viewPager!!.currentItem
        sliderContainer?.setTag(R.string.clicked_position, currentPage)

        val bgColor =
            if (metaData?.associatedMetadataTheme.equals("dark")) R.color.colorAccent else R.color.white
        sliderContainer?.context?.let {
            sliderContainer?.setBackgroundColor(
                ContextCompat.getColor(
                    it,
                    bgColor
                )
            )
        }
    }


    companion object {
        /**
         * The list size comes from the view's collection_list_size tag, which must hold an Int.
         * Left stops at 0, and right keeps going while page < size, so it can reach size; e.g.
         * with size 5, page 4 goes to 5 and page 5 stays.
         */
        private fun onArrowClick(
            view: View?,
            holder: EpisodeSliderViewHolder
        ) {

            if (view == null) return
            val size: Int = view.getTag(R.string.collection_list_size) as Int
            when (view.id) {
                R.id.pager_carousel_title_row_iv_left_arrow -> {
                    val page: Int = holder.currentPage
                    if (page > 0) {
                        holder.currentPage = page - 1;
                        holder.viewPager?.setCurrentItem(page - 1, true)
                    }
                }
                R.id.pager_carousel_title_row_iv_right_arrow -> {
                    val page: Int = holder.currentPage
                    if (page < size) {
                        holder.currentPage = page + 1;
                        holder.viewPager?.setCurrentItem(page + 1, true)
                    }
                }
            }
        }
    }

    /**
     * The holder is its own listener for the arrow views, and each click is run through
     * UiDispatcher.schedule.
     */
    override fun onClick(view: View?) {
        UiDispatcher.schedule({
                                           onArrowClick(view,this);
                                       })
    }
    fun getCurrentPage(): Int {
        return currentPage
    }

    fun getItemCount(): Int {
        return itemCount
    }

    fun getSliderCallback(): AutoScroller? {
        return autoScroller
    }

    fun setCurrentPage(currentPage: Int) {
        this.currentPage = currentPage
    }

    /**
     * Must be set before the container attaches for start() to run; detaching clears it, so it has
     * to be set again after reattaching.
     */
    fun setSliderCallback(autoScroller: AutoScroller?) {
        this.autoScroller = autoScroller
    }

    /**
     * Builds size + 3 entries, taking itemList[(i + size - 2) % size] for i from 0 to size + 2.
     * With 4 items that gives item indices 2,3,0,1,2,3,0, so position 2 holds the first real item.
     * An empty list throws ArithmeticException from the modulo.
     */
    fun createLoopList(itemList: ArrayList<CollectionItem>): ArrayList<CollectionItem> {
        val size = itemList.size
        val items: ArrayList<CollectionItem> = ArrayList(size + 2)
        var i = 0
        while (i <= size+2) {
            items.add(itemList[(i + size - 2) % size])
            i++
        }
        return items
    }

    /**
     * Starts at position 2, the first real item, without animation. Turning off clipping lets
     * neighbouring pages draw outside their bounds while DepthPageTransformer animates them.
     */
    private fun setupPager(adapter: TopSliderAdapter) {
        viewPager?.adapter = adapter
        viewPager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager?.clipToPadding = false
        viewPager?.clipChildren = false
        viewPager?.offscreenPageLimit = centerIndex.coerceAtLeast(1)
        viewPager?.setCurrentItem(2, false)
        viewPager?.setPageTransformer(DepthPageTransformer())
    }

    /**
     * With 4 items (itemCount 6, positions 0–6), idle at 0 jumps to 4, and both show item 2. Idle
     * at 5 jumps to 1 (item 3). Dragging from 6 jumps to 2 (item 0). Every jump is made without
     * animation, so it stays invisible.
     */
    private val pageChangeCallback: ViewPager2.OnPageChangeCallback =
        object: ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPage = position;
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                when (state){
                    ViewPager2.SCROLL_STATE_IDLE -> {
                        if(currentPage == 0) {
                                viewPager?.setCurrentItem(itemCount - 2, false)
                        }else if(currentPage == (itemCount-1)) {
                            viewPager?.setCurrentItem(1, false)

                        }
                    }
                    ViewPager2.SCROLL_STATE_DRAGGING -> {
                        if(currentPage == (itemCount)) {
                            viewPager?.setCurrentItem(2, false)
                        }
                    }
                }
            }
        }
}
