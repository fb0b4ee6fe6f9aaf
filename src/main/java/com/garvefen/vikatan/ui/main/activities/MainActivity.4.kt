package com.garvefen.vikatan.ui.main.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.preferences.LocalPreferenceManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.garvefen.R
import com.garvefen.oxygen.models.NavMenu
import com.garvefen.oxygen.models.NavMenuData
import com.garvefen.oxygen.models.NavMenuGroup
import com.garvefen.oxygen.services.OfflineService
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.audio.AudioPlayerActivity
import com.garvefen.vikatan.ui.main.models.UserDetail
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.encodeBase64
import analytics.showShortToast
import app.adapters.NavMenuAdapter
import base.BaseActivity
import app.viewmodels.AccountViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import app.state.RequestParams
import app.ui.fragments.BookmarkFragment
import app.ui.fragments.BulkTableFragment
import app.ui.fragments.EbookFragment
import app.ui.fragments.FeedbackFragment
import app.ui.fragments.MagazineListFragment
import app.ui.fragments.MyLibraryFragment2
import app.ui.fragments.MyNewsFilterFragment
import app.ui.fragments.NotificationCenterFragment
import app.ui.fragments.RateUsDialog
import app.ui.fragments.ReferAndEarnFragment
import app.ui.fragments.ScratchCardFragment
import app.ui.fragments.SectionsPagerFragment
import app.ui.fragments.SettingsFragment
import app.ui.fragments.TagListFragment
import app.premium.PremiumFragment
import app.events.LoginEventLogger

class MainActivity : BaseActivity(), NavMenuAdapter.NavInteractionListener, OfflineService.StoryListener, RateUsDialog.OnRatingSubmitListener {

    private var lastBackPressTime: Long = 0L
    private lateinit var navigationListener: BottomNavigationView.OnNavigationItemSelectedListener

    private val tag: String? = ""
    private var currentMenu: NavMenu? = null
    private var loginToken: String? = null
    private var deepLinkData: String? = null
    private var loginViewModel: AccountViewModel? = null
    private var flag: Boolean = false
    private var progressLayout: RelativeLayout? = null
    private var textView: TextView? = null
    private var fab: FloatingActionButton? = null
    private var drawerLayout: DrawerLayout? = null
    private var recyclerView: RecyclerView? = null

    companion object LAUNCHER {

        fun start(ctx: Context) {
            if (ctx is Activity) {
                ctx.finish()
            }
            ctx.startActivity(Intent(ctx, MainActivity::class.java))
        }

        fun isEnabled(): Boolean {
            return isAppInForeground()
        }
    }

