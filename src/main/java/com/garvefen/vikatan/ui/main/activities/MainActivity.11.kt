package com.garvefen.vikatan.ui.main.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import audiobook.AudioBookListFragment
import app.audiobook.player.AudioBookPlayerFragment
import base.BaseActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.garvefen.R
import com.garvefen.oxygen.models.MenuItemModel
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.services.OfflineService
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.models.LoginModel
import com.garvefen.vikatan.ui.main.models.UserDetail
import app.ui.fragments.BaseFragment
import app.ui.fragments.BulkTableFragment
import app.ui.fragments.CollectionFragment
import app.ui.fragments.CollectionFragment2
import app.ui.fragments.EbookFragment
import app.ui.fragments.HomePageFragment
import app.ui.fragments.MagazineListFragment
import app.premium.PremiumFragment
import app.ui.fragments.RateUsDialog
import app.ui.fragments.ReferAndEarnFragment
import app.ui.fragments.SectionsPagerFragment
import app.subscribe.ui.SingleMagazineFragment
import app.subscribe.ui.SubscriptionFragment
import app.ui.fragments.TagListFragment
import fragments.HomeFragment
import navigation.NewCollectionsFragment
import network.ApiConfig
import app.data.remote.RouteApiClient
import org.jetbrains.anko.doAsync
import app.dialogs.StoryPaywallFragment
import app.ui.fragments.ScratchCardFragment
import app.ui.fragments.StoryDetailFragment
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import app.viewmodels.LoginViewModel
import app.viewmodels.SessionViewModel
import java.util.concurrent.TimeUnit

/**
 * Hosts the app's fragment screens and the side drawer. It also receives offline story callbacks
 * and rate-us results.
 */
