/*
 * Hosts a ViewPager of sections with a linked TabLayout, in one of two modes picked by the
 * "isMyNewsTab" argument. In my-news mode (toolbar enabled) only items whose isSelected is "1" are
 * kept, and an empty result shows a prompt that leads to topic selection. Otherwise every item is
 * kept, the starting tab comes from the arguments, and the first item's colour tints the tabs and
 * picks the menu icon set. onCreate must fill menuItems before onCreateView colours the tabs.
 * onActivityCreated then builds the HomePagerAdapter once, links the tabs and selects the first
 * tab, and every tab selection logs analytics and a section view.
 */
package app.ui.fragments

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import analytics.AnalyticsTracker
import analytics.AppPreferences
import analytics.EventType
import analytics.ViewUtils
import app.adapters.HomePagerAdapter
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.android.material.tabs.TabLayout
import com.garvefen.R
import com.garvefen.oxygen.models.MenuItemModel
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.ui.main.activities.MainActivity

class SectionsPagerFragment : BaseFragment() {

    private var topicsMessageContainer: ConstraintLayout? = null
    private var navigateToTopicsButton: Button? = null

    /**
     * Starts as the sport colour resource; in section mode onCreateView replaces it with the first
     * item's colour, and onCreateOptionsMenu uses it to choose white or dark icons.
     */
    private var sectionColor: Int = 0

    /**
     * Kept across view recreation: onActivityCreated builds it only while null, and onCreateView
     * reattaches it when it already exists.
     */
    private var sectionAdapter: HomePagerAdapter? = null
    /**
     * Set only in section mode; in my-news mode it stays 0, so the first tab is selected.
     */
    private var selectedTabIndex = 0
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    var menuItems: ArrayList<MenuItemModel> = arrayListOf()
        private set


    /**
     * The source is wrapped as "[source] ", so "my_news" is logged as "[my_news] " with the
     * section title.
     */
    private fun logScreenEvent(source: String, sectionTitle: String) {
        ViewUtils.trackEvent(this.context, EventType.SCREEN,
            "[$source] ",
            null, sectionTitle)
    }

    /**
     * Runs the toolbar spotlight only while the "IS_MYNEWS_SCREEN_FIRST_TIME" preference is true,
     * which it is by default. Finishing or cancelling the sequence sets it to false, so it appears
     * until dismissed once. An IllegalArgumentException schedules a new attempt after 500 ms, and
     * each attempt first checks isAdded again.
     */
    private fun showSpotlight() {
        if (!isAdded) return
        if (AppPreferences.getBooleanPref(context as Context, "IS_MYNEWS_SCREEN_FIRST_TIME", true)) {
            try {


                var sequence = TapTargetSequence(this@SectionsPagerFragment.activity)
                sequence.targets(
                    TapTarget.forToolbarMenuItem(
                        (activity as MainActivity).getToolbar(),
                        R.id.action_my_news_filter,
                        resources.getString(R.string.spot_light_my_news),
                        resources.getString(R.string.spot_light_my_news_filter_description)
                    )
                        .outerCircleColor(R.color.colorPrimary)
                        .targetCircleColor(R.color.white)
                        .drawShadow(true)
                        .targetRadius(40)
                        .transparentTarget(true)

                )
                    .listener(object : TapTargetSequence.Listener {
                        override fun onSequenceCanceled(lastTarget: TapTarget?) {
                            // The listener can fire after the fragment is detached, when its
                            // context is null and the cast would throw.
                            if (!isAdded) return
                            AppPreferences.putBooleanPref(
                                this@SectionsPagerFragment.context as Context,
                                "IS_MYNEWS_SCREEN_FIRST_TIME",
                                false
                            )
                        }

                        override fun onSequenceFinish() {
                            if (!isAdded) return
                            AppPreferences.putBooleanPref(
                                this@SectionsPagerFragment.context as Context,
                                "IS_MYNEWS_SCREEN_FIRST_TIME",
                                false
                            )
                        }

                        override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {

                        }

                    }).start()

            } catch (iae: IllegalArgumentException) {
                // try again after a short delay
                Handler().postDelayed({
                    showSpotlight()
                }, 500)
            }
        }
    }


