package com.garvefen.vikatan.ui.main.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.services.OfflineService
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.photoeditor.CategoryActivity
import com.garvefen.vikatan.subscribe.SubscriptionHomeActivity
import com.garvefen.vikatan.subscribe.deeplink.SubscriptionDeeplink
import com.garvefen.vikatan.ui.main.activities.audio.AudioPlayerActivity
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.showShortToast
import analytics.trackEvent
import app.adapters.NavMenuAdapter
import app.stories.StoryStack
import base.BaseActivity
import app.ui.fragments.CollectionFragment2
import app.ui.fragments.FeedbackFragment
import app.ui.fragments.HomePageFragment
import app.ui.fragments.RateUsDialog
import app.ui.fragments.ReferAndEarnFragment
import fragments.HomeFragment
import app.premium.PremiumFragment
import java.util.Calendar

class MainActivity : BaseActivity(), NavMenuAdapter.NavInteractionListener,OfflineService.StoryListener,RateUsDialog.OnRatingSubmitListener {

    companion object {
        fun isEnabled(): Boolean {
            return isAppInForeground()
        }

        fun start(ctx: Context) {
            if (ctx is Activity) ctx.finish()
            val intent = Intent(ctx, MainActivity::class.java)
            ctx.startActivity(intent)
        }
    }