open class MainActivity : BaseActivity(), NewCollectionsFragment.NavInteractionListener, OfflineService.StoryListener,
    RateUsDialog.OnRatingSubmitListener {

    private lateinit var mLoginViewModel: LoginViewModel

    private var sessionRepository: SessionViewModel? = null

    private var drawerLayout: DrawerLayout? = null
    private var isDrawerLocked = false
    private var isLoaded = false
    private var openedFromHome = false
    private var selectedPosition = 0

    private var contentFrame: FrameLayout? = null
    private var progressLayout: RelativeLayout? = null
    private var fab: FloatingActionButton? = null

    private var deepLinkDataString: String? = null

    companion object {
        fun isRunning(): Boolean {
            return running
        }

        /**
         * When given an Activity, that activity is finished first, then a new MainActivity is
         * started from the same context.
         */
        fun restart(ctx: Context) {
            if (ctx is Activity) {
                ctx.finish()
            }
            ctx.startActivity(Intent(ctx, MainActivity::class.java))
        }
    }

    fun fetchSessionData(
        guid: String,
        apiData: String,
        isFromSplash: Boolean,
        isFromDrawer: Boolean,
        isFromExoPlayer: Boolean
    ) {
        // The drawer is locked only while a session fetch started from splash, drawer or player is
        // running. On success the lock stays as set, and only the error path clears it.
        if (!isFromSplash && !isFromDrawer && !isFromExoPlayer) {
            isDrawerLocked = false
        } else {
            isDrawerLocked = true
            progressLayout?.visibility = View.VISIBLE
        }
        compositeDisposable.add(
            sessionRepository?.login(guid, apiData)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ sessionJson ->
                    progressLayout?.visibility = View.GONE
                    val userDetail: UserDetail = Gson().fromJson(sessionJson, UserDetail::class.java)
                    loginWithUserDetail(userDetail)
                }, {
                    isDrawerLocked = false
                    progressLayout?.visibility = View.GONE
                    logdExt("error : " + it.localizedMessage)
                })!!
        )
    }

    /**
     * Only status "1" with one of the three actions below continues to a session fetch. Any other
     * action is ignored. A failed status shows a toast only when msg is non-null.
     */
    fun handleLoginResponse(
        jsonObject: JsonObject,
        isFromSplash: Boolean,
        isFromDrawer: Boolean,
        isFromExoPlayer: Boolean
    ) {
        progressLayout?.visibility = View.VISIBLE
        // A base64 epoch timestamp is sent with every auth-code login, so each call gets a fresh
        // value.
        val timeStamp = AppUtils().epochBase64()
        compositeDisposable.add(
            mLoginViewModel.loginWithAuthCode(
                timeStamp,
                jsonObject
            )
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ model: LoginModel ->
                    progressLayout?.visibility = View.GONE
                    if (model.status == "1") {
                        val action = model.action
                        if (action != null) {
                            when (action) {
                                "vikatan_wb", "verified_account_login", "mobile_number_login" -> {
                                    val jobj: JsonObject = Gson().fromJson(
                                        model.data,
                                        object : TypeToken<JsonObject>() {}.type
                                    )
                                    // The session ids are stored and the session fetched only when
                                    // mainSession is present. Without it the login ends silently
                                    // with the progress hidden.
                                    if (jobj.get("mainSession") != null) {
                                        val mainSession =
                                            jobj.get("mainSession").asJsonObject.get("sessionId").asString
                                        val secureSessionID =
                                            jobj.get("secureSession").asJsonObject.get("sessionId").asString
                                        // Both ids are saved before the session fetch starts, so
                                        // they are kept even if that fetch fails.
                                        AppUtils.putStringPref(this, "ev_ss", mainSession)
                                        AppUtils.putStringPref(this, "ev_secure_ss", secureSessionID)
                                        // The secure session id is embedded in the request text.
                                        // An id "abc" gives "...evolok.api.secureSessionId=abc".
                                        val sesionData =
                                            "Evolok evolok.api.service=registration evolok.api.secureSessionId=$secureSessionID"
                                        fetchSessionData(
                                            jobj.get("guid").asString, sesionData,
                                            isFromSplash, isFromDrawer, isFromExoPlayer
                                        )
                                    }
                                }
                            }
                        }
                    } else if (model.msg != null) {
                        Toast.makeText(
                            this, model.msg, Toast.LENGTH_LONG
                        ).show()
                    }
                }, {
                    progressLayout?.visibility = View.GONE
                    logdExt(it.localizedMessage)
                })!!
        )
    }

    /**
     * A null detail, any status other than "1", or a failed call all end in forceRegister. Status
     * "1" does nothing more here.
     */
    fun loginWithUserDetail(userDetail: UserDetail?) {
        if (userDetail != null) {
            compositeDisposable.add(
                mLoginViewModel.loginWithGuid(
                    userDetail.evGuid.toString(),
                    AppConstants.getAndroidId(this),
                    ApiConfig.getPlatform(),
                    "5.6.4.3"
                )
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ model: LoginModel ->
                        if (model.status != "1") {
                            forceRegister(userDetail)
                        }
                    }, {
                        logdExt(
                            "error : " + it.localizedMessage
                        )
                        forceRegister(userDetail)
                    })!!
            )
        } else {
            forceRegister(userDetail)
        }
    }

    fun getDrawerLayout(): DrawerLayout? {
        return drawerLayout
    }

    fun isDrawerLocked(): Boolean {
        return isDrawerLocked
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun notifyChange(story: Story) {
        // Logging runs on a background thread, so story change callbacks do not block the caller's
        // thread.
        doAsync {
            logdExt("notifyChange $story")
        }
    }

    override fun notifyComplete() {
        logdExt("notifyComplete ")
    }

    override fun notifyError(error: Throwable) {
        logdExt("notifyError ")
    }

    // Resolves the route of a shared link and opens the matching screen.
    @SuppressLint("CheckResult")
    fun handleDynamicLink(slug: String, host: String) {
        progressLayout?.visibility = View.VISIBLE
        val map = HashMap<String, Any>()
        AnalyticsTracker.getInstance().trackEvent(this, TrackingSource.EVENT, "dynamic_deeplink_click", map)
        val bundle = Bundle()
        AnalyticsTracker.getInstance().logEvent("dynamic_deeplink_click", bundle)
        val url = "https://$host"
        RouteApiClient.getInstance().resolveRoute(slug, url).subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ jsonObject: JsonObject? ->
                progressLayout?.visibility = View.GONE
                if (jsonObject != null) {
                    try {
                        // A response without pageType does nothing; only the progress is hidden.
                        // Any exception from a missing or mistyped field below is caught and
                        // dropped, so the user stays on the current screen.
                        if (jsonObject.get("pageType") != null) {
                            val pageType = jsonObject.get("pageType").asString
                            logdExt("===pageType$pageType")
                            when (pageType) {
                                "gurupeyarchi-page" -> {
                                    // When nothing is shown yet, home is pushed first so the
                                    // linked screen opens on top of it. The same check repeats in
                                    // most branches.
                                    if (currentFragment == null) {
                                        navigateTo(HomePageFragment(), getHomeTitle(), "slide_up")
                                    }
                                    val collection = jsonObject.getAsJsonObject("data").getAsJsonObject("collection")
                                    val collectionSlug = collection.get("slug").asString
                                    val collectionName = collection.get("name").asString
                                    val fragment = CollectionFragment2()
                                    val arguments = Bundle()
                                    arguments.putString("HomeFragment.ExtraSlug", collectionSlug)
                                    fragment.arguments = arguments
                                    navigateTo(fragment, fragment.screenName, "slide_left")
                                }
                                "magazine-archive-page" -> {
                                    if (currentFragment == null) {
                                        navigateTo(HomeFragment(), getHomeTitle(), "slide_up")
                                    }
                                    supportActionBar?.setDisplayShowCustomEnabled(false)
                                    val fragment = MagazineListFragment.newInstance()
                                    showFragment(fragment, getFragmentTitle(fragment), "slide_left")
                                }
                                "magazine-page" -> {
                                    if (currentFragment == null) {
                                        navigateTo(HomePageFragment(), getHomeTitle(), "slide_up")
                                    }
                                    supportActionBar?.setDisplayShowCustomEnabled(false)
                                    val fragment = MagazineListFragment.newInstance()
                                    showFragment(fragment, getFragmentTitle(fragment), "slide_left")
                                }
                                "tag-page" -> {
                                    if (currentFragment == null) {
                                        navigateTo(HomeFragment(), getHomeTitle(), "slide_up")
                                    }
                                    val tag = jsonObject.getAsJsonObject("data").getAsJsonObject("tag")
                                    val tagSlug = tag.get("slug").asString
                                    val fragment: BaseFragment = TagListFragment.newInstance(tagSlug, "")
                                    navigateTo(fragment, fragment.screenName, "slide_left")
                                }
                                "bundle-page" -> {
                                    if (currentFragment == null) {
                                        navigateTo(HomeFragment(), getHomeTitle(), "slide_up")
                                    }
                                    val collection = jsonObject.getAsJsonObject("data").getAsJsonObject("collection")
                                    val collectionSlug = collection.get("slug").asString
                                    val collectionName = collection.get("name").asString
                                    val fragment = CollectionFragment()
                                    val arguments = Bundle()
                                    arguments.putString("HomeFragment.ExtraSlug", collectionSlug)
                                    arguments.putString("EXTRA_COLLECTION_NAME", collectionName)
                                    fragment.arguments = arguments
                                    navigateTo(fragment, fragment.screenName, "slide_left")
                                }
                                "visual-story" -> {
                                    if (currentFragment == null) {
                                        navigateTo(HomeFragment(), getHomeTitle(), "slide_up")
                                    }
                                    logdExt("deepLinkDataString : $deepLinkDataString")
                                    val intent = Intent(this, WebStoriesActivity::class.java)
                                    intent.putExtra(WebStoriesActivity().storyIdKey, "")
                                    intent.putExtra(WebStoriesActivity().storyUrlKey, deepLinkDataString)
                                    intent.putExtra("story", "")
                                    startActivity(intent)
                                }
                                "section-page" -> {
                                    // Section links open directly without pushing home first.
                                    val collection = jsonObject.getAsJsonObject("data").getAsJsonObject("collection")
                                    val collectionSlug = collection.get("slug").asString
                                    val collectionName = collection.get("name").asString
                                    openSection(collectionSlug, collectionName)
                                }
                                "rasipalan-page" -> {
                                    if (currentFragment == null) {
                                        navigateTo(HomeFragment(), getHomeTitle(), "slide_up")
                                    }
                                    openStory(slug)
                                }
                                "magazine-listing-page" -> {
                                    if (currentFragment == null) {
                                        navigateTo(HomePageFragment(), getHomeTitle(), "slide_up")
                                    }
                                    supportActionBar?.setDisplayShowCustomEnabled(false)
                                    val fragment = MagazineListFragment.newInstance()
                                    showFragment(fragment, getFragmentTitle(fragment), "slide_left")
                                }
                                "story-page" -> openStory(slug)
                                "audio-page" -> {
                                    if (currentFragment == null) {
                                        navigateTo(HomePageFragment(), getHomeTitle(), "slide_up")
                                    }
                                }
                                "home-page" -> {
                                    if (currentFragment == null) {
                                        navigateTo(HomePageFragment(), getHomeTitle(), "slide_up")
                                    }
                                }
                                else -> {
                                    if (currentFragment == null) {
                                        navigateTo(HomePageFragment(), getHomeTitle(), "slide_up")
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }, { t: Throwable ->
                progressLayout?.visibility = View.GONE
                // A failed lookup falls back to home only when no fragment is shown, so an already
                // open screen is left as it is.
                if (currentFragment == null) {
                    navigateTo(HomePageFragment(), getHomeTitle(), "slide_up")
                }
            })
    }

    fun setOpenedFromHome(openedFromHome: Boolean) {
        this.openedFromHome = openedFromHome
    }

    /**
     * Only RESULT_OK results are handled. Other result codes and unlisted request codes are
     * ignored after the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logdExt("Req code $requestCode, $resultCode ")
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // This result is passed on to whatever fragment is in home_container; nothing
                // happens if that container is empty.
                100 -> {
                    val fragment = supportFragmentManager.findFragmentById(R.id.home_container)
                    fragment?.onActivityResult(requestCode, resultCode, data)
                }
                3000 -> {
                    val fragment: BaseFragment = PremiumFragment()
                    showFragment(fragment, fragment.screenName, "slide_left")
                }
                1001 -> openLogin("home_subscribe_login", "HomePage", "")
                1002 -> {
                    supportActionBar?.setDisplayShowCustomEnabled(false)
                    val fragment = MagazineListFragment.newInstance()
                    showFragment(fragment, getFragmentTitle(fragment), "slide_left")
                }
                4000 -> {
                    val fragment: BaseFragment = SubscriptionFragment.newInstance()
                    navigateTo(fragment, fragment.screenName, "slide_left")
                }
                4001 -> handleSubscriptionResult()
            }
        }
    }

    /**
     * Back handling runs in a fixed order. An open end drawer is closed first. Then a lone
     * fragment is handled by its type, and otherwise the last fragment in the list is treated as
     * the top screen.
     */
    override fun onBackPressed() {
        val isDrawerOpen = drawerLayout?.isDrawerOpen(GravityCompat.END)
        if (isDrawerOpen!!) {
            drawerLayout?.closeDrawer(GravityCompat.END)
        } else if (supportFragmentManager.fragments.size == 1) {
            if (supportFragmentManager.fragments[0] is EbookFragment) {
                navigateHome()
            } else if (supportFragmentManager.fragments[0] is HomePageFragment) {
                confirmExit()
            } else if (supportFragmentManager.fragments[0] is SectionsPagerFragment) {
                // openedFromHome is used once. It is cleared here and the content frame is shown
                // again before going home.
                if (openedFromHome) {
                    openedFromHome = false
                    contentFrame?.visibility = View.VISIBLE
                    navigateHome()
                } else {
                    super.onBackPressed()
                }
            } else {
                navigateHome()
            }
        } else if (supportFragmentManager.fragments.size > 0) {
            val index = supportFragmentManager.fragments.size - 1
            val fragment: Fragment = supportFragmentManager.fragments[index]
            // These screens always return to home on back, whatever is beneath them.
            if (fragment !is BulkTableFragment && fragment !is MagazineListFragment && fragment !is SingleMagazineFragment
                && fragment !is ReferAndEarnFragment && fragment !is AudioBookPlayerFragment
                && fragment !is AudioBookListFragment && fragment !is ScratchCardFragment
            ) {
                // A sections pager whose menu is null or empty refetches the menu instead of
                // leaving. The early return also skips the FAB and menu refresh at the end.
                if (fragment is SectionsPagerFragment) {
                    if (fragment.menuItems == null) {
                        fragment.fetchMenu()
                        return
                    }
                    val list: ArrayList<MenuItemModel>? = fragment.menuItems
                    if (list != null && list.size == 0) {
                        fragment.fetchMenu()
                        return
                    }
                    navigateHome()
                } else if (fragment !is EbookFragment && fragment !is CollectionFragment && fragment !is StoryPaywallFragment) {
                    if (fragment is HomePageFragment) {
                        confirmExit()
                    } else if (fragment is StoryDetailFragment) {
                        super.onBackPressed()
                    } else {
                        super.onBackPressed()
                    }
                } else {
                    super.onBackPressed()
                }
            } else {
                navigateHome()
            }
        } else {
            super.onBackPressed()
        }
        // Reached after every branch above except the two early returns, so the FAB is shown again
        // after most back presses.
        if (fab?.visibility == View.GONE) {
            setFabVisibility(View.VISIBLE)
        }
        // The options menu is rebuilt 200 ms later, posted on rootLayout. Nothing is posted if
        // rootLayout is null.
        rootLayout?.postDelayed({ invalidateOptionsMenu() }, TimeUnit.MILLISECONDS.toMillis(200L))
    }

}
