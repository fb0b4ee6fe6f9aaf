package com.garvefen.vikatan.ui.main.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.core.view.get
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.JsonObject
import com.garvefen.R
import com.garvefen.oxygen.models.NavMenuGroup
import com.garvefen.oxygen.services.OfflineService
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.models.LoginModel
import com.garvefen.vikatan.ui.main.models.UserDetail
import app.adapters.NavMenuAdapter
import base.BaseActivity
import app.preferences.PreferenceStore
import app.premium.PremiumFragment
import app.state.RequestParams
import app.state.UiDispatcher
import app.ui.fragments.AuthorProfileFragment
import app.ui.fragments.BookmarkFragment
import app.ui.fragments.CollectionFragment
import app.ui.fragments.CollectionFragment2
import app.ui.fragments.CollectionFragment3
import app.ui.fragments.FeedbackFragment
import app.ui.fragments.ForgotPasswordFragment
import app.ui.fragments.HomePageFragment
import app.ui.fragments.LoginFragment2
import app.ui.fragments.MagazineListFragment
import app.ui.fragments.MyLibraryFragment2
import app.ui.fragments.NotificationCenterFragment
import app.ui.fragments.OtpVerifyFragment
import fragments.RatingFragment
import app.ui.fragments.RedeemCouponFragment
import app.ui.fragments.RegistrationFragment2
import app.ui.fragments.ScratchCardFragment
import app.ui.fragments.SearchListFragment
import app.ui.fragments.SectionsPagerFragment
import app.ui.fragments.TagListFragment
import app.ui.fragments.UpdateUserProfileFragment
import app.ui.fragments.VideosFragment
import app.ui.fragments.ChangePasswordFragment
import app.ui.fragments.ChangePasswordFragment2
import app.ui.fragments.EbookFragment
import app.audiobook.player.AudioMiniPlayerFragment
import app.viewmodels.LoginViewModel
import analytics.AppUtils
import analytics.AnalyticsTracker
import analytics.AppConstants
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

open class MainActivity : BaseActivity(), NavMenuAdapter.NavInteractionListener, OfflineService.StoryListener, RatingFragment.OnRatingSubmitListener {

    companion object {
        /**
         * This lives in the companion, so it is shared by every MainActivity instance.
         */
        private var isPlayStoryFromHome = false

        fun isInForeground(): Boolean {
            return isAppInForeground()
        }

        /**
         * A calling Activity is finished before the new MainActivity is started.
         */
        fun restart(ctx: Context) {
            if (ctx is Activity) {
                ctx.finish()
            }
            ctx.startActivity(Intent(ctx, MainActivity::class.java))
        }
    }

    private var bottomContainer: FrameLayout? = null

    var presenter: NavMenuAdapter? = null
        private set
    private var drawerLayout: DrawerLayout? = null
    private var analyticsHelper: PreferenceStore? = null
    private var contentFrame: FrameLayout? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var appBarLayout: AppBarLayout? = null
    private var navIndex: Int = 0
    private var dimView: View? = null
    private var billingClient: com.android.billingclient.api.BillingClient? = null
    private var alertDialog: AlertDialog? = null
    var database: AppDatabase? = null
        private set
    private var sessionRepository: LoginViewModel? = null

    private val fragmentTag = ""

    private var isDrawerLocked = false

    /**
     * Ratings of 3 or fewer stars open in-app feedback. 4 stars and above open the store listing.
     * The user id is attached only when logged in.
     */
    override fun onRatingSubmitted(starCount: Int) {
        val params = Bundle()
        params.putInt("starcount", starCount)
        if (GarveFen.getInstance().isUserLoggedIn()) {
            params.putString(AppConstants.getUserIdKey(), RequestParams.getUserProfile().getUserId())
        }
        AnalyticsTracker.getInstance().logEvent("rating_count", params)
        AnalyticsTracker.getInstance().trackEvent("rating_count")
        if (starCount <= 3) {
            logeExt("FEEDBACKCall:5663")
            var fragment = FeedbackFragment.newInstance()
            replaceFragment(fragment, fragment.getFragmentTag(), "slide_left")
        } else {
            val uri: Uri = Uri.parse("market://details?id=" + packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY keeps the store page off the back stack. NEW_DOCUMENT with MULTIPLE_TASK
            // opens it in its own task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))
            }
        }

    }
    /**
     * The click lambdas capture the local alertDialog variable itself rather than its value at
     * that moment, so the buttons act on the dialog assigned after create.
     */
    fun showLogoutDialog() {
        var alertDialog: AlertDialog? = null
        val mBuilder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        val mView = LayoutInflater.from(this).inflate(R.layout.custom_alert_view, null)
        mBuilder.setView(mView)
        var activity = this
        val alert_header = mView.findViewById<ConstraintLayout>(R.id.alert_header)
        val alert_title = mView.findViewById<ConstraintLayout>(R.id.alert_title)
        val tv_alert_title = mView.findViewById<TextView>(R.id.tv_alert_title)
        val tv_alert_message = mView.findViewById<TextView>(R.id.tv_alert_message)
        val alert_imageView = mView.findViewById<ImageView>(R.id.alert_imageView)
        val btn_postive = mView.findViewById<Button>(R.id.btn_positive)
        val btn_negative = mView.findViewById<Button>(R.id.btn_negative)
        tv_alert_message.text = resources.getString(R.string.logout_alert_msg)
        alert_imageView.setBackgroundResource(R.drawable.ic_logout)
        btn_negative.setOnClickListener { v -> dismissAndReset(alertDialog, activity, v) }
        btn_postive.setOnClickListener { v ->
            dismissAndLogout(alertDialog, activity, v)
        }
        alertDialog = mBuilder.create()
        alertDialog?.show()

    }