    private var minVersionCode = 0
    private var loginButton: Button? = null
    private var mergePopupView: TextView? = null
    private var paymentUrl: String? = null
    var deepLinkPath: String? = null
    var deepLinkHost: String? = null
    private var deepLinkHandled = false
    var deepLinkDataString: String? = null
    var deepLinkUri: String ?= null
    private val fragmentTag : String = ""
    private fun routeIntentDeepLink() {
        if (intent.hasExtra("notification_story_bundle_key")) {
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            val versionCode = packageInfo!!.versionCode
            if (minVersionCode > versionCode) {
                return
            }
            val notificationBundle: Bundle? =
                intent.getBundleExtra("notification_story_bundle_key")
            val mStoryAlertList: ArrayList<Story> =
                notificationBundle?.getParcelableArrayList<Story>("notification_story")!!
            val storyPagerIntent = Intent(this@MainActivity, StoryPagerActivity::class.java)
            storyPagerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val storyBundle = Bundle()
            StoryStack.getStack().push(mStoryAlertList)
            storyPagerIntent.putExtra("story_pager_activity_bundle", storyBundle)
            startActivity(storyPagerIntent)

            val analyticsBundle = Bundle()
            analyticsBundle.putString("action", "PushOpen")
            if (!mStoryAlertList.isEmpty()) {
                trackEvent(applicationContext, TrackingSource.EVENT, "[Push] ",
                    analyticsBundle,
                    mStoryAlertList[0].headline + mStoryAlertList[0].id)
                AnalyticsTracker.getInstance().logFirebaseEvent("Push", analyticsBundle)
            }
        } else if (!TextUtils.isEmpty(deepLinkPath)) {
            deepLinkHandled = true
            if (deepLinkPath!!.contains("mobile-deeplink")) {
                AppUtils.putBooleanPref(this@MainActivity, "waydeeplink", false)
                if (deepLinkPath!!.contains("story_page")) {
                    if (!TextUtils.isEmpty(deepLinkPath)) {
                        val lastPathSegment: String = getLastPathSegment()
                        if (!TextUtils.isEmpty(lastPathSegment)) {
                            if (currentFragment == null) {
                                val homePageFragment = HomePageFragment()
                                addFragment(
                                    homePageFragment,
                                    fragmentTag,
                                    "slide_up"
                                )
                            }
                            loadStoryBySlug(lastPathSegment)
                        }
                    }
                } else if (deepLinkPath!!.contains("subscription")){
                    if (currentFragment == null) {
                        val homePageFragment = HomePageFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    if(GarveFen.getInstance2().isUserLoggedIn()){
                        openSubscriptionHome("deeplink_click", "HomePage", "" )
                    }
                } else if(deepLinkPath!!.contains("payment/eBook")){
                    if (currentFragment == null) {
                        val homePageFragment = HomePageFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    try {
                        // Path segments with trailing empty parts removed
                        val split = deepLinkPath!!.split("/".toRegex())
                        val deeplinkArguments = split.dropLastWhile { it.isEmpty() }.toTypedArray()
                        val lastargumentData = deeplinkArguments[deeplinkArguments.size - 1]
                        val Url = AppConstants.getCheckoutUrl() + "book_id=" + lastargumentData + "&utm_source=garvefen&type=ebook&user_id=Encoded_User_ID&app_payment_from=ebook&sessid=" + AppUtils.getStringPref(applicationContext, "app_session_id")

                        paymentUrl = Url
                        if (GarveFen.getInstance2().isUserLoggedIn()) {
                            openPaymentWebview(lastargumentData, "", "FLP")
                        } else {
                            AppUtils.putStringPref(this@MainActivity,"previousScreenName", "deeplink")
                            startSubscription(lastargumentData, "",  "FLP")
                            LoginActivity.start(this, 2000)
                        }
                    } catch (e: Exception) {
                        showShortToast(this@MainActivity,getString(R.string.oops_error_msg))
                    }
                } else if(deepLinkPath!!.contains("payment/magazine_issue")){
                    if (currentFragment == null) {
                        val homePageFragment = HomePageFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    try {
                        val split = deepLinkPath!!.split("/".toRegex())
                        val deeplinkArguments = split.dropLastWhile { it.isEmpty() }.toTypedArray()
                        val lastargumentData = deeplinkArguments[deeplinkArguments.size - 1]
                        val firstargumentData = deeplinkArguments[deeplinkArguments.size - 2]
                        val Url = AppConstants.getSubscriptionUrl() + "issue_id="+ lastargumentData+"&mid="+firstargumentData+"&utm_source=garvefen&type=issue&user_id=Encoded_User_ID&app_payment_from=subsingleissue&sessid="+ AppUtils.getStringPref(applicationContext, "app_session_id")

                        paymentUrl = Url
                        if (GarveFen.getInstance2().isUserLoggedIn()) {
                            openPaymentWebview(firstargumentData + "-" + lastargumentData, "", "Single_Issue_Product")

                        } else {
                            startSubscription(firstargumentData + "-" + lastargumentData, "", "Single_Issue_Product")
                            AppUtils.putStringPref(this@MainActivity,"previousScreenName", "deeplink")
                            LoginActivity.start(this, 2000)
                        }
                    } catch (e: Exception) {
                        showShortToast(this@MainActivity,getString(R.string.oops_error_msg))
                    }
                } else if(deepLinkPath!!.contains("payment/magazine_all")){
                    if (currentFragment == null) {
                        val homePageFragment = HomePageFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    try {
                        val split = deepLinkPath!!.split("/".toRegex())
                        val deeplinkArguments = split.dropLastWhile { it.isEmpty() }.toTypedArray()
                        val lastargumentData =  deeplinkArguments[deeplinkArguments.size - 1]
                        val Url = AppConstants.getSubscriptionUrl() + "tariff_id="+ lastargumentData+"&utm_source=garvefen&type=tariff&user_id=Encoded_User_ID&app_payment_from=subsinglesub&sessid="+ AppUtils.getStringPref(applicationContext, "app_session_id")

                        paymentUrl = Url
                        if (GarveFen.getInstance2().isUserLoggedIn()) {
                            openPaymentWebview(lastargumentData, "", "Online_Subscription")
                        } else {
                            AppUtils.putStringPref(this@MainActivity,"previousScreenName", "deeplink")
                            startSubscription(lastargumentData, "",  "Online_Subscription")
                            LoginActivity.start(this, 2000)
                        }
                    } catch (e: Exception) {
                        showShortToast(this@MainActivity,getString(R.string.oops_error_msg))
                    }
                } else if(deepLinkPath!!.contains("magazine_preview")){
                    try {
                        val split = deepLinkPath!!.split("/".toRegex())
                        val deeplinkArguments = split.dropLastWhile { it.isEmpty() }.toTypedArray()
                        val lastargumentData = deeplinkArguments[deeplinkArguments.size - 1].toLong()
                        val firstargumentData = deeplinkArguments[deeplinkArguments.size - 2].toInt()
                        val calFrom = Calendar.getInstance()
                        calFrom.clear()
                        calFrom.setTimeInMillis(lastargumentData)
                        val fromTimestamp = calFrom.getTimeInMillis()
                        val calTo = Calendar.getInstance()
                        calTo.clear()
                        calTo.setTimeInMillis(lastargumentData)
                        calTo.add(Calendar.DAY_OF_YEAR, 1)
                        val toTimestamp = calTo.getTimeInMillis()
                        loadMagazinePreview(firstargumentData, fromTimestamp, toTimestamp)
                    } catch (e: Exception) {
                        showShortToast(this@MainActivity,getString(R.string.oops_error_msg))
                        resetToHome()
                    }
                } else if(deepLinkPath!!.contains("eBook_preview")){
                    if (currentFragment == null) {
                        val homePageFragment = HomePageFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    try {
                        val split = deepLinkPath!!.split("/".toRegex())
                        val deeplinkArguments = split.dropLastWhile { it.isEmpty() }.toTypedArray()
                        val lastargumentData = deeplinkArguments[deeplinkArguments.size - 1]
                        val firstargumentData = deeplinkArguments[deeplinkArguments.size - 2]
                        val intent = Intent(this@MainActivity, EBookPreviewActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.putExtra(EBookPreviewActivity.getBookSlugKey(), lastargumentData)
                        intent.putExtra(EBookPreviewActivity.getBookIdKey(), firstargumentData)
                        startActivity(intent)
                    } catch (e: Exception) {
                        showShortToast(this@MainActivity,getString(R.string.oops_error_msg))
                    }
                }else if (deepLinkPath!!.contains("collection_page")) {
                    if (!TextUtils.isEmpty(deepLinkPath)) {
                        val lastPathSegment: String = getLastPathSegment()
                        if (!TextUtils.isEmpty(lastPathSegment)) {
                            val collectionFragment = CollectionFragment2()
                            val args = Bundle()
                            args.putString("HomeFragment.ExtraSlug", lastPathSegment)
                            args.putString("EXTRA_COLLECTION_NAME", lastPathSegment)
                            collectionFragment.arguments = args
                            if (currentFragment == null) {
                                addFragment(
                                    collectionFragment,
                                    collectionFragment.screenName,
                                    "slide_left"
                                )
                            } else {
                                replaceFragment(
                                    collectionFragment,
                                    collectionFragment.screenName,
                                    "slide_left"
                                )
                            }
                        }
                    }
                } else if (deepLinkPath!!.contains("login_page")) {
                    if (currentFragment == null) {
                        val homePageFragment = HomePageFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    if (!GarveFen.getInstance2().isUserLoggedIn()) {
                        AppUtils.putStringPref(
                            this@MainActivity,
                            "previousScreenName",
                            "deeplink"
                        )
                    }
                    LoginActivity.start(this, 2000)
                }else if (deepLinkPath!!.contains("greetings_page")) {
                    if (currentFragment == null) {
                        val homePageFragment = HomePageFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    startActivity(Intent(this@MainActivity,CategoryActivity::class.java))
                }
                else if (deepLinkPath!!.contains("feedback")) {
                    if (currentFragment == null) {
                        val homePageFragment = HomePageFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    val feedbackFragment =
                        FeedbackFragment.newInstance()
                    addFragment(
                        feedbackFragment,
                        feedbackFragment.screenName,
                        "slide_left"
                    )
                    logeExt("FEEDBACKCall:3094")
                } else if (deepLinkPath!!.contains("games")) {
                    if (currentFragment == null) {
                        val homePageFragment = HomePageFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    openGamesWeb()
                } else if (deepLinkPath!!.contains("app_referral")) {
                    if (currentFragment == null) {
                        val homePageFragment = HomePageFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    if (!GarveFen.getInstance2().isUserLoggedIn()) {
                        AppUtils.putStringPref(
                            this@MainActivity,
                            "previousScreenName",
                            "deeplink"
                        )
                        LoginActivity.start(this, 2000)
                    }else{
                        addFragment(
                            ReferAndEarnFragment.newInstance(),
                            fragmentTag,
                            "slide_left"
                        )
                        if (intent.data?.getQueryParameter("referral_code") !== null){
                            val referralCode = intent.data?.getQueryParameter("referral_code")
                            if(AppUtils.getStringPref(this, "save_referral_code") !== null){
                                if(AppUtils.getStringPref(this, "save_referral_code") == "Y"){
                                    logdExt("install referrar API already called" )
                                }else{
                                    if(referralCode != null && referralCode.isNotEmpty()){
                                        AppUtils.putStringPref(this, "install_referral_code", referralCode)
                                        AppUtils.putStringPref(this, "save_referral_code", "Y")
                                        sendReferralCode(referralCode)
                                    }
                                }
                            }else{
                                if(referralCode != null && referralCode.isNotEmpty()){
                                    AppUtils.putStringPref(this, "install_referral_code", referralCode)
                                    AppUtils.putStringPref(this, "save_referral_code", "Y")
                                    sendReferralCode(referralCode)
                                }
                            }
                        }
                    }
                } else if (deepLinkPath!!.contains("ampstories")) {
                    if (currentFragment == null) {
                        val homePageFragment = HomeFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    val ampStoriesURL = "https://$deepLinkHost"
                    val webstoriesintent = Intent(this, WebStoriesActivity::class.java)
                    webstoriesintent.putExtra(
                        WebStoriesActivity().pageTitleKey,
                        ""
                    )
                    webstoriesintent.putExtra(
                        WebStoriesActivity().pageUrlKey,
                        "$ampStoriesURL/$deepLinkPath"
                    )
                    startActivity(webstoriesintent)
                } else if (deepLinkPath!!.contains("app-discover")) {
                    if (!TextUtils.isEmpty(deepLinkPath)) {

                        updateVipIcon(true)
                        val vikatanChoiceFragment = PremiumFragment()
                        val lastPathSegment: String = getLastPathSegment()

                        if (!TextUtils.isEmpty(lastPathSegment)) {
                            val collectionFragment = PremiumFragment()
                            val args = Bundle()
                            args.putString(
                                "HomeFragment.ExtraSlug",
                                resources?.getString(R.string.app_discover)
                            )
                            args.putString("EXTRA_COLLECTION_NAME", "Premium")
                            collectionFragment.arguments = args
                            if (currentFragment == null) {
                                addFragment(
                                    collectionFragment,
                                    collectionFragment.screenName,
                                    "slide_left"
                                )
                            } else {
                                replaceFragment(
                                    collectionFragment,
                                    collectionFragment.screenName,
                                    "slide_left"
                                )
                            }
                        }
                    }
                } else if (deepLinkHost == "store.example") {

                    val url =AppUtils()
                    url.openInChromeTab(this, Uri.parse(deepLinkDataString))
                } else if (deepLinkDataString!!.contains("appredirect")) {

                    val url =AppUtils()
                    url.openInChromeTab(this, Uri.parse(deepLinkDataString))
                }
                else {
                    handleDeepLink(deepLinkPath, deepLinkHost)
                }

            } else {
                AppUtils.putBooleanPref(this@MainActivity, "waydeeplink", false)
                if (deepLinkHost == "store.example") {
                    when {
                        deepLinkPath!!.contains("special-offer-promotion") -> {
                            if (!TextUtils.isEmpty(deepLinkUri)) {
                                if (currentFragment == null) {
                                    addFragment(HomePageFragment(), fragmentTag, "slide_up")
                                }
                                val linkUri = Uri.parse(deepLinkUri)
                                val promo = linkUri.getQueryParameter("offer_code")
                                val utm_source = linkUri.getQueryParameter("utm_source")
                                val utm_medium = linkUri.getQueryParameter("utm_medium")
                                val utm_compaing = linkUri.getQueryParameter("utm_campaign")
                                val intent = Intent(this, SubscriptionDeeplink::class.java)
                                intent.putExtra("utm_source", utm_source)
                                intent.putExtra("utm_medium", utm_medium)
                                intent.putExtra("utm_campaign", utm_compaing)
                                intent.putExtra("offer_code", promo)
                                startActivity(intent)
                            }
                        }
                        deepLinkPath!!.contains("offer-promotion") -> {
                            if (!TextUtils.isEmpty(deepLinkUri)) {
                                if (currentFragment == null) {
                                    addFragment(HomePageFragment(), fragmentTag, "slide_up")
                                }
                                val linkUri = Uri.parse(deepLinkUri)
                                val promo = linkUri.getQueryParameter("promo")
                                val utm_source = linkUri.getQueryParameter("utm_source")
                                val utm_medium = linkUri.getQueryParameter("utm_medium")
                                val utm_compaing = linkUri.getQueryParameter("utm_campaign")
                                val intent = Intent(this, SubscriptionDeeplink::class.java)
                                intent.putExtra("utm_source", utm_source)
                                intent.putExtra("utm_medium", utm_medium)
                                intent.putExtra("utm_campaign", utm_compaing)
                                intent.putExtra("offer_code", promo)
                                intent.putExtra("promo_code",true)
                                startActivity(intent)
                            } else {
                                if (currentFragment == null) {
                                    addFragment(HomePageFragment(), fragmentTag, "slide_up")
                                }
                            }
                        }
                        deepLinkPath!!.contains("vikatan-special-offers") -> {
                            if (currentFragment == null) {
                                addFragment(HomePageFragment(), fragmentTag, "slide_up")
                            }
                            val linkUri = Uri.parse(deepLinkUri)
                            val promo = linkUri.getQueryParameter("offer_code")
                            val utm_source = linkUri.getQueryParameter("utm_source")
                            val utm_medium = linkUri.getQueryParameter("utm_medium")
                            val utm_compaing = linkUri.getQueryParameter("utm_campaign")
                            val intent = Intent(this, SubscriptionDeeplink::class.java)
                            intent.putExtra("utm_source", utm_source)
                            intent.putExtra("utm_medium", utm_medium)
                            intent.putExtra("utm_campaign", utm_compaing)
                            intent.putExtra("offer_code", promo)
                            startActivity(intent)
                        }
                        deepLinkPath!!.contains("offer") -> {
                            if (currentFragment == null) {
                                addFragment(HomePageFragment(), fragmentTag, "slide_up")
                            }
                            val linkUri = Uri.parse(deepLinkUri)
                            val promo = linkUri.getQueryParameter("promo")
                            val utm_source = linkUri.getQueryParameter("utm_source")
                            val utm_medium = linkUri.getQueryParameter("utm_medium")
                            val utm_compaing = linkUri.getQueryParameter("utm_campaign")
                            val intent = Intent(this, SubscriptionDeeplink::class.java)
                            intent.putExtra("utm_source", utm_source)
                            intent.putExtra("utm_medium", utm_medium)
                            intent.putExtra("utm_campaign", utm_compaing)
                            intent.putExtra("offer_code", promo)
                            intent.putExtra("promo_code",true)
                            startActivity(intent)
                        }
                        else -> {
                            val linkUri = Uri.parse(deepLinkUri)
                            val promo = linkUri.getQueryParameter("offer_code")
                            val utm_source = linkUri.getQueryParameter("utm_source")
                            val utm_medium = linkUri.getQueryParameter("utm_medium")
                            val utm_compaing = linkUri.getQueryParameter("utm_campaign")
                            val intent = Intent(this, SubscriptionHomeActivity::class.java)
                            intent.putExtra("utm_source", utm_source)
                            intent.putExtra("utm_medium", utm_medium)
                            intent.putExtra("utm_campaign", utm_compaing)
                            intent.putExtra("offer_code", promo)
                            startActivity(intent)
                        }
                    }
                } else if (deepLinkHost == "special.example") {
                    when {
                        deepLinkPath!!.contains("vikatan-wb") -> {
                            if (currentFragment == null) {
                                addFragment(HomePageFragment(), fragmentTag, "slide_up")
                            }
                            if (!TextUtils.isEmpty(deepLinkUri)) {
                                if (NetworkUtils.isConnected(this)) {
                                    // A logged-in user is signed out first.
                                    if (GarveFen.getInstance2().isUserLoggedIn()) {
                                        mergePopupView?.visibility = View.VISIBLE
                                        loginButton?.visibility = View.GONE
                                        AppUtils.putStringPref(this, "show_merge_popup","Y")
                                        GarveFen.getInstance2().clearUserSession()
                                        AnalyticsTracker().logoutUser()
                                        logEvent("TapSignOut", "Home", "TapSignOut")
                                    }

                                    // Parse deep link data.
                                    val linkUri = Uri.parse(deepLinkUri)
                                    val code = linkUri.getQueryParameter("id")
                                    val redirect = linkUri.getQueryParameter("redirect")
                                    val type = linkUri.getQueryParameter("ft")

                                    // Save redirect URL if available.
                                    if (redirect != null && redirect.isNotEmpty()) {
                                        AppUtils.putStringPref(this, "redirect_url",redirect)
                                    }

                                    AppUtils.putBooleanPref(this, "magic_link_login", true)
                                    openDeepLink(code, "vikatan_wb", redirect, type)
                                }
                            }
                        }
                    }
                }
                  else if (deepLinkDataString!!.contains("appredirect")) {
                    val url =AppUtils()
                    url.openInChromeTab(this, Uri.parse(deepLinkDataString))
                } else if (deepLinkDataString!!.contains("ampstories")) {
                    if (currentFragment == null) {
                        val homePageFragment = HomeFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    logdExt("deepLinkDataString : $deepLinkDataString")
                    val webstoriesintent = Intent(this, WebStoriesActivity::class.java)
                    webstoriesintent.putExtra(
                        WebStoriesActivity().pageTitleKey,
                        ""
                    )
                    webstoriesintent.putExtra(
                        WebStoriesActivity().pageUrlKey,
                        deepLinkDataString
                    )
                    webstoriesintent.putExtra(
                        "story",
                        ""
                    )
                    startActivity(webstoriesintent)
                }
                else{
                    when {
                        deepLinkPath!!.contains("special-offer-promotion") -> {
                            if (!TextUtils.isEmpty(deepLinkUri)) {
                                if (currentFragment == null) {
                                    addFragment(HomePageFragment(), fragmentTag, "slide_up")
                                }
                                val linkUri = Uri.parse(deepLinkUri)
                                val promo = linkUri.getQueryParameter("offer_code")
                                val utm_source = linkUri.getQueryParameter("utm_source")
                                val utm_medium = linkUri.getQueryParameter("utm_medium")
                                val utm_compaing = linkUri.getQueryParameter("utm_campaign")
                                val intent = Intent(this, SubscriptionDeeplink::class.java)
                                intent.putExtra("utm_source", utm_source)
                                intent.putExtra("utm_medium", utm_medium)
                                intent.putExtra("utm_campaign", utm_compaing)
                                intent.putExtra("offer_code", promo)
                                startActivity(intent)
                            }else{
                                if (currentFragment == null) {
                                    addFragment(HomePageFragment(), fragmentTag, "slide_up")
                                }
                            }
                        }
                        deepLinkPath!!.contains("offer-promotion") -> {
                            if (!TextUtils.isEmpty(deepLinkUri)) {
                                if (currentFragment == null) {
                                    addFragment(HomePageFragment(), fragmentTag, "slide_up")
                                }
                                val linkUri = Uri.parse(deepLinkUri)
                                val promo = linkUri.getQueryParameter("promo")
                                val utm_source = linkUri.getQueryParameter("utm_source")
                                val utm_medium = linkUri.getQueryParameter("utm_medium")
                                val utm_compaing = linkUri.getQueryParameter("utm_campaign")
                                val intent = Intent(this, SubscriptionDeeplink::class.java)
                                intent.putExtra("utm_source", utm_source)
                                intent.putExtra("utm_medium", utm_medium)
                                intent.putExtra("utm_campaign", utm_compaing)
                                intent.putExtra("offer_code", promo)
                                intent.putExtra("promo_code",true)
                                startActivity(intent)
                            }
                        }
                        deepLinkPath!!.contains("vikatan-special-offers") -> {
                            if (currentFragment == null) {
                                addFragment(HomePageFragment(), fragmentTag, "slide_up")
                            }
                            val linkUri = Uri.parse(deepLinkUri)
                            val promo = linkUri.getQueryParameter("offer_code")
                            val utm_source = linkUri.getQueryParameter("utm_source")
                            val utm_medium = linkUri.getQueryParameter("utm_medium")
                            val utm_compaing = linkUri.getQueryParameter("utm_campaign")
                            val intent = Intent(this, SubscriptionDeeplink::class.java)
                            intent.putExtra("utm_source", utm_source)
                            intent.putExtra("utm_medium", utm_medium)
                            intent.putExtra("utm_campaign", utm_compaing)
                            intent.putExtra("offer_code", promo)
                            startActivity(intent)
                        }
                        deepLinkPath!!.contains("audio-book") -> {
                            if (currentFragment == null) {
                                addFragment(HomePageFragment(), fragmentTag, "slide_up")
                            }

                            if (NetworkUtils.isConnected(this)) {
                                try {
                                    // Print the original URL for debugging
                                    val originalUrl = deepLinkPath
                                    println("Audio originalUrl $originalUrl")

                                    // Split the path into segments
                                    val segments = originalUrl!!.split("/")

                                    // Check if there are enough segments to extract collectionID and audioSlug
                                    if (segments.size >= 3) {
                                        val collectionID = segments.getOrNull(1) // Second segment is collectionID
                                        val audioSlug = segments.drop(2).joinToString("/") // Remaining segments joined as audioSlug

                                        // Print the extracted values for debugging
                                        println("Audio collectionID $collectionID")
                                        println("Audio audioSlug $audioSlug")

                                        // Validate both collectionID and audioSlug before proceeding
                                        if (!collectionID.isNullOrEmpty() && audioSlug.isNotEmpty()) {
                                            // Open the AudioPlayerActivity with the extracted data
                                            val intent = Intent(this, AudioPlayerActivity::class.java)
                                            val bundleArgs = Bundle().apply {
                                                putInt("spa_args_story_position", 0)
                                                putString("spa_args_collection_id", collectionID)
                                                putString("spa_args_slug", audioSlug)
                                            }
                                            intent.putExtra("story_pager_activity_bundle", bundleArgs)
                                            startActivity(intent)
                                        }
                                    } else if(segments.size >= 2){
                                        val collectionID = segments.getOrNull(1) // Second segment is collectionID


                                        if (!TextUtils.isEmpty(collectionID) && !TextUtils.isEmpty(collectionID)) {
                                            val audioSlug = collectionID
                                            val collectionFragment = CollectionFragment2()
                                            val args = Bundle().apply {
                                                putString("HomeFragment.ExtraSlug", audioSlug)
                                                putString("EXTRA_COLLECTION_NAME", "")
                                                putBoolean("sub_collection", true)
                                                putString("collection_id", audioSlug)
                                                putString("Form_layout", "explorer-type-11")
                                            }
                                            collectionFragment.arguments = args
                                            if (currentFragment == null) {
                                                addFragment(
                                                    collectionFragment,
                                                    collectionFragment.screenName,
                                                    "slide_left"
                                                )
                                            } else {
                                                replaceFragment(
                                                    collectionFragment,
                                                    collectionFragment.screenName,
                                                    "slide_left"
                                                )
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                showOfflineDialog() // Display offline dialog
                            }


                        }

                        else -> {
                            handleDeepLink(deepLinkPath, deepLinkHost)
                        }
                    }
                }
            }
            stopPlayback()
        } else if (TextUtils.isEmpty(deepLinkPath)) {
            if (!deepLinkHost.isNullOrEmpty()) {
                if (deepLinkDataString!!.contains("appredirect")) {
                    val url =AppUtils()
                    url.openInChromeTab(this, Uri.parse(deepLinkDataString))
                } else{
                    handleDeepLink(deepLinkPath, deepLinkHost)
                }
            }
        } else {
            if (currentFragment == null) {
                val homePageFragment = HomePageFragment()
                addFragment(
                    homePageFragment,
                    fragmentTag,
                    "slide_up"
                )
            }
        }
        AppUtils.putStringPref(applicationContext, "appsflyer_deeplink", "") //reset app flyer deeplink

    }
}
