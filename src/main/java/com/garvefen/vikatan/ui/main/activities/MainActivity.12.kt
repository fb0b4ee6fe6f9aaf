package com.garvefen.vikatan.ui.main.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationBarItemView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.garvefen.R
import com.garvefen.R.id as ViewIds
import com.garvefen.oxygen.services.OfflineService
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import app.storage.BookmarkDao
import app.storage.MagBookDao
import com.garvefen.vikatan.ui.main.activities.audio.AudioPlayerActivity
import com.garvefen.vikatan.utils.worker.MainScreenBackgroundWorker
import app.adapters.NavMenuAdapter
import auth.UserManager
import base.BaseActivity
import billing.PurchaseResultListener
import app.ui.fragments.CollectionFragment
import app.ui.fragments.HomePageFragment
import app.ui.fragments.RateUsDialog
import app.preferences.LocalPreferenceManager
import preferences.LocalPreferenceProvider
import analytics.AppUtils
import analytics.encodeBase64
import app.viewmodels.LoginViewModel
import app.viewmodels.SessionViewModel
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Hosts the bottom navigation, the side drawer, the custom action bar, the mini player and
 * deep-link routing. It also receives drawer menu, offline story and rating callbacks.
 */
open class MainActivity : BaseActivity(), NavMenuAdapter.NavInteractionListener,
    OfflineService.StoryListener, RateUsDialog.OnRatingSubmitListener {

    companion object {

        /**
         * Only this class writes this flag. onResume sets it true only while "audiolastplay" holds
         * an id, and false otherwise.
         */
        var appInForeground: Boolean = false
            private set

        /**
         * When the caller is an Activity it is finished first, so it is not left beneath the new
         * main screen. Any other context only launches.
         */
        fun start(ctx: Context) {
            if (ctx is Activity) {
                ctx.finish()
            }
            ctx.startActivity(Intent(ctx, MainActivity::class.java))
        }
    }

    private var loginToken: String? = null
    private var deepLinkData: String? = null

    private val fragmentTag: String = MainActivity::class.java.simpleName
    private var dialog: AlertDialog? = null
    private var fab: FloatingActionButton? = null
    private var eventTracker: BookmarkDao? = null
    private val navigationListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            onBottomNavigationItemSelected(this, item)
        }
    private var drawerLayout: DrawerLayout? = null
    private var recyclerView: RecyclerView? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * Makes sure the back-click listener is attached once per switch into back mode. It is reset
     * when setNavigationMode(false) clears that listener.
     */
    private var drawerToggleListenerSet = false

    private var deepLinkHandled = false
    /**
     * An empty string means no deep link path is known yet. The stored fallback below relies on
     * this.
     */
    private var deepLinkPath: String = ""
    private var deepLinkHost: String? = null
    private var deepLinkData2: String? = null
    private var deepLinkUri: String? = null

    private var progressLayout: RelativeLayout? = null

    private var analyticsHelper: LocalPreferenceManager? = null

    private var billingClient: BillingClient? = null
    private var purchaseListener: PurchaseResultListener? = null

    private var loginViewModel: LoginViewModel? = null
    private var sessionRepository: SessionViewModel? = null

    private var analyticsTracker: MagBookDao? = null
    private var database: AppDatabase? = null
    private lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig

    private var mergePopupView: TextView? = null
    private var loginButton: Button? = null
    private var coinCountView: TextView? = null
    private var coinsLayout: View? = null

    private var bottomContainer: FrameLayout? = null
    private var appBarLayout: AppBarLayout? = null
    private var newBadge: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)

        analyticsHelper = LocalPreferenceProvider.getInstance(this)
        // The cast to a non-null MagBookDao, like the !! on the next line, throws here if the
        // database or its dao is null.
        analyticsTracker = AppDatabase.getOrCreateDatabase(
            applicationContext
        )?.magBookDao() as MagBookDao
        eventTracker = AppDatabase.getOrCreateDatabase(applicationContext)?.bookmarkDao()!!
        drawerLayout = findViewById(ViewIds.drawer_layout)
        recyclerView = findViewById(ViewIds.nav_menu_recyclerview)
        progressLayout = findViewById(ViewIds.main_activity_progress_bar_layout)
        toolbar = findViewById(ViewIds.toolbar)

        fab=findViewById(ViewIds.custom_fab)
        newBadge = findViewById(ViewIds.tv_new)
        bottomContainer = findViewById(ViewIds.layout_mini_player_frame)
        setBottomNavigationView(findViewById(ViewIds.bottom_navigation_view))
        getBottomNavigationView()?.setOnNavigationItemSelectedListener(navigationListener)
        getBottomNavigationView()?.setOnNavigationItemReselectedListener {
                item ->
            onHomeMenuItem(this, item) }
        // Changes to height and width of customFab
        val menu = getBottomNavigationView()?.menu
        // The item at index 2, the third menu entry, gets a 46dp square icon. On a 3.0 density
        // screen that is 138 px. The menu needs at least three items, or the !! below throws.
        val item = menu?.getItem(2)
        val navigationBarItemView =
            getBottomNavigationView()?.findViewById<NavigationBarItemView>(item?.itemId!!)
        val iconView: View =
            navigationBarItemView!!.findViewById(ViewIds.navigation_bar_item_icon_view)
        val imageViewLayoutParams = iconView.layoutParams as FrameLayout.LayoutParams
        val displayMetrics = resources.displayMetrics
        imageViewLayoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            46F,
            displayMetrics
        ).toInt()
        imageViewLayoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            46F,
            displayMetrics
        ).toInt()

        iconView.layoutParams = imageViewLayoutParams

        // A zero inset lets the title start right after the navigation icon.
        toolbar!!.setContentInsetStartWithNavigation(0)
        setSupportActionBar(toolbar)
        // Child 0 must be a TextView, or these casts throw.
        val toolbarTitle = toolbar!!.getChildAt(0) as TextView

        (toolbar!!.getChildAt(0) as TextView).setTextColor(ContextCompat.getColor(this, R.color.trending_text_color))
        toolbar!!.setTitleTextAppearance(this, R.style.RobotoBoldTextAppearance)
        (toolbar!!.getChildAt(0) as TextView).setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            20f
        )

        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        // Fetched Remote Config values are reused for at least 600 s. Fetches within those 10
        // minutes return the cached values.
        val mFirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(600L) // 10 mins
            .build()

        // Apply config settings
        mFirebaseRemoteConfig.setConfigSettingsAsync(mFirebaseRemoteConfigSettings)

        if (database == null) {
            database = AppDatabase.getOrCreateDatabase(applicationContext)
        }

        val actionBar = supportActionBar
        if (actionBar != null) actionBar.setCustomView(R.layout.actionbar_custom_view_subscribe)
        if (actionBar != null) actionBar.setDisplayShowCustomEnabled(true)
        if (actionBar != null) actionBar.setTitle("")

        appBarLayout = findViewById(ViewIds.app_bar_main_appbar_layout)
        appBarLayout?.setPadding(0, 0, 0, 0)

        // Without an action bar, these views stay null and the click listeners below are skipped.
        val customView = actionBar?.customView
        coinsLayout = customView?.findViewById(ViewIds.coins_layout)
        mergePopupView = customView?.findViewById(ViewIds.actionbar_custom_view_subscribe_button)
        loginButton = customView?.findViewById(ViewIds.actionbar_permium_button)
        coinCountView = customView?.findViewById(ViewIds.tv_coins_count)
        updateSubscribeButtons()
        if (mergePopupView != null) mergePopupView!!.setOnClickListener (
            { view: View? -> onSubscribeClick(this, view) }
        )
        if (coinsLayout != null) coinsLayout!!.setOnClickListener (
            { v: View? -> onCoinSubscribeClick(this, v) }
        )
        drawerToggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        // The hamburger icon is hidden, but the toggle still follows drawer state through the
        // listener added below.
        drawerToggle!!.setDrawerIndicatorEnabled(false)
        if (drawerLayout != null) drawerLayout!!.addDrawerListener(drawerToggle!!)
        drawerToggle?.syncState()

        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        sessionRepository = ViewModelProvider(this).get(SessionViewModel::class.java)
        // Installation details are read only once the app reports ready. Otherwise loginToken
        // stays null and initializeScreen falls back to the stored tokens. The !! throws if the
        // details are null.
        if (GarveFen.getInstance().isReady) {
            val instDetail = UserManager.getUserDetail().getInstallationDetails()!!
            loginToken = instDetail
            deepLinkData = encodeBase64(instDetail)
        }

        val intent = intent
        if (isViewIntent(intent)) {
            try {
                // substring(1) drops the leading slash, so "/news/12" becomes "news/12". A missing
                // path, host or data string throws and is swallowed. Fields assigned before the
                // failure keep their new values, and initAdSession is skipped.
                deepLinkPath = intent.data?.path?.substring(1)!!
                deepLinkHost = intent.data?.host!!
                deepLinkData2 = intent.dataString!!
                intent.data?.let { deepLinkUri = it.toString() }
                initAdSession()
            } catch (e: Exception) {
            }
        }

        // fall back to the deep link stored by AppsFlyer
        if (deepLinkPath.isEmpty()) {
            // Used only when the intent gave no path. An empty stored value is ignored.
            val deepLink = AppUtils.getStringPref(this, "appsflyer_deeplink")
            if (deepLink != null && deepLink.isNotEmpty()) {
                deepLinkPath = deepLink
            }
        }

        // handleDeepLink runs before the open-app analytics below, which read deepLinkHandled.
        initAppConfig()
        handleDeepLink()
        addMiniPlayer()
        setupMenu()

        // Mirrors the stored VIP_CLICKED flag into app-wide state. A set flag refreshes the icon
        // without animation.
        GarveFen.isVipClicked = AppUtils.getBooleanPref(this, "VIP_CLICKED", false)
        if (GarveFen.isVipClicked) {
            updateVipIcon(false)
        }

        // initializeScreen runs 500 ms later on a background scheduler and switches to the UI
        // thread itself.
        val ecDialog = Executors.newSingleThreadScheduledExecutor()
        ecDialog.schedule({ this.initializeScreen(this) }, 500, TimeUnit.MILLISECONDS)


        // Enqueued as a new one-time request on every onCreate.
        val backgroundWork: WorkRequest = OneTimeWorkRequest.Builder(MainScreenBackgroundWorker::class.java).build()
        WorkManager.getInstance(applicationContext).enqueue(backgroundWork)

        clearCacheDirectory()

        if (AppUtils().shouldClearFileCache(this)) {
            clearCacheDirectory()
        }

        fab?.setOnClickListener { _view ->
            onRetryClick(this, _view)
        }

        // The open-app source is chosen in this order: push notification, then deep link, then
        // direct. Each one-shot flag is cleared after it is read, so it counts once. A magic-link
        // login suppresses one "direct" event.
        val isFromNotification = AppUtils.getBooleanPref(this, "firebaseNotification_click", false)
        if (isFromNotification) {
            AppUtils.putBooleanPref(this, "firebaseNotification_click", false)
            AppUtils().sendAnalyticsEvent(this, "OpenApp", "", "push", deepLinkUri)
        }else if(deepLinkHandled){
            AppUtils().sendAnalyticsEvent(this, "OpenApp", "", "deeplink", deepLinkUri)
        }else{
            val isMagicLinkLogin = AppUtils.getBooleanPref(this, "magic_link_login", false)
            if(!isMagicLinkLogin){
                AppUtils().sendAnalyticsEvent(this, "OpenApp", "", "direct", "")
            }
            AppUtils.putBooleanPref(this,"magic_link_login",false)
        }

        // Purchase results are forwarded to acceptResult with this activity.
        purchaseListener = PurchaseResultListener { billingResult: BillingResult, list: List<Purchase?>? ->
            acceptResult(this, billingResult, list)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the billing connection. isPaused is reset so the next start is not treated as a
        // resume.
        if (billingClient != null) billingClient!!.endConnection()
        if (GarveFen.getInstance() != null) {
            GarveFen.getInstance()?.isPaused = false
        }
    }

    /**
     * Parses like onCreate, but host and data string are overwritten only when non-null. The
     * stored fallback is skipped if the path parse throws. handleDeepLink still runs for every
     * VIEW intent, and a null intent throws at the !!.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (isViewIntent(intent!!)) {
            try {
                deepLinkPath = intent.data?.path?.substring(1)!!
                intent.data?.let { deepLinkUri = it.toString() }

                logdExt("====deepLinkURL$deepLinkPath")
                if (intent.data?.host != null) {
                    deepLinkHost = intent.data?.host!!
                }
                if (intent.dataString != null) {
                    deepLinkData2 = intent.dataString!!
                }

                if (deepLinkPath.isEmpty()) {
                    val deepLink = AppUtils.getStringPref(this, "appsflyer_deeplink")
                    if (deepLink != null && deepLink.isNotEmpty()) {
                        deepLinkPath = deepLink
                    }
                }

            } catch (ignored: Exception) {
            }
            handleDeepLink()
        }
    }

    /**
     * Marks that the next onResume is a return from pause rather than a fresh start.
     */
    override fun onPause() {
        super.onPause()
        if (GarveFen.getInstance() != null) {
            GarveFen.getInstance()?.isPaused = true
        }
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        updateVipIcon(false)
    }

    override fun onResume() {
        super.onResume()

        // The fab is shown only alongside a visible bottom bar.
        if (getBottomNavigationView()?.visibility == View.VISIBLE)
            setFabVisibility(View.VISIBLE)

        // Home content is created only when no fragment is present and no deep link was handled.
        // "viplanding" set to "true" opens the VIP flow instead.
        if (getFragmentManagerFragment() == null && !deepLinkHandled) {
            if (AppUtils.getStringPref(this, "viplanding") == "true"){
                openVipFragment(true)
            }
            else {
                val homePageFragment = HomePageFragment()
                m(homePageFragment, fragmentTag, "slide_up")
            }
        }

        // When returning from a pause while the last session key belongs to the story pager or the
        // audio player, the collection series reloads. On a fresh start "audiolastplay" is cleared
        // instead, so the mini player stays hidden below.
        if (GarveFen.getInstance()?.isPaused == true) {
            if (GarveFen.sessionKey == StoryPagerActivity.getSessionValue() ||
                GarveFen.sessionKey == AudioPlayerActivity.getSessionValue()
            ) {
                val f = getFragmentManagerFragment()
                if (f != null && f is CollectionFragment) {
                    f.reloadSeries()
                    logdExt("On resume series is called ")
                }
            }
        } else {
            AppUtils.putStringPref(this, "audiolastplay", "")
            // playstoryid is cleared only when no audio kept the screen marked in the foreground.
            if (!appInForeground) {
                AppUtils.putStringPref(this, "playstoryid", "")
            }
            appInForeground = false
            bottomContainer?.setVisibility(View.GONE)

        }

        if (GarveFen.getInstance()?.isPaused == true) {
            AppUtils.putBooleanPref(this, "firebaseNotification_click", false)
        }
        if (GarveFen.getInstance() != null) {
            GarveFen.getInstance()?.isPaused = false
        }

        checkFreeTrial()
        // Set after the session-key checks above, which compare against the previous value.
        GarveFen.sessionKey = fragmentTag

        logdExt("===evguid:" + UserManager.getUserDetail().getEvGuid())

        // show the mini player while an audio is still queued
        val currentId = AppUtils.getStringPref(this, "audiolastplay")
        // Initial data is fetched only when no audio is queued.
        if (!currentId.isNullOrEmpty()) {
            appInForeground = true
            bottomContainer?.setVisibility(View.VISIBLE)
        } else {
            appInForeground = false
            bottomContainer?.setVisibility(View.GONE)

            fetchInitialData(this)
        }

        if (bottomContainer != null) bottomContainer!!.setOnClickListener(
            { view: View? -> openMiniPlayer(this, view) }
        )
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
    }

    // NavInteractionListener implementation
    override fun onSignInRequested() {
        logoutWithSession()
    }

    fun setCoinsView(view: View?) {
        coinsLayout = view
    }

    fun getFragmentTag(): String {
        return fragmentTag
    }

    /**
     * true locks the drawer closed and routes the up arrow to onNavigateBackClick. false unlocks
     * the drawer and removes that listener. The title start margin is in pixels, 0 or 30. The
     * drawer indicator stays hidden in both modes.
     */
    fun setNavigationMode(showBack: Boolean) {
        if (showBack) {
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            drawerToggle?.setDrawerIndicatorEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            toolbar?.setTitleMarginStart(0)
            toolbar?.requestLayout()
            if (!drawerToggleListenerSet) {
                drawerToggle?.setToolbarNavigationClickListener (
                    { view: View? -> onNavigateBackClick(this, view) }
                )
                drawerToggleListenerSet = true
            }
        } else {
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            // Throws if there is no action bar.
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            drawerToggle?.setDrawerIndicatorEnabled(false)
            drawerToggle?.setToolbarNavigationClickListener(null)
            drawerToggleListenerSet = false
            toolbar?.setTitleMarginStart(30)
            toolbar?.requestLayout()
        }
    }

    fun setFabVisibility(visibility: Int) {
        if (fab != null) fab!!.visibility = visibility
    }

    fun getCoinsCountView(): TextView? {
        return coinCountView
    }

    fun setLoginBtnVisibility(visibility: Int) {
        if (loginButton != null) loginButton?.visibility = (visibility)
    }




    private var isWaitingForOnStartOfFragment = false
    fun initializeScreen(activity: Context?) {
        runOnUiThread {
            isWaitingForOnStartOfFragment = false

            if (PremiumMks.getInstance(activity!!).isVipEnabled) {
            }

            val publicationId = getSessionValue()
            // A non-numeric stored value gives 0, which counts as a mismatch below.
            val pubId = AnalyticsDao.loadToStoryID().toIntOrNull() ?: 0

            // The user counts as logged in if any of the three token sources is non-empty.
            val isUserLogin =
                !loginToken.isNullOrEmpty() || AppUtils.getStringPref(Params.LOGIN_TOKEN).isNotEmpty() ||
                        !PreferenceManager.getInstance().getString(Params.LOGIN_TOKEN).isNullOrEmpty()

            // getSessionValue() must be numeric here, or toInt throws. The second branch fetches
            // for any known tab except Magazine and eBooks.
            if (PremiumMks.getInstance(activity).getPublicationId() &&
                (publicationId.toInt() != pubId || pubId == 0) &&
                isUserLogin
            ) {
                fetchInitialData(activity)
            } else if (getSessionKey() != null &&
                getSessionKey() != recipes_env.FRAGMENT_Magazine &&
                getSessionKey() != recipes_env.FRAGMENT_eBooks
            ) {
                fetchInitialData(activity)
            }

            logdExt("updatecall at 293" + getSessionKey())
        }
    }




    /**
     * The upgrade button shows only when VIP is enabled and VikatanMks reports a publication. The
     * slide animation and the stored VIP_CLICKED=true happen only when isVipCliked is true.
     */
    fun updateVipIcon(isVipCliked: Boolean) {
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            val actionBar = supportActionBar.customView
            val upgradeButton = actionBar.findViewById<RatingImageView>(R.id.subscribe_button)
            if (AppUtils.isVipEnabled(_self)) {
                if (VikatanMks.getInstance(_self).isPublication) {
                    upgradeButton.visibility = View.VISIBLE
                    upgradeButton.setImageUrl("", CachedImageService.getInstance())
                } else {
                    upgradeButton.visibility = View.GONE
                }

                if (isVipCliked) {
                    val slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_animation)
                    upgradeButton.startAnimation(slideAnimation)
                    AppUtils.putBooleanPref(this, Params.VIP_CLICKED, true)
                    GarveFen.getInstance()!!.setSessionValue("true")
                }
            } else {
                upgradeButton.visibility = View.GONE
            }
        }
    }


    /**
     * Returns early when VIP was already clicked outside a publication. Without a stored login
     * token it sets "viplanding" and opens login, which lets onResume reopen this flow.
     * VIP_CLICKED is cleared after either launch.
     */
    fun openVipFragment(isVipclick: Boolean) {
        if (AppUtils.getBooleanPref(this, Params.VIP_CLICKED, false)
            && !VikatanMks.getInstance(this)!!.isPublication
        ) {
            return
        }

        if (VikatanMks.getInstance(this)!!.isPublication) {
            if (AppUtils.getBooleanPref(this, Params.VIP_CLICKED, false) || isVipclick) {
                if (StringUtil.isEmpty(AppUtils.getStringPref(Params.LOGIN_TOKEN))) {
                    AppUtils.putStringPref(this, "viplanding", "true")
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                } else {
                    startActivity(Intent(this, VipActivity::class.java))
                }
                AppUtils.putBooleanPref(this, Params.VIP_CLICKED, false)
                updateVipIcon(isVipclick)
            }
        }
    }

    /**
     * Drawer positions: 0 magazines, 1 eBooks, 2 audio books, 3 news-feed collection, 4 legal
     * settings, 5 settings, 6 my list. Any other position opens settings through Utility.
     */
    private inner class NavInteractionAdapter : ViewHolderClickListener {
        override fun onClick(view: View, position: Int) {
            drawerLayout?.closeDrawer(recyclerView!!)

            when (position) {
                0 -> {
                    val session = GarveFen.getInstance()!!
                    // The previous key is saved before sessionKey changes. The fragment is
                    // replaced only when none is shown or the tab actually changed.
                    var lastActiveTabTmp = session.sessionKey
                    session.sessionKey= recipes_env.FRAGMENT_Magazine
                    if (getFragmentManagerFragment() == null ||
                        lastActiveTabTmp!!.compareTo(session.sessionKey) !== 0
                    )
                    m(
                        BrowseMagazinesFragment.getInstance(ClientConstants.FIRST,true),
                        fragmentTag,
                        "slide_left"
                    )
                }
                1 -> {
                    val session = GarveFen.getInstance()!!
                    var lastActiveTabTmp = session.sessionKey
                    session!!.sessionKey= recipes_env.FRAGMENT_eBooks
                    if (getFragmentManagerFragment() == null ||
                        lastActiveTabTmp!!.compareTo(session.sessionKey) !== 0
                    )
                    m(
                        eBooksFragment.getInstance(isAdsAfter5 = true),
                        fragmentTag,
                        "slide_up"
                    )
                }
                2 -> {
                    val session = GarveFen.getInstance()!!
                    var lastActiveTabTmp = session.sessionKey
                    session!!.sessionKey=(recipes_env.FRAGMENT_Audio_Books)
                    if (getFragmentManagerFragment() == null ||
                        lastActiveTabTmp!!.compareTo(session.sessionKey) !== 0
                    )
                    m(
                        AudioBooksFragment2.getInstance(isAdsAfter5 = true),
                        fragmentTag,
                        "slide_right"
                    )
                }
                3 -> {
                    val session = GarveFen.getInstance()!!
                    var lastActiveTabTmp = session.sessionKey
                    session!!.sessionKey=(recipes_env.FRAGMENT_NEWS_FEED)
                    if (getFragmentManagerFragment() == null ||
                        lastActiveTabTmp!!.compareTo(session.sessionKey) !== 0
                    ) {
                        val cll: CollectionFragment = CollectionFragment()
                        // Appends the "recently visited" text to the existing session value on
                        // each switch to this tab.
                        session.sessionValue= session.sessionValue + _self!!.getString(
                            R.string.recently_visited)
                        m(cll, fragmentTag, "slide_right")
                    }
                }
                4 -> {
                    // Positions 4 to 6 store the chosen position under "selected_item".
                    AppUtils.putIntPref(_self, "selected_item", position)

                    val intent = Intent(_self, LegalsSettingsActivity::class.java)
                    // The legal settings screen opens only when feedbackApi is non-null.
                    if (VikatanMks.getInstance(_self)!!.feedbackApi != null) {

                        intent.putExtra(
                            Params.START_ACTIVITY_SRC_KEY,
                            Params.START_ACTIVITY_SRC_KEY_DRAWER_ITEM
                        )
                        _self!!.startActivity(intent)
                    }
                }
                5 -> {
                    AppUtils.putIntPref(_self, "selected_item", position)
                    val settingsIntent = Intent(_self, SettingsActivity::class.java)
                    startActivity(settingsIntent)
                }
                6 -> {
                    AppUtils.putIntPref(_self, "selected_item", position)
                    val intent = Intent(_self, MyListActivity::class.java)
                    startActivity(intent)
                }
                else ->
                    Utility.startSettingsActivity(_self)
            }
        }

        override fun onLongClick(view: View, position: Int): Boolean {
            return false
        }
    }

    override fun onSubmit() {

    }

}