    override fun onMenuItemSelected(searchitem: String) {
        val fragment = SearchListFragment()
        val bundle = Bundle()
        bundle.putString("SearchKey", "")
        fragment.arguments = bundle
        replaceFragment(fragment, "SearchScreen", "slide_down")
    }

    /**
     * Refreshes the home screen layout based on fragment type.
     */
    override fun refreshHomeLayout() {
        invalidateOptionsMenu()
        var currentFragment = supportFragmentManager.findFragmentById(R.id.home_container)

        // The listed fragments hide the content frame. Any other fragment, including none at all,
        // shows it.
        if (currentFragment !is SearchListFragment && currentFragment !is BookmarkFragment
            && currentFragment !is AuthorProfileFragment
            && currentFragment !is FeedbackFragment
            && currentFragment !is ScratchCardFragment
            && currentFragment !is RedeemCouponFragment
            && currentFragment !is RegistrationFragment2
            && currentFragment !is LoginFragment2
            && currentFragment !is OtpVerifyFragment
            && currentFragment !is UpdateUserProfileFragment
            && currentFragment !is TagListFragment
            && currentFragment !is ForgotPasswordFragment
            && currentFragment !is ChangePasswordFragment
            && currentFragment !is NotificationCenterFragment
            && currentFragment !is ChangePasswordFragment2) {

            contentFrame?.visibility = View.VISIBLE

        } else {

            contentFrame?.visibility = View.GONE
        }

        // CollectionFragment2 is excluded here even when it is also a HomePageFragment.
        if ((currentFragment is HomePageFragment && currentFragment !is CollectionFragment2)
            || currentFragment is PremiumFragment) {
            supportActionBar?.setDisplayShowCustomEnabled(true)
        } else {
            supportActionBar?.setDisplayShowCustomEnabled(false)

        }

        // Branches are tested in order and the first match wins. CollectionFragment and
        // CollectionFragment2 are checked before the HomePageFragment branch, so they get the
        // hidden bottom bar. A null fragment falls through to the last branch.
        if (currentFragment is SectionsPagerFragment || currentFragment is
                        MagazineListFragment
            || currentFragment is MyLibraryFragment2
            || currentFragment is EbookFragment
            || currentFragment is VideosFragment
            || currentFragment is PremiumFragment) {
            setNavigationMode(false)
            bottomNavigationView?.visibility = View.VISIBLE
            setFabVisibility(View.VISIBLE)

        } else if (currentFragment is CollectionFragment2 || currentFragment is CollectionFragment
        ) {
            setNavigationMode(true)
            bottomNavigationView?.visibility = View.GONE
            setFabVisibility(View.GONE)
        } else if (currentFragment is HomePageFragment ||
            currentFragment is CollectionFragment3) {
            setNavigationMode(false)
            bottomNavigationView?.visibility = View.VISIBLE
            setFabVisibility(View.VISIBLE)
        } else {
            bottomNavigationView?.visibility = View.GONE
            setFabVisibility(View.GONE)
            setNavigationMode(true)
        }
        // Runs after the visibility changes so the selected bottom item matches the fragment now
        // shown.
        syncBottomNavSelection()
    }
    fun showOfflineDialog() {
        // The dialog is built only while the field is null. This method never resets it, so later
        // calls do nothing while it is set.
        if (alertDialog == null) {
            val builder = AlertDialog.Builder(this)
            val view = this.layoutInflater.inflate(R.layout.dialog_mylibary_offline, null)
            var layoutParamsnew = WindowManager.LayoutParams()
            layoutParamsnew.width = WindowManager.LayoutParams.MATCH_PARENT
            with(builder) {
                with(builder) {
                    var offline = view.findViewById<TextView>(R.id.offline)
                    var offline_content = view.findViewById<TextView>(R.id.offline_content)
                    var offline_close = view.findViewById<AppCompatImageView>(R.id.offline_close)
                    alertDialog = builder.create()
                    alertDialog?.setView(view)
                    // Not cancelable, so only the close icon or the two text actions end it.
                    alertDialog?.setCancelable(false)
                    // Width matches the parent. Height is fixed at 800 pixels.
                    alertDialog?.window!!.setLayout(layoutParamsnew.width, 800)
                    alertDialog?.window!!.attributes.windowAnimations =
                        R.style.DialogTheme2
                    alertDialog?.show()
                    var activity = this@MainActivity

                    offline.setOnClickListener { v -> onFirstTabClick(activity, v) }
                    offline_content.setOnClickListener { v -> onThirdTabClick(activity, v) }
                    offline_close.setOnClickListener { v -> onCloseClick(activity, v) }

                }
            }
        }
    }

