package com.garvefen.vikatan.ui.main.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.NavMenu
import com.garvefen.oxygen.models.NavMenuGroup
import com.garvefen.oxygen.models.config.PublisherConfig
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.services.OfflineService
import com.garvefen.oxygen.services.PublisherConfigServiceApi
import com.garvefen.oxygen.services.RetrofitApiClient
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.filemanager.AppFileUtils
import com.garvefen.vikatan.ui.main.models.OfferActivationMessage
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import base.BaseActivity
import app.viewmodels.AccountViewModel
import app.adapters.NavMenuAdapter
import app.state.DefaultUserEntityFactory
import app.state.UiDispatcher
import app.preferences.LocalPreferenceManager
import app.stories.StoryStack
import app.ui.fragments.BaseFragment
import app.ui.fragments.EbookFragment
import app.ui.fragments.HomePageFragment
import app.ui.fragments.MagazineListFragment
import app.ui.fragments.MyLibraryFragment2
import app.ui.fragments.RateUsDialog
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.encodeBase64

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class MainActivity : BaseActivity(),
    NavMenuAdapter.NavInteractionListener,
    OfflineService.StoryListener,
    RateUsDialog.OnRatingSubmitListener {

    private var drawerToggle: ActionBarDrawerToggle? = null
    private var progressLayout: RelativeLayout? = null
    private lateinit var mLoginViewModel: AccountViewModel
    private var alertDialog: AlertDialog? = null
    private var libraryTabPosition = 0
    /* Variable Declarations */
    private var deepLinkData: String? = ""
    private var deepLinkData2: String? = null
    private var deepLinkHost: String? = null
    private val screenTag: String = "MainActivity"
    private var currentTitle: String? = null
    private var minVersionCode = 0
    private var mergePopupView: TextView? = null
    private var loginButton: Button? = null
    private var coinsLayout: View? = null
    private var coinCountView: TextView? = null

    companion object Launcher {
        fun start(appContext: Context) {
            (appContext as? Activity)?.finish()
            appContext.startActivity(Intent(appContext, MainActivity::class.java))
        }

        /**
         * Held in the companion, so a single value is shared by every MainActivity instance and
         * can be read without one.
         */
        private var appInForeground = false

        fun isAppInForeground(): Boolean {
            return appInForeground
        }
    }

    private fun fetchPublisherConfig(isOkToUpdateSections: Boolean = true) {
        val apiService =
            RetrofitApiClient.getRetrofitApiClient().create(PublisherConfigServiceApi::class.java)
        // The request is held in compositeDisposable so disposing it cancels the call. onError is
        // empty, so on failure every stored value from an earlier run is kept.
        compositeDisposable.add(
            apiService.getPublisherConfig().subscribeOn(Schedulers.io())
                .map { publisherConfig: PublisherConfig -> publisherConfig }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSubscriber<PublisherConfig>() {
                    override fun onNext(publisherConfig: PublisherConfig) {
                        // Initialize Quintype analytics service with configuration
                        QuintypeAnalyticsService.initialize(applicationContext, publisherConfig)

                        // Save publisher configuration when it contains a layout
                        if (publisherConfig.layout != null) {
                            // The whole config is serialized and stored only when a layout is
                            // present; otherwise the copy saved earlier stays.
                            AppUtils.putStringPref(
                                this@MainActivity, "sp_publisher_config",
                                Gson().toJson(publisherConfig) as String
                            )
                        }

                        val cdnName = publisherConfig.cdnName
                        val copyright = publisherConfig.publisherSettings
                            ?.copyright
                        val publisherName = publisherConfig.publisherName
                        val shrubberyHost = publisherConfig.shrubberyHost
                        val polltypeHost = publisherConfig.polltypeHost

                        // Extract static page URLs
                        val staticPageUrls = publisherConfig.staticPageUrls
                        if (staticPageUrls != null) {
                            // Order of the checks matters: the first substring that matches wins,
                            // so a URL containing both "feedback" and "faq" is stored as
                            // SP_FEEDBACK. A later URL matching the same key overwrites an earlier
                            // one.
                            for (url in staticPageUrls) {
                                if (url.contains("terms-and-conditions")) {
                                    LocalPreferenceManager.getInstance(this@MainActivity).setString("SP_TERMS_AND_CONDITION", url)
                                } else if (url.contains("privacy-policy")) {
                                    LocalPreferenceManager.getInstance(this@MainActivity).setString("SP_PRIVACY_POLICY", url)
                                } else if (url.contains("about-us")) {
                                    LocalPreferenceManager.getInstance(this@MainActivity).setString("SP_ABOUT_US", url)
                                } else if (url.contains("contact-us")) {
                                    LocalPreferenceManager.getInstance(this@MainActivity).setString("SP_CONTACT_US", url)
                                } else if (url.contains("powered-by")) {
                                    LocalPreferenceManager.getInstance(this@MainActivity).setString("powered-by", url)
                                } else if (url.contains("feedback")) {
                                    LocalPreferenceManager.getInstance(this@MainActivity).setString("SP_FEEDBACK", url)
                                } else if (url.contains("faq")) {
                                    LocalPreferenceManager.getInstance(this@MainActivity).setString("SP_FAQ", url)
                                }
                            }
                        }


                        // Store in LocalPreferenceManager
                        val preferenceManager = LocalPreferenceManager(this@MainActivity)
                        // These casts assume the config fields are non-null. A null one throws
                        // here, and the preferences after it in this callback are not written.
                        preferenceManager.setString(
                            "SP_CDN_IMAGE_NAME",
                            cdnName as String
                        )

                        // Store in AppUtils
                        AppUtils.putStringPref(
                            this@MainActivity,
                            "SP_PUBLISHER_COPYRIGHT",
                            copyright as String
                        )
                        AppUtils.putStringPref(
                            this@MainActivity,
                            "SP_PUBLISHER_NAME",
                            publisherName as String
                        )
                        AppUtils.putStringPref(
                            this@MainActivity,
                            "SP_SHRUBBERY_HOST",
                            shrubberyHost as String
                        )
                        AppUtils.putStringPref(
                            this@MainActivity,
                            "SP_POLLTYPE_HOST",
                            polltypeHost as String
                        )

                        // Save sections
                        if (publisherConfig.sections != null) {
                            // Sections are replaced only when the config has them, so a config
                            // without sections keeps the stored list.
                            val sectionsAsString =
                                Gson().toJson(publisherConfig.sections)
                            val prefManager = LocalPreferenceManager(this@MainActivity)
                            prefManager.setString("SP_SECTIONS", sectionsAsString)
                        }
                    }

                    override fun onError(t: Throwable) {
                    }

                    override fun onComplete() {
                        logdExt("publisher config onCompleted")
                    }

                })
        )
    }

    private fun onFirstLibraryTabClick(view: View) {
        // libraryTabPosition must be set before selecting the library item, because that branch
        // reads it into the "tabposition" bundle. This handler gives 0; the third-tab handler
        // gives 2.
        UiDispatcher.schedule({
            libraryTabPosition = 0
            bottomNavigationView?.selectedItemId = R.id.action_my_library
            alertDialog?.dismiss()
            alertDialog = null
        })
    }

    private fun clearCacheDirectory() {
        // Delete cached magazines, ignoring any failure
        Observable.fromCallable {
            val offlineMagazinePath = AppUtils().onlineMagazineDir(this)
            AppFileUtils.removeDirectory(File(offlineMagazinePath))
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { }
    }

    private fun openGamesWeb() {
        val isLoggedIn = GarveFen.getInstance().isUserLoggedIn()
        var urlToOpen = " https://games.example/?source=app&pfrom=appmenux&id=NzM0N3E0bg==&utype=T"
        if (isLoggedIn) {
            val requestParams = DefaultUserEntityFactory
            val userIdPart = requestParams.userDetail.userId
            // NO_WRAP keeps line breaks out of the encoded id, so it stays on one line in the
            // query string.
            val userIdBase64 = Base64.encodeToString(userIdPart!!.toByteArray(), Base64.NO_WRAP)
            val encrpyUserDetails =
                "id=$userIdBase64&utype=${requestParams.userDetail.userType}&deviceid=${AppConstants.getAndroidId(this)}"
            // The base URL already carries a query, so the user part joins with "&". The "?"
            // branch covers a base without one.
            urlToOpen = if (urlToOpen.contains("?")) {
                "$urlToOpen&$encrpyUserDetails"
            } else {
                "$urlToOpen?$encrpyUserDetails"
            }
        }

        val intent = Intent(this@MainActivity, WebActivity::class.java)
        intent.putExtra(WebActivity().titleExtraKey, "Games")
        intent.putExtra(WebActivity().getUrlExtraKey(), urlToOpen)
        startActivity(intent)
    }

    private fun onThirdLibraryTabClick(view: View) {
        UiDispatcher.schedule({
            libraryTabPosition = 2
            bottomNavigationView?.selectedItemId = R.id.action_my_library
            alertDialog?.dismiss()
            alertDialog = null
        })
    }

    /* Accepts StoryCardData */
    private fun openStoryPager(storyCardData: Story) {
        progressLayout?.visibility = View.GONE

        val currentVersionCode: Int
        var packageInfo: PackageInfo? = null
        try {
            packageInfo =
                packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Obtain the current version code
        currentVersionCode = packageInfo!!.versionCode
        // minVersionCode 0 means the minimum is not known yet, so this keeps re-posting itself
        // every 100 ms until it becomes non-zero. Once it is known, a build older than the minimum
        // returns without opening anything.
        if (minVersionCode != 0) {
            if (minVersionCode > currentVersionCode) {
                return
            }
            val storylist =
                java.util.ArrayList<Story>()
            storylist.add(storyCardData)
            val intent = Intent(this, StoryPagerActivity::class.java)
            // If a StoryPagerActivity is already in the task, the activities above it are cleared
            // and that instance is reused.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val args = Bundle()
            args.putInt("spa_args_story_position", 0)
            // The story list is handed over through StoryStack rather than the intent. The bundle
            // only carries index 0, which is the single story pushed here.
            StoryStack.getInstance().push(storylist)
            intent.putExtra(
                "story_pager_activity_bundle",
                args
            )
            startActivity(intent)
            return
        }
        // Minimum version not known yet, try again shortly
        Handler().postDelayed({ openStoryPager(storyCardData) }, 100L)
    }

    private fun onExitClick(view: View) {
        UiDispatcher.schedule({
            finish()
        })
    }

    /**
     * Returning true lets the navigation view show the item as selected. The fragment switch
     * itself is deferred through UiDispatcher.
     */
    private fun onBottomNavItemSelected(item: MenuItem): Boolean {
        UiDispatcher.schedule({
            when (item.itemId) {
                R.id.action_ebook -> {
                    supportActionBar?.setDisplayShowCustomEnabled(false)
                    setToolbarSearchVisible(false)
                    val ebookFragment = EbookFragment.newInstance()
                    addFragment(ebookFragment, getTitleForStory(ebookFragment), "slide_left")
                }

                R.id.action_home -> {
                    supportActionBar?.setDisplayShowCustomEnabled(true)
                    setToolbarSearchVisible(false)
                    resetToHome()
                }

                R.id.action_magazine -> {
                    supportActionBar?.setDisplayShowCustomEnabled(false)
                    setToolbarSearchVisible(false)
                    val magazineFragment = MagazineListFragment.newInstance()
                    addFragment(magazineFragment, getTitleForStory(magazineFragment), "slide_left")
                }

                R.id.action_my_library -> {
                    supportActionBar?.setDisplayShowCustomEnabled(false)
                    setToolbarSearchVisible(false)
                    val libraryFragment = MyLibraryFragment2.newInstance()
                    val bundle = Bundle()
                    // Keeps whatever position the last tab click set; it starts at 0 when none has
                    // run.
                    bundle.putInt("tabposition", libraryTabPosition)
                    libraryFragment.arguments = bundle
                    addFragment(libraryFragment, getTitleForStory(libraryFragment), "slide_left")
                }

                else -> {
                }
            }
        })
        return true
    }

    /**
     * Every group built here gets the same menu id "0"; only the image and title differ.
     */
    private fun buildMenuGroup(imageResId: Int, title: String): NavMenuGroup {
        val iconRev = NavMenuGroup().apply {
            setmImageResource(imageResId)
        }

        val navMenu = NavMenu().apply {
            id("0")
            title(title)
        }

        return iconRev.apply {
            setMenuItem(navMenu)
        }
    }

    /**
     * The views are switched to the logged-out state and the flags written before the session is
     * cleared. The login screen opens last, with request code 2000.
     */
    private fun signOut() {
        stopPlayback()

        if (mergePopupView != null) {
            mergePopupView!!.visibility = View.VISIBLE
        }
        if (loginButton != null) {
            loginButton!!.visibility = View.GONE
        }
        if (coinsLayout != null) {
            coinsLayout!!.visibility = View.VISIBLE
        }

        if (coinCountView != null) {
            // A signed-out user is shown a coin count of 100.
            coinCountView!!.text = "100"
        }


        // Flag to show merge popup
        AppUtils.putStringPref(this, "show_merge_popup", "Y")
        // An empty string clears the stored interest topics.
        AppUtils.putStringPref(this, "myinterest_topics", "")

        GarveFen.getInstance().clearUserSession()

        // Log user logout in analytics
        AnalyticsTracker().logoutUser()

        logEvent("TapSignOut", "Home", "TapSignOut")
        AppUtils.putStringPref(this@MainActivity, "previousScreenName", "sessionLogout")
        LoginActivity.start(this, 2000)
    }

    /**
     * Only a logged-in user whose flag is "Y" triggers the offer request. Status "1" sets the flag
     * to "N", so the request is not repeated on later calls. A flag that is present but not "Y"
     * returns without logging.
     */
    private fun checkFreeTrial() {

        if (GarveFen.getInstance().isUserLoggedIn()) {
            if (AppUtils.getStringPref(this, "FreeTrialActivated") != null) {
                val FreeTrialActivated = AppUtils.getStringPref(this, "FreeTrialActivated")

                if (FreeTrialActivated.isNotEmpty() && FreeTrialActivated == "Y") {
                    compositeDisposable.add(
                        mLoginViewModel.fetchOfferActivation(
                            this,
                            encodeBase64(DefaultUserEntityFactory.userDetail.loginId!!)
                        )
                            .subscribeOn(Schedulers.io())
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribe(
                                { offerActivationModel: OfferActivationMessage? ->
                                    if (offerActivationModel != null && offerActivationModel.status!! == "1") {
                                        AppUtils.putStringPref(this@MainActivity, "FreeTrialActivated", "N")
                                        // resetSession runs only when both title and message are
                                        // non-empty and the activity is not finishing.
                                        if (offerActivationModel.title != null && offerActivationModel.title!!.length > 0 && offerActivationModel.message != null &&
                                            offerActivationModel.message!!.length > 0
                                        ) {
                                            if (!isFinishing) {
                                                resetSession()
                                            }
                                        }
                                    }
                                },
                                { throwable: Throwable ->

                                }
                            )!!
                    )
                }
                return
            }
        }
        logdExt("====NotFREE_TRIAL_ACTIVATED")
    }

    private fun initAdSession() {
        val adSession = AppUtils.getStringPref(this, "mcanvas_ad_session")
        // Only an empty value is set to "1"; a session value already stored is left as it is.
        if (adSession.isEmpty()) {
            AppUtils.putStringPref(this, "mcanvas_ad_session", "1")
        }
    }

    private suspend fun deleteFileInBackground(file: File) {
        // The deletion runs on the IO dispatcher. The Boolean from deleteRecursively is dropped,
        // so a partial delete goes unreported.
        withContext(Dispatchers.IO) {
            file.deleteRecursively()
        }
    }

    private fun onHomeFragmentReselected() {
        val fragment = supportFragmentManager.findFragmentById(R.id.home_container)
        if (fragment is BaseFragment) {
            if (fragment.isAdded) {
                fragment.onTabReselected()
            }
        }
    }

    private fun onBottomNavItemReselected(item: MenuItem) {
        val tag = screenTag
        if (item.itemId == R.id.action_home) {
            val isHomePage = supportFragmentManager.findFragmentById(R.id.home_container) is HomePageFragment
        }
    }
}