    /**
     * Sends three events: a SCREEN event named after pageTitle, a "Page View" event with
     * PageTitle, and a "Category View" event with Module and Category. selectTab passes the
     * selected tab's title as categoryName and the first item's title as pageTitle. The Activity
     * cast needs the fragment to be attached.
     */
    private fun trackPageViews(categoryName: String, pageTitle: String) {

        val screenParams = HashMap<String, String>()
        AnalyticsTracker.getInstance().trackEvent(context as Activity, EventType.SCREEN, pageTitle, screenParams)

        val params = HashMap<String, String>()
        params["PageTitle"] = pageTitle
        AnalyticsTracker.getInstance().trackEvent(context as Activity, EventType.EVENT, "Page View", params)

        val categoryParams = HashMap<String, String>()
        categoryParams["Module"] = pageTitle
        categoryParams["Category"] = categoryName
        AnalyticsTracker.getInstance().trackEvent(context as Activity, EventType.EVENT, "Category View", categoryParams)
    }


    /**
     * The starting tab is selected, and logged, at once; later swipes go through the listener.
     */
    private fun setupPageListener(tabIndex: Int) {
        selectTab(tabIndex)

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }

        })
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The !! requires an arguments bundle; getBoolean gives false if the key is absent, which
        // means section mode.
        val isMyNewsTab = arguments?.getBoolean("isMyNewsTab")!!

        setToolbarEnabled(isMyNewsTab)

        sectionColor = resources.getColor(R.color.sport_color)


        if (isToolbarEnabled()) {

            val tempList =
                arguments?.getParcelableArrayList<MenuItemModel>("navMenuGroup")!!

            // keep only the sections the user has selected
            tempList.filterTo(menuItems) {
                it.isSelected.equals("1", ignoreCase = false)

            }

        } else {
            menuItems =
                arguments?.getParcelableArrayList<MenuItemModel>("navMenuGroup")!!
            // getInt gives 0 when the key is absent.
            selectedTabIndex = arguments?.getInt("selectedTabIndex")!!
        }

        setHasOptionsMenu(true)


    }

    /** Loads the section menu again from the "navMenuGroup" argument, the way onCreate does. */
    fun fetchMenu() {
        val tempList = arguments?.getParcelableArrayList<MenuItemModel>("navMenuGroup") ?: return
        // Unlike onCreate, a missing list returns quietly. The list is replaced here rather than
        // appended to.
        menuItems = if (isToolbarEnabled()) {
            tempList.filterTo(arrayListOf()) { it.isSelected.equals("1", ignoreCase = false) }
        } else {
            tempList
        }
    }

    /**
     * Does nothing while detached or when the index is out of range, for example index 3 with
     * three items. The first item's title is forced with !!, so it must be non-null whenever the
     * selected title is non-null.
     */
    fun selectTab(index: Int) {

        if(!isAdded) return

        if (menuItems.size > index) {
            viewPager?.setCurrentItem(index)

            val sec = menuItems.get(0).title
            val page = menuItems.get(index).title

            if (page != null) {

                trackPageViews(page, sec!!)

                // The application context is taken on the main thread so the background task never
                // calls requireContext, which throws once the fragment is detached.
                val appContext = requireContext().applicationContext
                AsyncTask.execute {
                    AppPreferences().logSectionView(
                        appContext,
                        "SectionPage",
                        page
                    )
                }

                if (isToolbarEnabled()) {
                    logScreenEvent("my_news", page)
                } else {
                    logScreenEvent("Category", page)
                }
                logeExt("The section/collection name is $sec and the selected tab is - $page")

            }

        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {


        menu.clear()




        // My-news mode always gets the filter menu; section mode gets white or dark icons by the
        // brightness of sectionColor, and no menu when the list is empty.
        if (isToolbarEnabled()) {
            inflater.inflate(R.menu.my_news_filter_options_menu, menu)
        } else {

            if (!menuItems.isEmpty()) {
                if (AppPreferences.isDarkColor(sectionColor)) {
                    inflater.inflate(R.menu.sections_page_options_menu_white, menu)
                } else {
                    inflater.inflate(R.menu.sections_page_options_menu_dark, menu)
                }
            }


        }

        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        val view = inflater.inflate(
            R.layout.collection_pager_layout,
            container, false
            )

        viewPager = view.findViewById(R.id.collection_view_pager)
        tabLayout = view.findViewById(R.id.collection_tab_layout)
        navigateToTopicsButton = view.findViewById(R.id.navigate_to_topics_screen_btn)

        viewPager?.setVisibility(View.VISIBLE)
        tabLayout?.setVisibility(View.VISIBLE)


        if (!menuItems.isEmpty() && !isToolbarEnabled()) {

            // The colour string is parsed as a decimal ARGB int, so "-65536" gives opaque red. Any
            // text that is not a decimal integer throws NumberFormatException.
            if (menuItems[0].sectionColor != null) {
                val colorText = menuItems[0].sectionColor
                sectionColor = colorText!!.toInt()
            }

            tabLayout?.setBackgroundColor(sectionColor)

            if (AppPreferences.isDarkColor(sectionColor)) {

                tabLayout?.setTabTextColors(
                    ContextCompat.getColor(
                        view.context,
                        R.color.white_transparency_50
                        ),
                    ContextCompat.getColor(
                        view.context,
                        R.color.white
                        )
                )
                tabLayout?.setSelectedTabIndicatorColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.white
                        )
                )
            } else {

                tabLayout?.setTabTextColors(
                    ContextCompat.getColor(
                        view.context,
                        R.color.tablayout_normal_color
                        ),
                    ContextCompat.getColor(
                        view.context,
                        R.color.tablayout_selected_color
                        )
                )

                tabLayout?.setSelectedTabIndicatorColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.tablayout_indicator_color
                        )
                )
            }
        } else {


            tabLayout?.setBackgroundColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.white
                    )
            )

            tabLayout?.setTabTextColors(
                ContextCompat.getColor(
                    view.context,
                    R.color.tablayout_normal_color
                    ),
                ContextCompat.getColor(
                    view.context,
                    R.color.tablayout_selected_color
                    )
            )

            tabLayout?.setSelectedTabIndicatorColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.tablayout_indicator_color
                    )
            )
        }



        topicsMessageContainer = view.findViewById(R.id.add_topics_message_container)
        // Opens the topic filter screen through the shared callback with IS_SHOW_FILTER false and
        // the "slide_down" transition.
        navigateToTopicsButton?.setOnClickListener {
            val filterFragment = MyNewsFilterFragment()
            val bundle = Bundle()
            bundle.putBoolean("IS_SHOW_FILTER", false)
            filterFragment.arguments = bundle
            callback?.openFragment(filterFragment, null, "slide_down")
        }

        // On view recreation onActivityCreated skips setup because the adapter exists, so the new
        // pager and tabs are linked and given a page listener here.
        if (sectionAdapter != null) {
            viewPager?.setAdapter(sectionAdapter);
            tabLayout?.setupWithViewPager(viewPager);
            viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    selectTab(position)
                }
            })
        }

        return view
    }


    override fun getTitle2(): String {

        // Falls back to an empty title when section mode has no items or the first title is empty.
        return if (isToolbarEnabled()) {
            getString(R.string.my_news)
        } else if (!menuItems.isEmpty() && !TextUtils.isEmpty(menuItems[0].title)) {
            menuItems[0].title!!
        } else {
            ""
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This setup runs only once per fragment instance, while sectionAdapter is still null.
        if (sectionAdapter == null) {

            if (menuItems.isNotEmpty()) {
                sectionAdapter = HomePagerAdapter(
                    childFragmentManager,
                    menuItems, false, null, null, context
                )

                viewPager?.adapter = sectionAdapter

            } else if (isToolbarEnabled() && menuItems.size == 0) {
                viewPager?.setVisibility(View.GONE)
                tabLayout?.setVisibility(View.GONE)
                topicsMessageContainer?.setVisibility(View.VISIBLE)
            } else {
                // show an empty Lce
                val tempList = arrayListOf<MenuItemModel>()

                // A single default item gives the pager one page to show, built with the third
                // adapter argument set to true.
                tempList.add(MenuItemModel())
                sectionAdapter = HomePagerAdapter(
                    childFragmentManager,
                    tempList, true, null, null, context
                )

                viewPager?.adapter = sectionAdapter

            }


            tabLayout?.setupWithViewPager(viewPager)

            // This also selects and logs the first tab of the single-item adapter; with no
            // adapter, selectTab only logs when menuItems is non-empty.
            setupPageListener(selectedTabIndex)

            // The spotlight targets the my-news filter menu item, so it runs only in my-news mode.
            if (isToolbarEnabled()) showSpotlight()
        }


    }
}