    /**
     * A fresh AudioMiniPlayerFragment is queried for its music service. Any exception is swallowed
     * so the stored playback keys below are still cleared.
     */
    fun stopPlayback() {
        try {
            var fragment: AudioMiniPlayerFragment = AudioMiniPlayerFragment()

            if (fragment != null && fragment.getMusicService() != null && fragment.getMusicService()
                    ?.isPlaying() == true) {
                fragment?.getMusicService()?.stopPlayback()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AppUtils.putString(this@MainActivity, "audiolastplay", "")
        // The story id is kept only when playback started from home. The flag is reset on every
        // call, so only the next stop keeps it.
        if (!isPlayStoryFromHome) {
            AppUtils.putString(this, "playstoryid", "")
        }
        isPlayStoryFromHome = false
        bottomContainer?.visibility = View.GONE
    }

    /**
     * This expects userProfile.created as epoch milliseconds, formatted in the device time zone.
     * In UTC, 0 gives "1970-01-01 00:00:00". A missing userProfile or attributes entry throws.
     */
    fun parseUserProfile(jsonObject: JsonObject, guid: String) {
        LoginModel()
        val detail = UserDetail()
        // Both SDK branches use the same pattern.
        val format: DateFormat = if (Build.VERSION.SDK_INT >= 24) SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        else SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val created = jsonObject.get("userProfile").asJsonObject.get("created").asLong
        val createdDate = format.format(Date(created))
        detail.createdDate = createdDate!!.toString()
        val jsonArray = jsonObject.get("userProfile").asJsonObject.get("attributes").asJsonArray
        // Attribute names not listed are ignored. A repeated name overwrites the earlier value.
        for (attribute in jsonArray) {
            when (attribute.asJsonObject.get("name").asString) {
                "email_address" -> detail.email = attribute.asJsonObject.get("value").asString
                "first_name" -> detail.firstName = attribute.asJsonObject.get("value").asString
                "mobile_number" -> {
                    var mobile = attribute.asJsonObject.get("value").asString
                    if (mobile != null) {
                        // Only one leading plus sign is dropped, so "+919876543210" is stored as
                        // "919876543210".
                        if (mobile.startsWith("+")) {
                            mobile = mobile.removeRange(0, 1)
                        }
                        detail.mobileNumber = mobile
                    }
                }
                "legacy_referral_code" -> {
                    // The legacy code fills both the legacy and the current referral code.
                    detail.legacyReferralCode = attribute.asJsonObject.get("value").asString
                    detail.referralCode = attribute.asJsonObject.get("value").asString
                }
                "legacy_uid" -> detail.legacyUid = attribute.asJsonObject.get("value").asString
                "password" -> detail.password = attribute.asJsonObject.get("value").asString
            }
        }
        detail.guid = guid
        sendEventAnalytics(detail)
    }

    fun launchBackgroundTask(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
        }
    }

    override fun getAppBarLayout(): AppBarLayout? {
        return appBarLayout
    }

    override fun onGroupSelected(group: NavMenuGroup?) {


        UiDispatcher.post({
            handleNavMenuClick(this, group)
        })
    }
    /**
     * The replace path uses fragmentTag as its tag. The add path tags the fragment with its story
     * title.
     */
    public fun openVipFragment(replace: Boolean) {
        supportActionBar?.setDisplayShowCustomEnabled(true)
        GarveFen.setVipClicked(true)
        setTitleVisibility(View.GONE)
        updateVipIcon(true)
        val vip = PremiumFragment()
        val vipBundle = Bundle()
        vipBundle.putString("HomeFragment.ExtraSlug", getResources()?.getString(R.string.app_discover))
        vipBundle.putString("EXTRA_COLLECTION_NAME", "Premium")
        vip.arguments = vipBundle

        if (replace)
            replaceFragment(vip, fragmentTag, "slide_up")
        else {
            addFragment(vip, getTitleForStory(vip), "slide_left")
        }
        // The VIP flag is persisted after the transaction is requested, and the bottom bar is then
        // moved to the VIP item.
        AppUtils.putBoolean(this, "VIP_CLICKED", GarveFen.isVipClicked())
        bottomNavigationView?.selectedItemId = R.id.action_vip

    }

    /**
     * Adding to compositeDisposable ties the subscription to that container's disposal. A null
     * events stream throws at !!.
     */
    public open fun observeSubscriptions() {
        val disposables = compositeDisposable
        disposables.add(GarveFen.getInstance().getAppComponent().getRxBus().events()?.subscribe {
            onEventReceived(this, it)
        }!!)
    }

    public fun getBillingClient(): com.android.billingclient.api.BillingClient? {
        return billingClient
    }

    /**
     * Each call adds another subscription, so repeated calls stack handlers for the same events.
     */
    public open fun startSubscription(subId: String, subPrice: String, subType: String) {
        val disposables = compositeDisposable
        disposables.add(GarveFen.getInstance().getAppComponent().getRxBus().events()?.subscribe {
            onSubscriptionResult(this, subId, subPrice, subType, it)
        }!!)
    }

    public fun getNavIndex(): Int {
        return navIndex
    }

    public fun getDimView(): View? {
        return dimView

    }

    /**
     * The user id comes from "ev_ss" when logged in or when the drawer is locked, and is empty
     * otherwise. A null "ev_sid" or "ev_did" throws at the !! below.
     */
    fun sendEventAnalytics(userDetail: UserDetail?) {
        val userId: String?
        if (GarveFen.getInstance().isUserLoggedIn() || isDrawerLocked) {
            userId = AppUtils.getString(this@MainActivity, "ev_ss")
        } else {
            userId = ""
        }
        sendEvolokEvent("", true, "vikatan",
            "", "",
            "", "", "article",
            "ANDROID_MOBILE_APP", "", userId!!, AppUtils.getString(this, "ev_sid")!!,
            AppUtils.getString(this, "ev_did")!!, 0, "",
            "", "", "storePage",
            "", "", "vikatan", "", "", "", "", "", "", userDetail)
    }

    /**
     * The drawer is looked up only once. drawerToggle must already be set when it is first found,
     * or the !! throws.
     */
    fun setupDrawer() {
        if (drawerLayout == null) {
            drawerLayout = findViewById<View?>(R.id.drawer_layout) as DrawerLayout?
            if (drawerLayout != null) {
                drawerLayout!!.addDrawerListener(drawerToggle!!)
            }
        }
        if (drawerLayout != null) {
            drawerLayout?.openDrawer(GravityCompat.END)
            drawerLayout?.let { it.get(0) }
        }
    }

    /**
     * Null arguments are sent as empty strings, and a null numseconds as 0. A null
     * sessionRepository makes the result null, which throws at the outer !!.
     */
    fun  sendEvolokEvent(capping: String?,allow_dupl:Boolean,publication: String?,day:String?,month:String?,year:String?,language:String?,content_group_code: String?,
                         page_type:String?,content_group_code2:String?,bvuid:String?,brandsessionid: String?,brandid:String?,numseconds:Long?,userAge: String?,userState:String?,articleid:String?,articletype:String?,authorid:String?,sectionname:String?,category:String?,custtypeval8:String?,subscription:String?,accname:String?,custvaltext3:String?,custvaltext4:String?,custvaltext5:String?,userDetail: UserDetail?) {
        val city=AppUtils.getString(applicationContext,"city")
        val Country=AppUtils.getString(applicationContext,"Country")
        // Throws if installation details are not set.
        val package_version=RequestParams.getInstallationDetails()!!.getAppVersionName()
        compositeDisposable.add(sessionRepository?.postEvolokEvent(capping ?: "", allow_dupl, publication ?: "", day ?: "", month ?: "", year ?: "", language ?: "", content_group_code ?: "", page_type ?: "", content_group_code2 ?: "", bvuid ?: "", brandsessionid ?: "", brandid ?: "", numseconds?:0,userAge ?: "",
            userState ?: "",articleid ?: "",articletype ?: "",authorid ?: "",sectionname ?: "",category ?: "",custtypeval8 ?: "",subscription ?: "",accname ?: "",custvaltext3 ?: "",custvaltext4 ?: "",custvaltext5 ?: "",city ?: "",Country ?: "", package_version ?: "")?.
        subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
            },{

                progressLayout?.visibility = View.GONE
                    logdExt("error from  evolok Event Api info === $it")
                })!!)
    }

}