    private fun onNavigationItemClick(activity: MainActivity, navMenuGroup: NavMenuGroup?) {
        activity.fab?.visibility = View.GONE
        val fragment: Fragment? = activity.supportFragmentManager.findFragmentById(R.id.home_container)
        if (navMenuGroup != null) {
            var selectedPosition = navMenuGroup.position
            val menuData: NavMenuData
            val type: String?
            if (selectedPosition == -1) {
                menuData = navMenuGroup.menuItem.data()
                type = navMenuGroup.menuItem?.type()
            } else {
                menuData = navMenuGroup.childItemList[selectedPosition].data()
                type = navMenuGroup.childItemList[selectedPosition].type()
                val nonSectionIndexValues = ArrayList<Int>()
                for (i in 0 until navMenuGroup.childItemList.size) {
                    if (!navMenuGroup.childItemList[i].isTypeSection()) {
                        nonSectionIndexValues.add(i)
                    }
                }
                // Every non-section menu placed before the selection shifts the position back by one
                for (i in 0 until nonSectionIndexValues.size) {
                    if (nonSectionIndexValues[i] > selectedPosition) {
                        logdExt("There is a non section menu only after the selected menu,not doing anything")
                    } else {
                        logdExt("There is a non section menu before the selected menu, reducing the selected position by one.")
                        selectedPosition--
                    }
                }
            }
            if (type.equals("section", true)) {
                if (activity.getString(R.string.gurupeyarchi_section_title_placeholder).equals(navMenuGroup.menuItem.title(), true)) {
                    var bulkTableFragment = BulkTableFragment()
                    val bundle = Bundle()
                    bundle.putString("HomeFragment.ExtraSlug", "gurupeyarchi")
                    bulkTableFragment.arguments = bundle
                    activity.openFragment(bulkTableFragment, bulkTableFragment.screenName, "slide_left");
                }
                else if (activity.getString(R.string.sanipeyarchi_section_title_placeholder).equals(navMenuGroup.menuItem.title(), true)) {
                    var bulkTableFragment = BulkTableFragment()
                    val bundle = Bundle()
                    bundle.putString("HomeFragment.ExtraSlug", "sanipeyarchi")
                    bulkTableFragment.arguments = bundle
                    activity.openFragment(bulkTableFragment, bulkTableFragment.screenName, "slide_left");
                }
                else{
                    val parentMenuId = navMenuGroup.menuItem.id()
                    val currentMenuId = activity.currentMenu?.id()
                    val isValidSection = currentMenuId != null && parentMenuId.toInt() == currentMenuId.toInt()
                    if (isValidSection && fragment is SectionsPagerFragment) {
                        SectionPagerActivity.start(activity, ArrayList<String>(), selectedPosition + 1)
                    } else {
                        activity.currentMenu = navMenuGroup.menuItem
                        activity.addNavMenuItems(navMenuGroup, selectedPosition + 1)
                    }
                }

            } else if (type.equals("link", true)) {
                //check link format
                if (menuData.url().contains("http")) {
                    var formattedUrl = menuData.url()
                    if (GarveFen.instance.isUserLoggedIn()) {

                        val userDetail = RequestParams.userDetail

                        val vuid = userDetail.vuid!!.toByteArray(charset = Charsets.UTF_8)
                        val encodedVUID = Base64.encodeToString(vuid, Base64.NO_WRAP)
                        val telemetryInfo = "id="
                                .plus(encodedVUID)
                                .plus("&utype=")
                                .plus(userDetail.getUserType())
                                .plus("&deviceid=")
                                .plus(AppConstants.getAndroidId(activity))
                        formattedUrl = if (formattedUrl.contains("?")) menuData.url() + "&" + telemetryInfo else menuData.url() + "?" + telemetryInfo
                    }

                    val intent = Intent(activity, WebActivity::class.java)
                    intent.putExtra(WebActivity().titleExtraKey, navMenuGroup.menuItem.title())
                    intent.putExtra(WebActivity().urlExtraKey, Uri.parse(formattedUrl).toString())
                    activity.startActivity(intent)
                } else {
                    activity.showShortToast("Invalid Link")
                }
            } else if (type.equals("tag", true)) {
                if (navMenuGroup.position == -1) {
                    if (!TextUtils.isEmpty(navMenuGroup.menuItem.tagName())) {
                        val tagListFragment = TagListFragment.newInstance(navMenuGroup.menuItem.tagName(), "")
                        activity.openFragment(tagListFragment, tagListFragment.screenName, "slide_left")
                    } else {
                        activity.showShortToast("Invalid tag")
                    }
                } else if (navMenuGroup.position >= 0) {
                    if (!TextUtils.isEmpty(navMenuGroup.childItemList[navMenuGroup.position].tagName())) {
                        val tagListFragment = TagListFragment.newInstance(navMenuGroup.childItemList[navMenuGroup.position].tagName(), "")
                        activity.openFragment(tagListFragment, tagListFragment.screenName, "slide_left")
                    } else {
                        activity.showShortToast("Invalid tag")
                    }
                }
            } else if (activity.getString(R.string.settings_menu_placeholder) == navMenuGroup.menuItem.title()) {
                val settingsFragment = SettingsFragment.newInstance()
                activity.openFragment(settingsFragment, settingsFragment.screenName, "slide_left")
            } else if (activity.getString(R.string.home_menu_placeholder) == navMenuGroup.menuItem.title()) {
                activity.resetToHome()
            } else if (activity.getString(R.string.notification_menu_placeholder) == navMenuGroup.menuItem.title()) {
                activity.setFabVisibility(View.GONE)
                val notificationCenterFragment = NotificationCenterFragment()
                activity.openFragment(notificationCenterFragment, notificationCenterFragment.screenName, "slide_left")
            } else if (activity.getString(R.string.subscribe_menu_placeholder) == navMenuGroup.menuItem.title()) {

                if (GarveFen.instance.isUserLoggedIn()) {
                    activity.openSubscriptionHome("direct_app", "side_menu_button", "side_menu_button")
                } else {
                    activity.showSubscribeDialog()
                }
            } else if (activity.getString(R.string.my_account) == navMenuGroup.menuItem.title()) {
                try {
                    val requestParams = RequestParams
                    var mobile = ""
                    if (!TextUtils.isEmpty(requestParams.userDetail.mobileNumber)) {
                        mobile = requestParams.userDetail.mobileNumber!!
                    }
                    if (!TextUtils.isEmpty(requestParams.userDetail.emailId)) {
                        mobile = requestParams.userDetail.emailId!!
                    }

                    val userId = requestParams.userDetail.userId!!.toByteArray(Charsets.UTF_8).let { u ->
                        Base64.encodeToString(u, Base64.NO_WRAP)
                    }

                    val encodedUserName = mobile.toByteArray(Charsets.UTF_8).let { u ->
                        Base64.encodeToString(u, Base64.NO_WRAP)
                    }
                    val pass: String = requestParams.userDetail.password ?: ""

                    val baseUrl = "https://login.newsportal.example/app_login.php?userid=" + userId + "&username=" + encodedUserName + "&password=" + pass + "&utm_source=newsportalapp&type=applogin&platform=android&version=" + requestParams.installationDetails?.appVersionName + "&devicetype=" + requestParams.installationDetails?.deviceType + "&deviceid=" + requestParams.installationDetails?.deviceId
                    val intent = Intent(activity, WebActivity::class.java)
                    intent.putExtra(WebActivity().titleExtraKey, activity.getString(R.string.my_account))
                    intent.putExtra(WebActivity().urlExtraKey, baseUrl)
                    activity.startActivity(intent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else if (activity.getString(R.string.my_offer) == navMenuGroup.menuItem.title()) {

                val requestParams = RequestParams
                var mobile = ""
                if (!TextUtils.isEmpty(requestParams.userDetail.mobileNumber)) {
                    mobile = requestParams.userDetail.mobileNumber!!
                }
                if (!TextUtils.isEmpty(requestParams.userDetail.emailId)) {
                    mobile = requestParams.userDetail.emailId!!
                }

                val userId = requestParams.userDetail.userId!!.toByteArray(Charsets.UTF_8).let { u ->
                    Base64.encodeToString(u, Base64.NO_WRAP)
                }

                val encodedUserName = mobile.toByteArray(Charsets.UTF_8).let { u ->
                    Base64.encodeToString(u, Base64.NO_WRAP)
                }
                val pass: String = requestParams.userDetail.password ?: ""

                val baseUrl = "https://login.newsportal.example/app_login.php?userid=" + userId + "&username=" + encodedUserName + "&password=" + pass + "&utm_source=newsportalapp&type=applogin&platform=android&version=" + requestParams.installationDetails?.appVersionName + "&devicetype=" + requestParams.installationDetails?.deviceType + "&deviceid=" + requestParams.installationDetails?.deviceId + "&redirect_url=myoffers"
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra(WebActivity().titleExtraKey, activity.getString(R.string.my_offer))
                intent.putExtra(WebActivity().urlExtraKey, baseUrl)
                activity.startActivity(intent)


            } else if (activity.getString(R.string.coupon_menu_placeholder) == navMenuGroup.menuItem.title()) {

                if (GarveFen.instance.isUserLoggedIn()) {
                    val scratchCardFragment = ScratchCardFragment.newInstance()
                    activity.openFragment(scratchCardFragment, scratchCardFragment.screenName, "slide_left")
                } else {
                    LoginActivity.start(activity, 3000)
                }

            } else if (activity.getString(R.string.bookmark_menu_placeholder) == navMenuGroup.menuItem.title()) {

                val bookmarkFragment = BookmarkFragment.newInstance()
                activity.openFragment(bookmarkFragment, bookmarkFragment.screenName, "slide_left")

            } else if (activity.getString(R.string.my_news) == navMenuGroup.menuItem.title()) {

                val myNewsFilterFragment = MyNewsFilterFragment().also { frag ->
                    frag.arguments = Bundle().also { bundle -> bundle.putBoolean("IS_SHOW_FILTER", false) }
                }
                activity.openFragment(myNewsFilterFragment, myNewsFilterFragment.screenName, "slide_left")
            } else if (activity.getString(R.string.login) == navMenuGroup.menuItem.title()) {
                AppUtils.saveValue(activity, "previousScreenName", "sideMenuLogin")
                LoginActivity.start(activity, 2000)
                activity.logEvent("TapSignIn", "Home", "TapSignIn")

                activity.stopPlayback()
            } else if (activity.getString(R.string.menu_signout) == navMenuGroup.menuItem.title()) {
                activity.logoutWithSession()
            } else if (activity.getString(R.string.menu_refer_and_earn) == navMenuGroup.menuItem.title()) {
                if (GarveFen.instance.isUserLoggedIn()) {
                    val referAndEarnFragment = ReferAndEarnFragment.newInstance()
                    activity.openFragment(referAndEarnFragment, referAndEarnFragment.screenName, "slide_left")
                } else {
                    LoginActivity.start(activity, 4000)
                }
            } else if (activity.getString(R.string.menu_games) == navMenuGroup.menuItem.title()) {
                activity.openGamesWeb()
            } else if (activity.getString(R.string.settings_feeback) == navMenuGroup.menuItem.title()) {
                val feedbackFragment = FeedbackFragment()
                activity.openFragment(feedbackFragment, feedbackFragment.screenName, "slide_left")
            } else if (activity.getString(R.string.logout) == navMenuGroup.menuItem.title()) {
                activity.showLogoutDialog()
            } else {
                activity.fab?.visibility = View.VISIBLE
            }
        } else {
            // Home
            if (activity.supportFragmentManager.backStackEntryCount == 0) {
                logdExt("Already on Home screen, Don't do any thing")
            } else {
                activity.resetToHome()
            }
        }

        activity.drawerLayout?.closeDrawer(GravityCompat.END)
    }

    private fun onSubscriptionResult(activity: MainActivity, subId: String, subPrice: String, subType: String, it: Any?) {
        when (it) {
            is LoginEventLogger -> {
                val userId = RequestParams.userDetail.userId!!
                activity.loginToken = userId
                activity.deepLinkData = userId.encodeBase64()
                activity.openPaymentWebview(subId, subPrice, subType)
            }
        }
    }

    private fun openDeepLink(slug: String?, action: String?, id: String?, ft: String?) {

       AppUtils().trackLoginEvent(this, "login-continue", "", "deeplink")

        val jsonObject = JsonObject().apply {
            addProperty("action", action)
            addProperty("id", slug)
            ft?.let {
                addProperty("ft", ft)
            }
        }

        handleLoginResponse(jsonObject, true, false, false)

    }

    private fun openMiniPlayer(activity: MainActivity, view: View) {
        val intent = Intent(activity, AudioPlayerActivity::class.java)

        val bundle = Bundle()
        bundle.putBoolean("from_mini_player", true)
        intent.putExtra("story_pager_activity_bundle", bundle)

        activity.startActivity(intent)
    }

    private fun syncBottomNavSelection() {
        bottomNavigationView()?.setOnNavigationItemSelectedListener(null)
        val fragment = supportFragmentManager.findFragmentById(R.id.home_container)
        val isMagazine = fragment is MagazineListFragment
        val bottomNavItemId = when {
            isMagazine -> R.id.action_magazine
            fragment is PremiumFragment -> R.id.action_vip
            fragment is EbookFragment -> R.id.action_ebook
            fragment is MyLibraryFragment2 -> R.id.action_my_library
            else -> R.id.action_home
        }

        if (isMagazine) {
            if (!(fragment as MagazineListFragment).isLoaded) {
                bottomNavigationView()?.selectedItemId = bottomNavItemId
            }
        } else
            bottomNavigationView()?.selectedItemId = bottomNavItemId

        bottomNavigationView()?.setOnNavigationItemSelectedListener(navigationListener)
    }

    private fun encodeRequestPayload(payLoad: String, userId: String, key: String): String {

        val jsonobj = JsonObject().apply {
            addProperty(key, payLoad)
            addProperty("user_id", userId)
            addProperty("channel", "ANDROID_MOBILE_APP")
        }
        logdExt("====${jsonobj.toString()}")
        val encodestr1 = jsonobj.toString().toByteArray(Charsets.UTF_8).let { jsonString -> Base64.encodeToString(jsonString, Base64.NO_WRAP) }
        logdExt("====${encodestr1}")
        val encodestr2 = encodestr1.toByteArray(Charsets.UTF_8).let { jsonString -> Base64.encodeToString(jsonString, Base64.NO_WRAP) }
        logdExt("====${encodestr2}")
        return encodestr2
    }



    private fun saveUserDetail(userDetail: UserDetail?) {
        progressLayout?.visibility = View.GONE
        userDetail?.let {
            RequestParams.userDetail = it
            val mUserDetailsStr = Gson().toJson(userDetail)
            applicationContext?.let { LocalPreferenceManager(it) }?.setString("SP_USER_DETAIL", mUserDetailsStr)
            AnalyticsTracker().setUserProperties(userDetail = it)
        }
    }

    private fun handleInstallReferrer(articleSlug: String, referrerAppName: String) {
        AppUtils.saveFlag(this, "INSTALL_REFERRER", false)
        reportInstantExperience(
                source = "",
                articleId = 0,
                sessionId = 0,
                isExperience = false,
                articleSlug = articleSlug,
                referrerAppName = referrerAppName
        )
    }

    private fun handleBackPress() {
        if (lastBackPressTime + 2000 >= System.currentTimeMillis())
            super.onBackPressed()
        else
            showShortToast(getString(R.string.info_exit_from_application))
        lastBackPressTime = System.currentTimeMillis()
    }

}
