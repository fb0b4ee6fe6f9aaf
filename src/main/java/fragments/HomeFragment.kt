/*
 * Builds a home screen whose tab strip and view pager come from a menu layout stored as JSON in
 * preferences. An optional greeting or special-page banner sits above the tabs. onCreateView
 * inflates the views, clears the three index-aligned lists menuItems, childItemLists and
 * sectionMenuItems, and hands loadMenuLayout to a single background thread. That method groups,
 * flattens and ranks the menu items, fills the lists (the fixed home tab is always index 0), then
 * posts updateTabs to the main looper, which binds a HomePagerAdapter to the pager and tabs. The
 * options menu shows a notification badge from a stored count and opens the notification center.
 */
package fragments

import app.adapters.HomePagerAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.truecaller.android.sdk.TruecallerSDK
import com.garvefen.R
import com.garvefen.oxygen.models.MenuItemModel
import com.garvefen.oxygen.models.NavMenuGroup
import com.garvefen.oxygen.models.config.menugroups.MenuGroups
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.photoeditor.CategoryActivity
import com.garvefen.vikatan.ui.main.activities.WebActivity
import app.state.RequestParams
import app.state.UiDispatcher
import app.ui.fragments.CollectionLayoutFragment
import app.ui.fragments.NotificationCenterFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import java.util.concurrent.Executors

/**
 * Open so that collection screens can override the paging and section callbacks, which are empty
 * here.
 */
open class HomeFragment : CollectionLayoutFragment() {

    /**
     * The view fields are assigned in onCreateView and stay null before it, which is why every use
     * goes through a safe call.
     */
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var pagerAdapter: HomePagerAdapter? = null
    private var greetTitle: TextView? = null
    private var greetBanner: SimpleDraweeView? = null
    private var greetLayout: RelativeLayout? = null
    private var specialPageTitle: TextView? = null
    private var specialPageTitleBg: SimpleDraweeView? = null
    private var specialPageLayout: RelativeLayout? = null
    private var tabBackgroundColor: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag, onCreateOptionsMenu and onPrepareOptionsMenu are never called for
        // this fragment.
        setHasOptionsMenu(true)
    }

    private fun onNotificationIconClick(view: View) {
        // The notification screen is opened through UiDispatcher.schedule rather than directly
        // inside the click callback.
        UiDispatcher.schedule({ this.openNotificationFragment() })
    }

    private fun openNotificationFragment() {
        val notificationFragment = NotificationCenterFragment()
        // callback comes from the base fragment; when it is null the click does nothing. The new
        // fragment's screenName and a "slide_left" value are passed along with it.
        val callback = callback
        callback?.replaceFragment(notificationFragment, notificationFragment.screenName, "slide_left")
    }

    /**
     * Acts only after updateTabs has created the first adapter. It then builds a fresh adapter
     * over the same three lists and rebinds the tabs. setupWithViewPager recreates the tab views,
     * so selectHomeTab must run afterwards to put the home icon back. Example: reselecting tab 3
     * rebuilds everything, then calls selectHomeTab(3), which leaves tab 0 with the unselected
     * icon.
     */
    fun refreshPagerAdapter(position: Int) {
        if (pagerAdapter != null) {
            pagerAdapter = HomePagerAdapter(
                childFragmentManager,
                menuItems,
                false,
                childItemLists,
                sectionMenuItems,
                context
            )
            viewPager?.adapter = pagerAdapter
            tabLayout?.setupWithViewPager(viewPager)
            pagerAdapter?.notifyDataSetChanged()
            selectHomeTab(position)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clearing first drops items that the host activity or other fragments added, so only the
        // home options menu remains.
        menu.clear()
        menuInflater.inflate(R.menu.home_page_options_menu, menu)
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val menuItem = menu.findItem(R.id.action_notification)
        // The notification item uses a custom action view that holds a red badge and a count text.
        // If there is no action view, the badge update and the click handler are both skipped.
        val menuView = menuItem?.actionView
        val countMenuView =
            if (menuView != null) menuView.findViewById<FrameLayout>(R.id.view_alert_red_circle) else null
        val redCircleCountTextView =
            if (menuView != null) menuView.findViewById<TextView>(R.id.toolbar_notification_count) else null
        // The "count" preference holds the unread count as text. Empty or "0" hides the badge; "5"
        // shows the badge with the text 5.
        val countPref = AppUtils.getStringPref(requireContext(), "count")
        if (TextUtils.isEmpty(countPref) || countPref == "0") {
            countMenuView?.visibility = View.GONE
        } else {
            countMenuView?.visibility = View.VISIBLE
            redCircleCountTextView?.text = countPref
        }
        if (menuView != null) {
            // A click on a custom action view is not routed to onOptionsItemSelected, so the
            // listener is set on the view itself.
            menuView.setOnClickListener { onNotificationIconClick(it) }
        }
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Changes only tab 0: its text is cleared and its icon reflects whether position is 0.
     * Example: selecting tab 2 gives tab 0 ic_home_unselected, while tabs 1 and up keep their
     * titles.
     */
    fun selectHomeTab(position: Int) {
        val homeTabResId = if (position == 0) {
            R.drawable.ic_home
        } else {
            R.drawable.ic_home_unselected
        }
        tabLayout?.getTabAt(0)?.setText("")
        tabLayout?.getTabAt(0)?.setIcon(homeTabResId)
    }

    private var hasMore: Boolean = false

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    /**
     * The tab currently shown, 0 before the pager exists.
     */
    open fun getCurrentPage(): Int = viewPager?.currentItem ?: 0

    open fun getTitle(): String? = getTitle2()

    /**
     * Sub-menu and section callbacks. The home screen itself does nothing with them; collection
     * screens built on it override them.
     */
    open fun onSubMenuSelected(slug: String, menuId: Int, collectionname: String) {
    }

    open fun onPositionChanged(position: Int) {
    }

    open fun onSectionChanged(slug: String, position: Int) {
    }

    open fun selectMagazineTab() {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.home_new_fragment, container, false)
        viewPager = view.findViewById(R.id.home_new_view_pager)
        tabLayout = view.findViewById(R.id.home_new_tab_layout)
        // Both views are forced visible here, whatever the layout declares.
        viewPager?.visibility = View.VISIBLE
        tabLayout?.visibility = View.VISIBLE
        greetTitle = view.findViewById(R.id.greet_title)
        greetBanner = view.findViewById(R.id.greet_banner)
        greetLayout = view.findViewById(R.id.greet_rl)

        specialPageTitle = view.findViewById(R.id.special_page_title)
        specialPageTitleBg = view.findViewById(R.id.special_page_title_bg)
        specialPageLayout = view.findViewById(R.id.special_page_layout)

        // requireActivity throws when the fragment is detached; onCreateView runs while it is
        // attached.
        val context = requireActivity()
        // A single-thread executor keeps the preference parsing off the main thread. Calling
        // shutdown right after execute still lets the queued task finish, then releases the
        // thread.
        val executorService = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        // Fragment fields outlive the view, for example when the fragment comes back from the back
        // stack. Clearing the lists here stops a second onCreateView from appending duplicate
        // tabs.
        menuItems.clear()
        childItemLists.clear()
        sectionMenuItems.clear()
        executorService.execute { this.loadMenuLayout(handler, view) }
        executorService.shutdown()

        // image_editor_pref holds the greeting configuration that AppUtils.parseGreeting reads.
        // image_editor_visibility equal to "Y" switches the greeting banner on.
        val imageEditorValues = AppUtils.getStringPref(context, "image_editor_pref")
        val imageEditorVisibility =
            AppUtils.getStringPref(context, "image_editor_visibility")

        var specialPageValue: JsonObject? = null
        var specialPageVisibility = ""
        // When present, special_page_value must be a JSON object with visibility, title, image_url
        // and page_url keys. They are read with !!, so a missing key throws.
        val specialPageValues = AppUtils.getStringPref(context, "special_page_value")
        if (!TextUtils.isEmpty(specialPageValues)) {
            specialPageValue = Gson().fromJson<JsonObject>(
                specialPageValues,
                object : TypeToken<JsonObject>() {

                }.type
            )
            if (specialPageValue != null) {
                val specialPageVisibilityObj = specialPageValue.get("visibility")!!
                specialPageVisibility = specialPageVisibilityObj.asString
            }
        }

        // The greeting takes priority. If both visibility flags are "Y", only the greeting shows
        // and the special page stays hidden.
        if (imageEditorVisibility == "Y") {
            val config = AppUtils.parseGreeting(imageEditorValues)
            greetTitle?.text = config?.greetTitle
            greetBanner?.setImageURI(config?.bannerImageUrl)
            greetLayout?.visibility = View.VISIBLE
            specialPageLayout?.visibility = View.GONE
        } else if (specialPageVisibility == "Y") {
            greetLayout?.visibility = View.GONE
            if (specialPageValue != null) {
                val value = specialPageValue
                specialPageTitle?.text = value.get("title")!!.asString
                specialPageTitleBg?.setImageURI(value.get("image_url")!!.asString)
                specialPageLayout?.visibility = View.VISIBLE
            }
        } else {
            greetLayout?.visibility = View.GONE
            specialPageLayout?.visibility = View.GONE
        }

        greetLayout?.setOnClickListener { v -> onGreetingsClick(v) }
        // The lambda captures the object parsed in this onCreateView, so a later change to the
        // preference does not affect clicks until the view is rebuilt.
        specialPageLayout?.setOnClickListener { v -> onSpecialPageClick(specialPageValue, v) }

        // Selecting a tab only refreshes the home icon. Reselecting a tab rebuilds the adapter,
        // which does nothing before updateTabs has created one.
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                logdExt("Tab selected is called ===" + tab.position)
                selectHomeTab(tab.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                logdExt("Tab reselected is called ===" + tab.position)
                refreshPagerAdapter(tab.position)
            }
        })
        return view
    }

    /**
     * Runs on the background thread started in onCreateView. The isAdded check is there because
     * the fragment may have detached before the task starts, and requireActivity would then throw.
     */
    private fun loadMenuLayout(handler: Handler, view: View) {
        if (!isAdded) return
        val context = requireActivity()
        val menuItemVal = AppUtils.getStringPref(context, "SP_LAYOUT")
        // An empty preference is parsed as "{}". That yields no menu groups, so the screen ends up
        // with only the home tab.
        val menuItems = if (TextUtils.isEmpty(menuItemVal)) "{}" else menuItemVal
        val gson = Gson()
        val menuModel = gson.fromJson(menuItems, MenuGroups::class.java)

        // The first pass groups items by id. An item without a parentId becomes a group head; an
        // item with a parentId joins the group keyed by that parentId. A child that arrives before
        // its parent creates a headless group, which the parent fills in later.
        val initialMenuMap = HashMap<String, NavMenuGroup>()
        val parsedMenuMap = HashMap<String, NavMenuGroup>()
        val menuItemList = menuModel?.mMenuGroups?.mMenuItem?.items

        // The home tab always goes first, at index 0 of all three lists. It has a fixed title, the
        // home collection slug, a "section" entry with empty title and color, and an empty child
        // list.
        val firstTabMenuModel = MenuItemModel().apply {
            title = "முகப்பு"
            slug = resources.getString(R.string.home_collection_slug)
        }
        this.menuItems.add(firstTabMenuModel)

        val firstTabChildItemList = ArrayList<MenuItemModel>()
        this.childItemLists.add(firstTabChildItemList)

        val sectionMenuModel = MenuItemModel().apply {
            title = ""
            slug = "section"
            sectionColor = ""
        }
        this.sectionMenuItems.add(sectionMenuModel)

        if (menuItemList != null) {
            for (menuItem in menuItemList) {
                val parentId = menuItem.parentId()
                if (parentId == null) {
                    // A parent that arrives after its children becomes the head of the group those
                    // children already created.
                    if (initialMenuMap.containsKey(menuItem.id())) {
                        initialMenuMap[menuItem.id()]?.menuItem = menuItem
                        logdExt("menuItem displayName : " + menuItem.displayName())
                        logdExt("menuItem sectionName : " + menuItem.sectionName())
                    } else {
                        val navMenuGroup = NavMenuGroup()
                        navMenuGroup.menuItem = menuItem
                        initialMenuMap[menuItem.id()!!] = navMenuGroup
                    }
                } else {
                    // Children whose parent has not appeared yet start a new headless group under
                    // parentId.
                    if (initialMenuMap.containsKey(parentId)) {
                        val menuGroup = initialMenuMap[parentId]
                        menuGroup?.addSubsection(menuItem)
                    } else {
                        val navMenuGroup = NavMenuGroup()
                        navMenuGroup.addSubsection(menuItem)
                        initialMenuMap[parentId] = navMenuGroup
                    }
                }
            }

            // The second pass flattens each headless group, so every child becomes its own group
            // keyed by its id; each other group is copied under its head's id. Example: children B
            // and C with parentId 9, and no item 9 in the list, end up as two separate candidate
            // tabs.
            val initialMenuMapEntrySet = initialMenuMap.entries
            for (entry in initialMenuMapEntrySet) {
                val navMenuGroup = entry.value
                if (navMenuGroup.menuItem == null && !navMenuGroup.childItemList.isEmpty()) {
                    val menuItem = navMenuGroup.menuItem
                    logdExt("initialMenuMap : " + menuItem?.title())
                    val childList = navMenuGroup.childItemList
                    for (menuItemChild in childList) {
                        val subNavMenuGroup = NavMenuGroup()
                        subNavMenuGroup.menuItem = menuItemChild
                        menuItemChild?.id()?.let { parsedMenuMap[it] = subNavMenuGroup }
                    }
                } else {
                    parsedMenuMap[navMenuGroup.menuItem?.id()!!] = navMenuGroup
                    val menuItem = navMenuGroup.menuItem
                    logdExt("initialMenuMap 1 : " + menuItem?.title())
                }
            }
        }

        // Groups are ordered by ascending rank, and every head must have a non-null rank. HashMap
        // order is therefore irrelevant to the final tab order.
        val menuList = ArrayList<NavMenuGroup>(parsedMenuMap.values)
        menuList.sortWith(Comparator { menuGroup1, menuGroup2 ->
            menuGroup1.menuItem?.rank()!!.compareTo(menuGroup2.menuItem?.rank()!!)
        })

        // Each ranked group adds at most one tab. It comes from one of three cases: a head with a
        // section name whose slug resolves, a "link" item, or a "section" item. Any other group
        // adds nothing to any list.
        for (i in menuList.indices) {
            val menuGroup = menuList[i]

            // isAdded is checked again for each group because the fragment can detach while this
            // loop is running.
            if (menuGroup.menuItem?.section()?.name != null && isAdded) {
                logdExt("menu section name: " + menuGroup.menuItem?.section()?.name)
                val ctx = activity
                val path = if (ctx != null) {
                    // If the slug does not resolve, nothing is added to any of the three lists for
                    // this group, which keeps them index-aligned.
                    AppUtils.getSectionCollectionSlug(ctx, menuGroup.menuItem?.itemId()!!)
                } else {
                    null
                }

                val colorValue = menuGroup.menuItem!!.data().colorHex()

                if (path != null) {
                    val menuModel = MenuItemModel().apply {
                        title = menuGroup.menuItem?.title()
                        slug = path
                        // The parsed color int is stored as a decimal string. Example: "#FF0000"
                        // parses to -65536 and is stored as "-65536".
                        sectionColor = Color.parseColor(colorValue).toString()
                    }
                    this.menuItems.add(menuModel)
                    logdExt("menu title: " + menuGroup.menuItem?.title())

                    // In sectionMenuItems, title carries the item's data URL and slug carries its
                    // type, not display text.
                    val sectionMenuModel2 = MenuItemModel().apply {
                        title = menuGroup.menuItem!!.data().url()
                        slug = menuGroup.menuItem?.type()
                        sectionColor = Color.parseColor(colorValue).toString()
                    }

                    this.sectionMenuItems.add(sectionMenuModel2)
                }

                // Only children that have a section name and a resolvable slug become sub-items.
                // If an exception occurs, the children gathered so far are kept, the rest are
                // skipped, and the tab is still added.
                val childItemList = ArrayList<MenuItemModel>()

                try {
                    val menuItemChildList = menuGroup.childItemList
                    for (childMenuItem in menuItemChildList) {
                        if (childMenuItem.sectionName() != null) {
                            val childCtx = activity
                            val childSlug = if (childCtx != null) {
                                AppUtils.getSectionCollectionSlug(
                                    childCtx,
                                    childMenuItem.itemId()
                                )
                            } else {
                                null
                            }
                            if (childSlug != null) {
                                val menuChildModel = MenuItemModel().apply {
                                    title = childMenuItem.title()
                                    slug = childSlug
                                }
                                childItemList.add(menuChildModel)
                            }
                        }
                    }
                } catch (ignored: Exception) {

                }

                // Added under the same condition as the menuItems entry above, so the child list
                // lines up with its tab.
                if (path != null) this.childItemLists.add(childItemList)

            } else if (isAdded) {
                //Check Link Type
                if ("link".equals(menuGroup.menuItem?.type(), ignoreCase = true)) {

                    val menuModel = MenuItemModel().apply {
                        title = menuGroup.menuItem?.title()
                        slug = ""
                        sectionColor = ""
                    }

                    this.menuItems.add(menuModel)

                    val sectionMenuModel2 = MenuItemModel().apply {
                        title = menuGroup.menuItem!!.data().url()
                        slug = menuGroup.menuItem?.type()
                        sectionColor = ""
                    }

                    this.sectionMenuItems.add(sectionMenuModel2)

                    val childItemList = ArrayList<MenuItemModel>()
                    this.childItemLists.add(childItemList)
                } else if ("section".equals(menuGroup.menuItem?.type(), ignoreCase = true)) {
                    //Check Section Type
                    val menuModel = MenuItemModel().apply {
                        title = menuGroup.menuItem?.title()
                        slug = ""
                        sectionColor = ""
                    }

                    // Section-type tabs carry no URL; only the type in sectionMenuItems marks
                    // them.
                    this.menuItems.add(menuModel)

                    val sectionMenuModel2 = MenuItemModel().apply {
                        title = ""
                        slug = menuGroup.menuItem?.type()
                        sectionColor = ""
                    }

                    this.sectionMenuItems.add(sectionMenuModel2)

                    val childItemList = ArrayList<MenuItemModel>()
                    this.childItemLists.add(childItemList)
                }
            }
        }

        // Views can only be touched on the main thread, so tab setup is posted back to the main
        // looper.
        handler.post { updateTabs(view) }

    }

    /**
     * The lists are index-aligned: entry i in each one describes tab i. They are cleared and
     * refilled in place rather than replaced.
     */
    private var menuItems: ArrayList<MenuItemModel> = ArrayList()
    private var childItemLists: ArrayList<ArrayList<MenuItemModel>> = ArrayList()
    private var sectionMenuItems: ArrayList<MenuItemModel> = ArrayList()

    /**
     * The tab background always ends up as cardview_bg_color. With tabs present, text and
     * indicator use the red selected palette; with no tabs, they use the accent colors.
     */
    private fun updateTabs(view: View) {
        if (menuItems.isNotEmpty()) {
            val color = "1111"
            tabBackgroundColor = color.toInt()

            tabLayout?.setBackgroundColor(tabBackgroundColor)
            tabLayout?.setBackgroundColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.cardview_bg_color
                )
            )

            tabLayout?.setTabTextColors(
                ContextCompat.getColor(
                    view.context,
                    R.color.tablayout_normal_color
                ),
                ContextCompat.getColor(
                    view.context,
                    R.color.tablayout_selected_color_red
                )
            )

            tabLayout?.setSelectedTabIndicatorColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.tablayout_indicator_color_red
                )
            )
        } else {

            tabLayout?.setBackgroundColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.cardview_bg_color
                )
            )

            tabLayout?.setTabTextColors(
                ContextCompat.getColor(
                    view.context,
                    R.color.semi_black_transparent
                ),
                ContextCompat.getColor(
                    view.context,
                    R.color.colorAccent
                )
            )
            tabLayout?.setSelectedTabIndicatorColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.colorAccent
                )
            )
        }

        // The posted call can run after the fragment has detached, and childFragmentManager needs
        // it attached.
        if (isAdded) {
            // The first run builds the adapter only when there are tabs. A later view reuses the
            // existing adapter, which still sees current data because the lists it holds are
            // refilled in place.
            if (pagerAdapter == null) {
                if (this.menuItems.size > 0) {
                    pagerAdapter = HomePagerAdapter(
                        childFragmentManager,
                        this.menuItems,
                        false,
                        this.childItemLists,
                        this.sectionMenuItems,
                        context
                    )
                    viewPager?.adapter = pagerAdapter
                }
                tabLayout?.setupWithViewPager(viewPager)
                // Runs after setupWithViewPager has recreated the tabs, restoring the selected
                // home icon on tab 0.
                selectHomeTab(0)
            } else {
                viewPager?.adapter = pagerAdapter
                tabLayout?.setupWithViewPager(viewPager)
                selectHomeTab(0)
            }
        }
    }

    /**
     * Logs a greetings event with the device id, plus the user id when logged in, then opens
     * CategoryActivity. Any analytics exception is swallowed, so the navigation still happens.
     */
    private fun onGreetingsClick(v: View) {
        try {
            val firebaseBundle = Bundle()
            firebaseBundle.putString(
                "deviceid",
                AppConstants.getAndroidId(requireActivity())
            )
            if (GarveFen.getInstance().isUserLoggedIn()) {
                firebaseBundle.putString(
                    AppConstants.getUserIdKey(),
                    RequestParams.instance.getUserDetail().getUserId()
                )
            }

            val analytics = AnalyticsTracker()
            analytics.logFirebaseEvent("greetings_click", firebaseBundle)
        } catch (e: Exception) {
        }

        val intent = Intent(requireActivity(), CategoryActivity::class.java)
        requireActivity().startActivity(intent)
    }

    /**
     * For a logged-in user, the URL gets a Base64 user id (NO_WRAP, so no newline), the user type
     * and the device id. A URL that already contains "?" gets "&id=..."; otherwise it gets
     * "?id=...". Example: user id "42" is sent as "NDI=".
     */
    private fun onSpecialPageClick(specialPageValue: JsonObject?, v: View) {
        if (specialPageValue != null) {
            var url = specialPageValue.get("page_url")!!.asString.trim()
            if (GarveFen.getInstance().isUserLoggedIn()) {
                val userDetail = RequestParams.instance.getUserDetail()
                val userBase64 =
                    Base64.encodeToString(
                        userDetail.getUserId()!!.toByteArray(),
                        Base64.NO_WRAP
                    )
                val userType = RequestParams.instance.getUserDetail().getUserType()

                var params = "id=" + userBase64 + "&utype=" + userType + "&deviceid=" +
                        context?.let { AppConstants.getAndroidId(it) }

                if (url.contains("?")) {
                    params = "&$params"
                } else {
                    params = "?$params"
                }
                url = url + params
            }

            val intent = Intent(requireActivity(), WebActivity::class.java)
            // The extra keys come from properties read on a new WebActivity instance; the page
            // title comes from the same JSON object as the URL.
            intent.putExtra(WebActivity().titleExtraKey, specialPageValue.get("title")!!.asString)
            intent.putExtra(WebActivity().urlExtraKey, url)

            requireActivity().startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 100 are forwarded to TruecallerSDK; other codes go to the
        // base class only. Exceptions are printed, not rethrown.
        if (requestCode == 100) {
            try {
                val activity = activity
                if (activity != null) {
                    TruecallerSDK.getInstance()
                        .onActivityResultObtained(activity, requestCode, resultCode, data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
