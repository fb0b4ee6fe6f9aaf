/*
 * Runs the app's main screen as one activity that swaps fragments in the home container, driven by
 * the bottom navigation, the end-side drawer, the FAB and the custom action bar. onCreate wires
 * the views and view models, copies the launching VIEW intent's path, host and URI into the
 * deepLink fields (or falls back to a stored deferred link), then calls initAppConfig and
 * routeIntentDeepLink, which read those fields; onNewIntent repeats the routing for later links.
 * onResume adds a home page when nothing is shown, decides whether the mini player stays visible
 * and otherwise runs loadStartupData. Sessions move through one chain: refreshSession or
 * handleLoginResponse stores the two session ids, fetchSessionData loads the user,
 * loginWithUserDetail checks it and completeForceRegister stores it and restarts the activity.
 * Opening a story waits on minVersionCode, which stays -1 until the remote config fetch completes,
 * and network subscriptions go into the shared compositeDisposable.
 */
package com.garvefen.vikatan.ui.main.activities

import app.adapters.NavMenuAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.android.installreferrer.api.InstallReferrerClient
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import retrofit2.HttpException
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.NavMenu
import com.garvefen.oxygen.models.story.SlugStory
import com.garvefen.oxygen.services.MagazineServices
import com.garvefen.oxygen.services.OfflineService
import com.garvefen.oxygen.services.RetrofitApiClient
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.activities.newmagazine.NewMagazinePreviewActivity
import components.MainComponent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import app.storage.BookmarkDao
import app.storage.MagBookDao
import app.ui.fragments.CollectionFragment2
import app.ui.fragments.HomePageFragment
import app.ui.fragments.RateUsDialog
import app.preferences.PreferenceStore
import utils.DateUtils
import utils.SharedPrefUtils
import app.viewmodels.CollectionViewModel
import app.viewmodels.LoginViewModel
import viewmodels.SessionLoginViewModel
import viewmodels.SlugStoryViewModel
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.util.Base64
import android.view.MenuItem
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.NavMenuGroup
import com.garvefen.oxygen.models.config.PublisherConfig
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.services.PublisherConfigServiceApi
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.filemanager.AppFileUtils
import com.garvefen.vikatan.ui.main.models.OfferActivationMessage
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.subscribers.DisposableSubscriber
import app.viewmodels.AccountViewModel
import app.state.DefaultUserEntityFactory
import app.state.UiDispatcher
import app.preferences.LocalPreferenceManager
import app.stories.StoryStack
import app.ui.fragments.BaseFragment
import app.ui.fragments.EbookFragment
import app.ui.fragments.MagazineListFragment
import app.ui.fragments.MyLibraryFragment2
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.encodeBase64
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import app.events.LoginEventLogger
import app.events.LogoutEventLogger
import menu.NavMenuItem
import analytics.isNetworkAvailable
import java.text.ParseException
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import com.garvefen.oxygen.models.NavMenuData
import com.garvefen.vikatan.ui.main.activities.audio.AudioPlayerActivity
import com.garvefen.vikatan.ui.main.models.UserDetail
import analytics.showShortToast
import com.google.gson.JsonObject
import app.state.RequestParams
import app.ui.fragments.BookmarkFragment
import app.ui.fragments.BulkTableFragment
import app.ui.fragments.FeedbackFragment
import app.ui.fragments.MyNewsFilterFragment
import app.ui.fragments.NotificationCenterFragment
import app.ui.fragments.ReferAndEarnFragment
import app.ui.fragments.ScratchCardFragment
import app.ui.fragments.SectionsPagerFragment
import app.ui.fragments.SettingsFragment
import app.ui.fragments.TagListFragment
import app.premium.PremiumFragment
import analytics.TrackingSource
import analytics.trackEvent
import android.annotation.SuppressLint
import android.os.AsyncTask
import androidx.lifecycle.Observer
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import events.UserRegisteredEvent
import app.viewmodels.SessionViewModel
import app.viewmodels.StoryViewModel
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchaseHistoryParams
import io.reactivex.functions.Consumer
import com.garvefen.oxygen.models.config.menugroups.MenuGroups
import app.models.PurchaseItem
import navmenu.NavMenuEntry
import com.garvefen.vikatan.games.GameMainActivity
import com.garvefen.vikatan.photoeditor.CategoryActivity
import com.garvefen.vikatan.subscribe.SubscriptionHomeActivity
import com.garvefen.vikatan.subscribe.deeplink.SubscriptionDeeplink
import fragments.HomeFragment
import java.util.Calendar
import android.app.Dialog
import android.view.Window
import android.widget.Toast
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import com.garvefen.oxygen.models.MenuItemModel
import com.garvefen.vikatan.ui.main.models.ErrorResponseEvolok
import app.audiobook.player.AudioMiniPlayerFragment
import java.util.ArrayList
import com.google.android.gms.tasks.Task
import android.content.ActivityNotFoundException
import android.os.Build
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.get
import com.garvefen.vikatan.ui.main.models.LoginModel
import app.ui.fragments.AuthorProfileFragment
import app.ui.fragments.CollectionFragment
import app.ui.fragments.CollectionFragment3
import app.ui.fragments.ForgotPasswordFragment
import app.ui.fragments.LoginFragment2
import app.ui.fragments.OtpVerifyFragment
import fragments.RatingFragment
import app.ui.fragments.RedeemCouponFragment
import app.ui.fragments.RegistrationFragment2
import app.ui.fragments.SearchListFragment
import app.ui.fragments.UpdateUserProfileFragment
import app.ui.fragments.VideosFragment
import app.ui.fragments.ChangePasswordFragment
import app.ui.fragments.ChangePasswordFragment2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import audiobook.AudioBookListFragment
import app.audiobook.player.AudioBookPlayerFragment
import app.subscribe.ui.SingleMagazineFragment
import app.subscribe.ui.SubscriptionFragment
import navigation.NewCollectionsFragment
import network.ApiConfig
import app.data.remote.RouteApiClient
import org.jetbrains.anko.doAsync
import app.dialogs.StoryPaywallFragment
import app.ui.fragments.StoryDetailFragment
import java.util.concurrent.TimeUnit
import android.os.PersistableBundle
import android.util.TypedValue
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.garvefen.R.id as ViewIds
import com.garvefen.vikatan.utils.worker.MainScreenBackgroundWorker
import auth.UserManager
import preferences.LocalPreferenceProvider
import java.util.concurrent.Executors
import app.ui.fragments.MagazineListFragment2
import app.vip.series.VipSeriesFragment
import kotlin.jvm.internal.Ref

/**
 * Hosts the bottom navigation, the side drawer, the custom action bar, the mini player and
 * deep-link routing. It also receives drawer menu, offline story and rating callbacks.
 *
 * Hosts the app's fragment screens and the side drawer. It also receives offline story callbacks
 * and rate-us results.
 *
 * Open main screen, which also acts as the listener for navigation menu clicks, offline story
 * events and rating submissions.
 */
@SuppressLint("UseCompatLoadingForDrawables")
open class MainActivity : BaseActivity(), NavMenuAdapter.NavInteractionListener,
    OfflineService.StoryListener, RateUsDialog.OnRatingSubmitListener,
    RatingFragment.OnRatingSubmitListener, NewCollectionsFragment.NavInteractionListener {

    private val storyFields = "id,hero-image-s3-key,headline,authors,alternative,slug,author-name,access"
    private var deepLinkSlug: String = ""
    private var collectionName: String = ""
    private var notificationType: String = ""
    private var notificationUrl: String = ""
    private val magazineServices: MagazineServices =
        RetrofitApiClient.getRetrofitApiClient().create(MagazineServices::class.java)
    private var pendingSlug: String = ""
    private val navItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item -> onBottomNavItemSelected(item) }
    /**
     * Simple class name, used by resetToHome as the tag of the home page it re-adds after clearing
     * the back stack.
     */
    private val tag: String = MainActivity::class.java.simpleName
    private var userEmail: String = ""
    private var loginToken: String = ""
    private var paymentUrl: String = ""

    /**
     * Assigned in onCreate. Every request routed through it (checkFreeTrial, loadCoins,
     * refreshSession, loginWithData, handleLoginResponse and others) must run after that, or the
     * lateinit access throws UninitializedPropertyAccessException.
     */
    private lateinit var mLoginViewModel: LoginViewModel
    private var dialog: AlertDialog? = null
    private var magBookDao: MagBookDao? = null
    private var bookmarkDao: BookmarkDao? = null
    private var isReferrerHandled = false
    private var pendingStory: SlugStory? = null
    private var appDatabase: AppDatabase? = null
    private var currentTabPosition = 0
    private var remoteConfig: com.google.firebase.remoteconfig.FirebaseRemoteConfig? = null
    private var retryCount = 0
    private var isMagazineOpened = false
    private var mainComponent: MainComponent? = null
    private var drawerLayout: DrawerLayout? = null
    private var navRecyclerView: RecyclerView? = null
    private var navMenuAdapter: NavMenuAdapter? = null
    private var currentMenu: NavMenu? = null
    private var lastBackPressedTime: Long = 0L
    private var isDrawerOpen = false
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var preferenceStore: PreferenceStore? = null
    private var isLoggedIn = false
    private var progressLayout: RelativeLayout? = null
    private var titleText: TextView? = null
    private var retryButton: Button? = null
    private var messageText: TextView? = null
    private var selectedIndex = 0
    private var headerView: View? = null
    private var billingClient: com.android.billingclient.api.BillingClient? = null
    private var updateManager: Any? = null
    private var fragmentContainer: FrameLayout? = null
    private var appBarLayout: AppBarLayout? = null
    private var toolbarTitle: TextView? = null
    private var bottomContainer: FrameLayout? = null

    /**
     * Loads the collection for slug and falls back to opening slug as a single story when that call
     * fails. The fragment is added if none is showing yet and replaced otherwise, so the container
     * is never left empty or stacked.
     */
    private fun openCollectionStory(slug: String, name: String) {
        // The progress layout stays visible until one of the two ErrorHandler callbacks below
        // hides it, so every path through this method ends with it hidden.
        progressLayout?.visibility = View.VISIBLE
        // The ViewModel is fetched under the slug as its key, so each slug gets its own
        // CollectionViewModel scoped to this activity and a second call with the same slug reuses
        // it; the factory only matters the first time a slug is seen.
        ViewModelProviders.of(this, CollectionViewModel.CollectionViewModelFactory(application, slug))
            .get(slug, CollectionViewModel::class.java)
            .loadCollection(0, 10, object : ErrorHandler {
                // A failed collection lookup is retried as a single story with the same slug;
                // loadStoryBySlug shows its own progress and adds a home page underneath if the
                // container is empty.
                override fun onAPIFailure() {
                    progressLayout?.visibility = View.GONE
                    loadStoryBySlug(slug)
                }

                // On success the collection screen is built from the slug and display name given
                // by the caller, for example the slug and name that handleDynamicLink read from a
                // section-page response.
                override fun onAPISuccess() {
                    progressLayout?.visibility = View.GONE
                    // An empty slug shows nothing after a successful load, leaving the container
                    // as it was before the call.
                    if (!TextUtils.isEmpty(slug)) {
                        val collectionFragment = CollectionFragment2()
                        val bundle = Bundle()
                        // These argument keys are the ones CollectionFragment2 is given everywhere
                        // in this class: the slug under HomeFragment.ExtraSlug and the title under
                        // EXTRA_COLLECTION_NAME.
                        bundle.putString("HomeFragment.ExtraSlug", slug)
                        bundle.putString("EXTRA_COLLECTION_NAME", name)
                        collectionFragment.arguments = bundle
                        // With no fragment in the container the collection becomes the first
                        // entry; otherwise it replaces the current screen, which keeps back-stack
                        // depth the same for a link opened over another page.
                        if (this@MainActivity.getCurrentFragment() == null) {
                            this@MainActivity.addFragment(collectionFragment, collectionFragment.getScreenName(), "slide_left")
                        } else {
                            this@MainActivity.replaceFragment(collectionFragment, collectionFragment.getScreenName(), "slide_left")
                        }
                    }
                }
            })
    }

    /**
     * Compares the action with the literal value of Intent.ACTION_VIEW; a null action gives false,
     * so onCreate and onNewIntent skip deep-link parsing for ordinary launches.
     */
    private fun isViewIntent(intent: Intent): Boolean {
        return "android.intent.action.VIEW" == intent.action
    }

    /**
     * Click handler for the subscribe dialog's Cancel button; it only dismisses, and a null dialog
     * makes it do nothing.
     */
    private fun dismissAlert(alertDialog: AlertDialog?, view: View) {
        alertDialog?.dismiss()
    }

    /**
     * Fetches a story by slug on the io scheduler and handles the result on the main thread. Both
     * outcomes first add a HomePageFragment if the container is empty, so the user always has a
     * home screen beneath the story pager or after a failed lookup.
     */
    private fun loadStoryBySlug(slug: String) {
        progressLayout?.visibility = View.VISIBLE
        ViewModelProviders.of(this).get(SlugStoryViewModel::class.java).getStoryBySlug(slug)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : DisposableSingleObserver<SlugStory>() {
                override fun onSuccess(slugStory: SlugStory) {
                    progressLayout?.visibility = View.GONE
                    if (this@MainActivity.getCurrentFragment() == null) {
                        this@MainActivity.addFragment(HomePageFragment(), this@MainActivity.getFragmentTag(), "slide_up")
                    }
                    // openStoryPager may re-post itself every 100 ms until the remote config fetch
                    // has set minVersionCode, so the pager can open a little after this callback.
                    this@MainActivity.openStoryPager(slugStory.story)
                }

                override fun onError(e: Throwable) {
                    progressLayout?.visibility = View.GONE
                    // On error no message is shown; the only visible result is the home page, and
                    // only when the container was empty.
                    if (this@MainActivity.getCurrentFragment() == null) {
                        this@MainActivity.addFragment(HomePageFragment(), this@MainActivity.getFragmentTag(), "slide_up")
                    }
                }
            })
    }

    /**
     * Returns to a clean home screen: clears the back stack, adds a fresh home page, forgets the
     * drawer's current menu, re-checks the free-trial offer and resets the VIP icon to inactive.
     */
    private fun resetToHome() {
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, and with a null name every
        // back-stack entry is popped before the new home page is added.
        supportFragmentManager.popBackStack(null, 1)
        addFragment(HomePageFragment(), tag, "slide_left")
        // Clearing currentMenu makes the next section tap in the drawer count as a new menu,
        // because onNavigationItemClick only treats a tap as a repeat when currentMenu's id
        // matches.
        currentMenu = null
        checkFreeTrial()
        updateVipIcon(false)
    }

    /**
     * Click handler for the subscribe dialog's Continue button. previousScreenName records where
     * login was started, and request code 1001 makes a RESULT_OK from login open the subscription
     * home in onActivityResult.
     */
    private fun dismissAndLogin(alertDialog: AlertDialog?, view: View) {
        alertDialog?.dismiss()
        SharedPrefUtils.saveString(this, "previousScreenName", "sideMenuSubscribe")
        LoginActivity.launch(this, 1001)
    }

    /**
     * contact is treated as an email when it contains "@" and as a mobile number otherwise; a null contact
     * signs the user out and reopens login with request code 1001 instead of checking anything.
     */
    private fun verifyUserAndOpen(contact: String?, userName: String) {
        // refreshSession always passes a non-null contact, which is empty when the stored user has
        // neither phone nor email; an empty contact has no "@" and so goes to the mobile check.
        if (contact != null) {
            if (contact.contains("@")) {
                // sessionRepository is set in onCreate; if it were null the safe-call chain would
                // yield null and the trailing !! would throw before anything is added to the
                // composite disposable.
                getCompositeDisposable().add(
                    sessionRepository?.checkEmailUser(contact)
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({ response -> loginWithData(encodeRequestPayload(response, contact, userName)) },
                            { e ->
                                if (e is HttpException) {
                                    logeExt("error message: " + e.message)
                                    logeExt("error code: " + e.code())
                                    // 404 means the user no longer exists at the identity service
                                    if (e.code() == 404) {
                                        logdExt("===exitusercheckerror")
                                        logeExt("error message: Exituser  not in Evolok ,then logout")
                                        logdExt("forcelogout4063")
                                        // signOut opens login with request code 2000; the launch
                                        // right after it opens login again with 1001, whose
                                        // RESULT_OK opens the subscription home.
                                        signOut()
                                        LoginActivity.launch(this, 1001)
                                    }
                                }
                                // Every error, HTTP or not, ends by logging its localized message.
                                val localizedMessage: String = e.localizedMessage
                                logdExt(localizedMessage)
                            })!!
                )
            } else {
                // The mobile-number branch has no status handling: any error is only printed, and
                // the user is not signed out.
                getCompositeDisposable().add(
                    sessionRepository?.checkMobileUser(contact)
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({ response -> loginWithData(encodeRequestPayload(response, contact, userName)) },
                            { e -> e.printStackTrace() })!!
                )
            }
        } else {
            // A null contact skips the server check entirely and goes straight to sign-out and
            // login.
            signOut()
            LoginActivity.launch(this, 1001)
        }
    }

    /**
     * Does nothing without a connection. The server answer supplies a magazine list, and only the
     * first issue of the first magazine is used to fill the preview screen's extras.
     */
    private fun loadMagazinePreview(entityId: Int, fromTimestamp: Long, toTimestamp: Long) {
        if (NetworkUtils.isConnected(this)) {
            getCompositeDisposable().add(
                mLoginViewModel.getMagazines(entityId, fromTimestamp, toTimestamp)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ model ->
                        if (model != null) {
                            // CLEAR_TOP brings an existing preview activity to the front instead
                            // of stacking a second one.
                            val intent = Intent(this, NewMagazinePreviewActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            // The collection slug and the issue date are unwrapped with !!, so a
                            // first issue without them throws inside this success lambda and no
                            // preview opens.
                            intent.putExtra("EXTRA_MAGAZINE_SLUG", model.magazines?.get(0)?.issues?.get(0)?.collectionSlug!!)
                            intent.putExtra("EXTRA_MAGAZINE_ID", model.magazines?.get(0)?.issues?.get(0)?.collectionId)
                            intent.putExtra("EXTRA_ENTITY_ID", entityId.toString())
                            intent.putExtra("EXTRA_ENTITY_TITLE", model.magazines?.get(0)?.name)
                            intent.putExtra("EXTRA_PDF_SRC_KEY", model.magazines?.get(0)?.issues?.get(0)?.pdfSrcKey?.pdfFileUrl)
                            val issueDate: Long = model.magazines?.get(0)!!.issues?.get(0)?.collectionDate!!
                            // formatIssueDate receives the collection date as a Long and its
                            // result is passed on as text.
                            intent.putExtra("EXTRA_ISSUE_DATE", DateUtils.formatIssueDate(this, issueDate).toString())
                            // Request code 1002 makes a RESULT_OK return from the preview open the
                            // magazine list in onActivityResult.
                            startActivityForResult(intent, 1002)
                        } else {
                            // A null model means no magazine matched the entity and time window,
                            // and the free-trial popup is shown instead.
                            showTrialPopup()
                        }
                    }, { error -> error.printStackTrace() })!!
            )
        }
    }

    /**
     * Cancel handler of the logout dialog: the drawer hid the FAB when the row was tapped, so it
     * is shown again here, subject to setFabVisibility's per-screen rules.
     */
    private fun dismissAndReset(alertDialog: AlertDialog?, view: View) {
        alertDialog?.dismiss()
        setFabVisibility(View.VISIBLE)
    }

    /**
     * Confirm handler of the logout dialog; signOut does the local clean-up and opens login.
     */
    private fun dismissAndLogout(alertDialog: AlertDialog?, view: View) {
        alertDialog?.dismiss()
        signOut()
    }

    /**
     * paymentUrl must already hold the checkout URL built by routeIntentDeepLink, and loginToken
     * the user id set in onCreate or by onSubscriptionResult.
     */
    private fun openPaymentWebview(subId: String, subPrice: String, subType: String) {
        // Fills the user id placeholder in the payment link
        val paymentLink: String = paymentUrl.replace("Encoded_User_ID", loginToken)
        // Request code 1002 makes a RESULT_OK return from the payment page open the magazine list;
        // the subscription id, price and type go along as extras.
        startActivityForResult(
            Intent(this, PaymentWebviewActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("url", paymentLink).putExtra(
                    PaymentWebviewActivity.getTitleExtraKey(),
                    "Payment"
                ).putExtra("subid", subId)
                .putExtra("subprice", subPrice)
                .putExtra("subname", subType), 1002
        )
    }

    /**
     * The companion is named Launcher; its flag setters are private, so only code inside
     * MainActivity can change the flags.
     */
    companion object Launcher {
        /**
         * Set by onResume: true only when an audio id was stored as last played, which is also
         * when the mini player frame is shown. stopPlayback and a fresh resume clear the stored
         * id, so the next resume sets it false.
         */
        var appInForeground: Boolean = false
            private set

        /**
         * isEnabled, isAppInForeground, isActive, isRunning and isInForeground all report this
         * same appInForeground flag.
         */
        fun isEnabled(): Boolean = appInForeground

        /**
         * start, restart, launch, openPage and relaunch all do the same thing: finish the caller
         * when it is an activity, then start MainActivity.
         */
        fun start(ctx: Context) {
            if (ctx is Activity) {
                ctx.finish()
            }
            ctx.startActivity(Intent(ctx, MainActivity::class.java))
        }

        fun isAppInForeground(): Boolean {
            return appInForeground
        }

        fun isActive(): Boolean {
            return appInForeground
        }

        fun restart(ctx: Context) {
            if (ctx is Activity) {
                ctx.finish()
            }
            ctx.startActivity(Intent(ctx, MainActivity::class.java))
        }

        var appForeground: Boolean = false
            private set

        /**
         * Finishes the calling activity (if any) and starts MainActivity
         */
        fun launch(ctx: Context) {
            if (ctx is Activity) {
                ctx.finish()
            }
            ctx.startActivity(Intent(ctx, MainActivity::class.java))
        }

        /**
         * Completion handler for fetchRemoteConfig, called on success and on failure. It first
         * moves minVersionCode off -1, which releases openStoryPager's wait, then only a live
         * activity with a successful fetch activates and copies the values.
         */
        private fun onRemoteConfigFetched(activity: MainActivity, currentVersionCode: Int, task: Task<Void>) {
            // The fetch has finished; a failure or a missing key leaves no minimum.
            activity.minVersionCode = 0
            // isFinishing is checked because the fetch can complete after the user has left; a
            // finishing activity keeps minVersionCode at 0 and stores nothing.
            if (!activity.isFinishing && task.isSuccessful()) {

                // Makes the fetched values the active set; the getters below read whatever set is
                // active.
                activity.mFirebaseRemoteConfig.activate()

                // Fetch the remote config values.
                val comscoreAnalytics = activity.mFirebaseRemoteConfig.getString("android_is_comscore_enabled")
                val entity_to_magazine = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.remote_config_magazine_to_entity))
                val vikatan_magazine_migrated = activity.mFirebaseRemoteConfig.getLong(activity.getString(R.string.vikatan_magazine_migrated_date_in_ms))
                val lotame = activity.mFirebaseRemoteConfig.getLong(activity.getString(R.string.lotame_key))
                val contact_us = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.contact_us_issue_list))
                val intro_screens = activity.mFirebaseRemoteConfig.getString("intro_screens")
                // The intro screen value is logged with a prefix before being stored under the
                // tutorial key from AppConstants.
                val introMessage="INTRO :"+intro_screens
                logdExt(introMessage)
                val show_loginscreen = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.show_loginscreen_in_android))
                val show_skipbutton = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.show_skip_button_in_loginscreen))
                val show_rateus_dialog = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.show_rateus_dialog))
                val tutorial_img_one = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.tut_img_one))
                val tutorial_img_two = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.tut_img_two))
                val tutorial_img_three = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.tut_img_three))
                val enable_Deepbi_tracking = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_deepbi_tracking))
                val tutorialText = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_tutorial_text))
                val ad_setting = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_ad_settings))
                val entity_to_metype_mapping = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_metype_comment_display))
                val vuukle_keys = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.vuukle_api_keys))
                val vuukle_comment_static_values = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.vuukle_comments_static_url_values))
                val deepbi_scoring_api = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_deepbi_scoring_api))
                val related_article_detail = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_related_story_detail))
                val onboarding_myinterest_screen=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_onboarding_myinterest))
                val recommendation_api=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_recommendation_api))
                val image_editor=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.remote_config_image_editor))
                val image_editor_visibility=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.remote_config_image_editor_visibility))
                val login_btn_introscreen =activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_login_create_btn_introscreen))
                val special_page_link=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.special_page_link_in_android_homepage))
                val app_downloadlink_to_share=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_app_share_download_link))
                val app_screenshot_enabled=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_app_screenshot_enabled))
                val special_mag_entityid =activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_special_magazines_entityid))
                val dailymotion_video_ad= activity.mFirebaseRemoteConfig.getString((activity.getString(R.string.android_dailymotion_video_ad)))
                val homepage_cta_banner=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.cta_banner_homepage_android))
                val vikatan_ping_base_url=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.vikatan_ping_android))
                val mcanvas_ad_settings=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.android_mcanvas_ad))
                val homepage_anouncement_banner=activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.androidannouncementscreen))
                val vip_landing_page = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.vip_landingpage))
                val vikatan_coins_flag = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.show_coins_flag))
                val audio_base_url = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.story_audio_baseurl))
                val alternate_billing_countries = activity.mFirebaseRemoteConfig.getString(activity.getString(R.string.alternate_billing_countries))
                // Store the the remote config values.
                AppUtils.putStringPref(activity,"image_editor_visibility",image_editor_visibility)
                AppUtils.putStringPref(activity,"image_editor_pref",image_editor)
                AppUtils.putStringPref(activity,AppConstants.getTutorialConfigKey(), intro_screens)
                AppUtils.putStringPref(activity,"android_is_comscore_enabled", comscoreAnalytics)
                AppUtils.putStringPref(activity,"REMOTE_CONFIG_ENTITY_MAPPING", entity_to_magazine)
                // The migration time is read with getLong and stored as text, so readers must
                // parse it back to a number.
                AppUtils.putStringPref(activity,"REMOTE_CONFIG_MAGAZINE_MIGRATED_TIME_MILLIS", vikatan_magazine_migrated.toString())
                AppUtils.putStringPref(activity,"LOTAME_KEY", lotame.toString())
                AppUtils.putStringPref(activity,"CONTACT_US_ISSUE_LIST", contact_us.toString())
                AppUtils.putStringPref(activity,"REMOTE_CONFIG_SHOW_LOGIN_SCREEN", show_loginscreen.toString())
                AppUtils.putStringPref(activity,"REMOTE_CONFIG_SHOW_SKIP_BUTTON", show_skipbutton.toString())
                AppUtils.putStringPref(activity,"REMOTE_CONFIG_SHOW_RATEUS_DIALOG", show_rateus_dialog.toString())
                AppUtils.putStringPref(activity,"tutorial_img_one", tutorial_img_one)
                AppUtils.putStringPref(activity,"tutorial_img_two", tutorial_img_two)
                AppUtils.putStringPref(activity,"tutorial_img_three", tutorial_img_three)
                AppUtils.putStringPref(activity,"DeepbiTracking", enable_Deepbi_tracking)
                AppUtils.putStringPref(activity,"tutorialtext", tutorialText)
                AppUtils.putStringPref(activity,"ad_settings", ad_setting)
                AppUtils.putStringPref(activity,"metype_comment", entity_to_metype_mapping)
                AppUtils.putStringPref(activity,"vuukle_keys", vuukle_keys)
                AppUtils.putStringPref(activity,"vuukle_comments_static_values", vuukle_comment_static_values)
                AppUtils.putStringPref(activity,"deepbi_scoring_api", deepbi_scoring_api)
                AppUtils.putStringPref(activity,"related_article_detail", related_article_detail)
                AppUtils.putStringPref(activity,"onboarding_myinterest_screen", onboarding_myinterest_screen)
                AppUtils.putStringPref(activity,"recommendation_api", recommendation_api)
                AppUtils.putStringPref(activity,"recommendation_api", recommendation_api)
                AppUtils.putStringPref(activity,"login_btn_introscreen",login_btn_introscreen)
                AppUtils.putStringPref(activity,"special_page_value",special_page_link)
                AppUtils.putStringPref(activity, "APP_DOWNLOAD_LINK_TO_SHARE",app_downloadlink_to_share)
                AppUtils.putStringPref(activity,"APP_SCREENSHOT_ENABLED",app_screenshot_enabled)
                AppUtils.putStringPref(activity,"mag_entity_id",special_mag_entityid)
                AppUtils.putStringPref(activity,"dailymotion_video_ad",dailymotion_video_ad)
                AppUtils.putStringPref(activity,"homepage_cta_banner",homepage_cta_banner)
                AppUtils.putStringPref(activity,"vikatan_ping_base_url",vikatan_ping_base_url)
                AppUtils.putStringPref(activity,"mcanvas_ad_settings",mcanvas_ad_settings)
                AppUtils.putStringPref(activity,"homepage_anouncement _banner",homepage_anouncement_banner)
                AppUtils.putStringPref(activity,"viplanding",vip_landing_page)
                AppUtils.putStringPref(activity,"show_coins_flag",vikatan_coins_flag)
                AppUtils.putStringPref(activity,"audio_base_url",audio_base_url)
                AppUtils.putStringPref(activity,"alternatebillingcountries",alternate_billing_countries)

                // The force-update minimum is read as a Long and narrowed to Int; a missing key
                // gives 0, which no installed build is below.
                activity.minVersionCode = activity.mFirebaseRemoteConfig.getLong(activity.resources.getString(R.string.remote_config_force_update_string)).toInt()
                // Example: a minimum of 120 with an installed version code of 118 shows the
                // non-cancelable update dialog; 118 against 118 shows nothing.
                if (activity.minVersionCode > currentVersionCode)
                    activity.showUpdateDialog()
            }
        }

        /**
         * Lives in the companion, so it is shared by all MainActivity instances; stopPlayback
         * keeps the stored playstoryid only while this is true and then resets it to false.
         */
        private var isPlayStoryFromHome = false

        fun isInForeground(): Boolean {
            return isAppInForeground()
        }

        fun isRunning(): Boolean {
            return appInForeground
        }

        /**
         * The companion itself, for callers that reach it as MainActivity.launcher.
         */
        val launcher: Launcher
            get() = this

        fun openPage(ctx: Context) = launch(ctx)

        fun relaunch(ctx: Context) = restart(ctx)

        /**
         * Lets outside code hide or show the same progress overlay the activity uses for its own
         * requests.
         */
        fun getProgressLayout(activity: MainActivity): RelativeLayout? = activity.progressLayout

        /**
         * Both forwarders store the detail the same way through saveUserDetail; a null detail only
         * hides the progress overlay.
         */
        fun forwardUserDetail(activity: MainActivity, userDetail: UserDetail?) = activity.saveUserDetail(userDetail)

        fun forwardUserDetailRefresh(activity: MainActivity, userDetail: UserDetail?) = activity.saveUserDetail(userDetail)

        /**
         * Shows the non-cancelable forced-logout dialog whose only button signs out and opens
         * login.
         */
        fun forwardLogoutDialog(activity: MainActivity, title: String, desc: String) = activity.showLogoutDialog(title, desc)

        /**
         * The magic-link redirect is kept as a deep link: its authority as the host and its path.
         */
        fun setDeepLinkHost(activity: MainActivity, host: String) {
            activity.deepLinkHost = host
        }

        fun setDeepLinkPath(activity: MainActivity, path: String) {
            activity.deepLinkPath = path
        }

        fun getDeepLinkPath(activity: MainActivity): String = activity.deepLinkPath

        /**
         * The host is null until a VIEW intent or one of these setters supplies it; handleDeepLink
         * treats a null host as a link with nothing to resolve.
         */
        fun getDeepLinkHost(activity: MainActivity): String? = activity.deepLinkHost
    }

    /**
     * Holds the offline dialog; showOfflineDialog builds a new one only while this is null, and
     * the close and library-tab handlers set it back to null.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Tab index handed to MyLibraryFragment2 as "tabposition" when the library item is selected;
     * the offline dialog sets 0 or 2 before selecting that item.
     */
    private var libraryTabPosition = 0
    /* Variable Declarations */
    private val screenTag: String = "MainActivity"
    private var currentTitle: String? = null

    private fun fetchPublisherConfig(isOkToUpdateSections: Boolean = true) {
        val apiService =
            RetrofitApiClient.getRetrofitApiClient().create(PublisherConfigServiceApi::class.java)
        // The subscription joins the composite disposable, so it is disposed together with the
        // activity's other requests.
        compositeDisposable.add(
            apiService.getPublisherConfig().subscribeOn(Schedulers.io())
                .map { publisherConfig: PublisherConfig -> publisherConfig }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    DisposableSubscriber<PublisherConfig>() {
                    // Initializes the analytics service with the config before anything is stored,
                    // on every emitted config.
                    override fun onNext(publisherConfig: PublisherConfig) {
                        // Initialize Quintype analytics service with configuration
                        QuintypeAnalyticsService.initialize(applicationContext, publisherConfig)

                        // Save publisher configuration when it contains a layout
                        if (publisherConfig.layout != null) {
                            // Only a config with a layout is stored under sp_publisher_config, and
                            // initAppConfig fetches again on each start while that key is empty,
                            // so a config without a layout is fetched on every start.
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
                        // Each URL is stored under the first keyword it contains, checked in this
                        // order; a URL containing both "about-us" and "faq" is stored only as
                        // SP_ABOUT_US, and a URL matching none is skipped.
                        if (staticPageUrls != null) {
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
                        // A null field is not written, and the preferences after it are still written.
                        cdnName?.let { preferenceManager.setString("SP_CDN_IMAGE_NAME", it) }

                        // Store in AppUtils
                        copyright?.let { AppUtils.putStringPref(this@MainActivity, "SP_PUBLISHER_COPYRIGHT", it) }
                        publisherName?.let { AppUtils.putStringPref(this@MainActivity, "SP_PUBLISHER_NAME", it) }
                        shrubberyHost?.let { AppUtils.putStringPref(this@MainActivity, "SP_SHRUBBERY_HOST", it) }
                        polltypeHost?.let { AppUtils.putStringPref(this@MainActivity, "SP_POLLTYPE_HOST", it) }

                        // Save sections
                        if (publisherConfig.sections != null) {
                            // Sections are stored as one JSON string under SP_SECTIONS,
                            // overwriting any earlier copy.
                            val sectionsAsString =
                                Gson().toJson(publisherConfig.sections)
                            val prefManager = LocalPreferenceManager(this@MainActivity)
                            prefManager.setString("SP_SECTIONS", sectionsAsString)
                        }
                    }

                    // Errors are dropped: whatever an earlier successful run stored stays in
                    // preferences.
                    override fun onError(t: Throwable) {
                    }

                    override fun onComplete() {
                        logdExt("publisher config onCompleted")
                    }

                })
        )
    }

    /**
     * Click handler for the offline dialog's first text. UiDispatcher.schedule defers the work,
     * and the tab index is set before the item is selected because the bottom navigation listener
     * reads it when it builds the library screen.
     */
    private fun onFirstLibraryTabClick(view: View) {
        UiDispatcher.schedule({
            libraryTabPosition = 0
            bottomNavigationView?.selectedItemId = R.id.action_my_library
            // The field is cleared after dismissing so a later showOfflineDialog builds a new
            // dialog instead of returning early.
            alertDialog?.dismiss()
            alertDialog = null
        })
    }

    /**
     * Removes the directory returned by onlineMagazineDir on the io scheduler, keeping file
     * deletion off the main thread; the returned disposable is not kept.
     */
    private fun clearCacheDirectory() {
        // Delete cached magazines, ignoring any failure
        Observable.fromCallable {
            val offlineMagazinePath = AppUtils().onlineMagazineDir(this)
            AppFileUtils.removeDirectory(File(offlineMagazinePath))
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { }
    }

    /**
     * Opens the web games page in WebActivity; for a logged-in user the fixed URL gets the Base64
     * user id, the user type and the Android id appended.
     */
    private fun openGamesWeb() {
        val isLoggedIn = GarveFen.getInstance().isUserLoggedIn
        var urlToOpen = "https://games.example/?source=app&pfrom=appmenux&id=NzM0N3E0bg==&utype=T"
        if (isLoggedIn) {
            val requestParams = DefaultUserEntityFactory
            val userIdPart = requestParams.userDetail.userId
            // The user id is unwrapped with !!, so the logged-in flag must be matched by a stored
            // user id here.
            val userIdBase64 = Base64.encodeToString(userIdPart!!.toByteArray(), Base64.NO_WRAP)
            val encrpyUserDetails =
                "id=$userIdBase64&utype=${requestParams.userDetail.userType}&deviceid=${AppConstants.getAndroidId(this)}"
            // The fixed URL already contains "?", so the parameters are joined with "&"; the "?"
            // branch only matters if that URL changes.
            urlToOpen = if (urlToOpen.contains("?")) {
                "$urlToOpen&$encrpyUserDetails"
            } else {
                "$urlToOpen?$encrpyUserDetails"
            }
        }

        val intent = Intent(this@MainActivity, WebActivity::class.java)
        // WebActivity is instantiated only to read its extra key names; the intent targets the
        // class.
        intent.putExtra(WebActivity().titleExtraKey, "Games")
        intent.putExtra(WebActivity().urlExtraKey, urlToOpen)
        startActivity(intent)
    }

    /**
     * Same as onFirstLibraryTabClick but opens the library on tab index 2.
     */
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
        // Hides the progress overlay left by loadStoryBySlug before any waiting or opening.
        progressLayout?.visibility = View.GONE

        val currentVersionCode: Int
        var packageInfo: PackageInfo? = null
        try {
            // The package is this app's own, so a NameNotFoundException is not expected; if it did
            // happen, packageInfo stays null and the !! below throws.
            packageInfo =
                packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Obtain the current version code
        currentVersionCode = packageInfo!!.versionCode
        // minVersionCode -1 means the remote config fetch has not finished yet, so this keeps
        // re-posting itself every 100 ms until it has. Then a build older than the minimum returns
        // without opening anything; a failed fetch or a missing key leaves no minimum (0).
        if (minVersionCode != -1) {
            if (minVersionCode > currentVersionCode) {
                return
            }
            val storylist =
                java.util.ArrayList<Story>()
            storylist.add(storyCardData)
            val intent = Intent(this, StoryPagerActivity::class.java)
            // CLEAR_TOP brings an existing pager to the front instead of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val args = Bundle()
            args.putInt("spa_args_story_position", 0)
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

    /**
     * Finishes the activity on the UI dispatcher.
     */
    private fun onExitClick(view: View) {
        UiDispatcher.schedule({
            finish()
        })
    }

    /**
     * Always returns true, so the tapped item shows as selected even before the deferred work runs
     * and for ids with no branch, such as the VIP item that openVipFragment selects itself.
     */
    private fun onBottomNavItemSelected(item: MenuItem): Boolean {
        UiDispatcher.schedule({
            when (item.itemId) {
                R.id.action_ebook -> {
                    // The custom action bar view with the subscribe button and coins is hidden on
                    // every tab except home, and the toolbar's search action is hidden on all
                    // four.
                    supportActionBar?.setDisplayShowCustomEnabled(false)
                    setToolbarSearchVisible(false)
                    val ebookFragment = EbookFragment.newInstance()
                    // getTitleForStory gives the screen name as the back-stack name only while
                    // fewer than two entries exist, and null after that.
                    addFragment(ebookFragment, getTitleForStory(ebookFragment), "slide_left")
                }

                R.id.action_home -> {
                    supportActionBar?.setDisplayShowCustomEnabled(true)
                    setToolbarSearchVisible(false)
                    // Home does not add on top: resetToHome pops every entry and adds a fresh home
                    // page.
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
                    // The tab index comes from libraryTabPosition, 0 by default or the value set
                    // by the offline dialog handlers.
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
     * Wraps a NavMenu with id "0" and the given title in a group with an icon. All rows share that
     * id, so onNavigationItemClick tells them apart by title against string resources, not by id.
     */
    private fun buildMenuGroup(imageResId: Int, title: String): NavMenuGroup {
        val menuGroup = NavMenuGroup().apply {
            setmImageResource(imageResId)
        }

        val navMenu = NavMenu().apply {
            id("0")
            title(title)
        }

        return menuGroup.apply {
            setMenuItem(navMenu)
        }
    }

    /**
     * Logs the user out locally: stops audio, shows the subscribe button instead of the premium
     * button, resets the coin count, flags the merge popup, clears saved interests and the
     * session, logs analytics and opens login.
     */
    internal fun signOut() {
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
            // "100" is the same count loadCoins shows when the server reports zero coins or none
            // at all.
            coinCountView!!.text = "100"
        }

        // Flag to show merge popup
        AppUtils.putStringPref(this, "show_merge_popup", "Y")
        // Clears the saved interest topics so the next user does not inherit them.
        AppUtils.putStringPref(this, "myinterest_topics", "")

        GarveFen.getInstance().clearUserSession()

        // Log user logout in analytics
        AnalyticsTracker().logoutUser()

        logEvent("TapSignOut", "Home", "TapSignOut")
        AppUtils.putStringPref(this@MainActivity, "previousScreenName", "sessionLogout")
        // Request code 2000 has no branch in this class's onActivityResult, so a RESULT_OK from
        // this login is not acted on here.
        LoginActivity.start(this, 2000)
    }

    /**
     * For a logged-in user whose FreeTrialActivated preference is "Y", asks the server to confirm
     * the offer. On status "1" the flag becomes "N", so later calls from onResume and resetToHome
     * skip the request.
     */
    private fun checkFreeTrial() {

        if (GarveFen.getInstance().isUserLoggedIn) {
            // For a logged-in user any non-null preference, "Y" or not, returns early, so the log
            // line at the end only runs for a guest or an unset preference.
            if (AppUtils.getStringPref(this, "FreeTrialActivated") != null) {
                val FreeTrialActivated = AppUtils.getStringPref(this, "FreeTrialActivated")

                if (FreeTrialActivated.isNotEmpty() && FreeTrialActivated == "Y") {
                    compositeDisposable.add(
                        mLoginViewModel.fetchOfferActivation(
                            this,
                            encodeBase64(DefaultUserEntityFactory.userDetail.userId!!)
                        )
                            .subscribeOn(Schedulers.io())
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribe(
                                { offerActivationModel: OfferActivationMessage? ->
                                    if (offerActivationModel != null && offerActivationModel.status!! == "1") {
                                        AppUtils.putStringPref(this@MainActivity, "FreeTrialActivated", "N")
                                        if (offerActivationModel.mResponseTitle != null && offerActivationModel.mResponseTitle!!.length > 0 && offerActivationModel.mResponseMessage != null &&
                                            offerActivationModel.mResponseMessage!!.length > 0
                                        ) {
                                            if (!isFinishing) {
                                                // The session is refreshed only when the response
                                                // carries both a title and a message, and never
                                                // while the activity is finishing.
                                                refreshSession()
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

    /**
     * Called only when onCreate parses a VIEW intent; it seeds the ad session preference with "1"
     * when empty and never overwrites an existing value.
     */
    private fun initAdSession() {
        val adSession = AppUtils.getStringPref(this, "mcanvas_ad_session")
        if (adSession.isEmpty()) {
            AppUtils.putStringPref(this, "mcanvas_ad_session", "1")
        }
    }

    /**
     * Suspends while the recursive delete runs on Dispatchers.IO; the Boolean result of
     * deleteRecursively is dropped.
     */
    private suspend fun deleteFileInBackground(file: File) {
        withContext(Dispatchers.IO) {
            file.deleteRecursively()
        }
    }

    /**
     * Forwards a reselect to the fragment in the home container only when it is a BaseFragment
     * that is still added.
     */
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

    // Shows the rate-us dialog once, after at least ten sessions
    private fun showRateUsDialogIfNeeded() {
        // The dialog needs three preference gates to pass: the remote flag must be "Y", the user
        // must not have rated, and the dialog must not have been shown before.
        val showRateUs = AppUtils.getStringPref(this, "REMOTE_CONFIG_SHOW_RATEUS_DIALOG")
        if (!TextUtils.isEmpty(showRateUs) && showRateUs == "Y") {
            val alreadyRated = AppUtils.getStringPref(this, "IS_USER_ALREADY_RATEUS")
            val rateUsDisplayed = AppUtils.getStringPref(this, "IS_RATEUS_DISPLAYED")
            val sessionCount = AppUtils.getStringPref(this, "rating_session_count")
            try {
                // The empty-length check keeps toInt() from running on an unset counter. Seeing a
                // value of "12" passes this check, and the dialog branch then resets it to "0".
                if (sessionCount.length > 0 && sessionCount.toInt() >= 10
                    && (TextUtils.isEmpty(alreadyRated) || alreadyRated != "Y")
                    && (TextUtils.isEmpty(rateUsDisplayed) || rateUsDisplayed != "Y")
                ) {
                    // Both flags are written before the dialog is shown, so it is offered at most
                    // once even if the user dismisses it without rating.
                    AppUtils.putStringPref(this, "IS_RATEUS_DISPLAYED", "Y")
                    AppUtils.putStringPref(this, "rating_session_count", "0")
                    // A finishing activity skips the dialog, but the flags above are already
                    // written, so that showing is used up.
                    if (!isFinishing) {
                        val rateUsDialog = RateUsDialog()
                        // The dialog reports its star count back through onRatingSubmitted on this
                        // activity.
                        rateUsDialog.ratingListener = this
                        rateUsDialog.show(supportFragmentManager, "RateUs")
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows the free-trial panel of the shared custom_alert_dialog layout, with an animated GIF
     * loaded from the app's assets through Fresco.
     */
    private fun showTrialPopup() {
        var dialog: AlertDialog? = null
        val builder = AlertDialog.Builder(this)
        var params: WindowManager.LayoutParams? = null
        val view = layoutInflater.inflate(
            R.layout.custom_alert_dialog,
            null
        )
        val trialLayout = view.findViewById<ConstraintLayout>(R.id.rl_trial_pop)
        val gifView = view.findViewById<SimpleDraweeView>(R.id.trial_pop_gif_iv)
        val closeButton = view.findViewById<ImageView>(R.id.ic_trial_pop_close)
        trialLayout.visibility = View.VISIBLE
        // setAutoPlayAnimations(true) starts the GIF as soon as it is loaded, without a separate
        // start call.
        gifView.controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(ImageRequest.fromUri(Uri.parse("asset:///gif/traildays.gif")))
            .setAutoPlayAnimations(true)
            .build()
        builder.setView(view)
        // The lambda reads dialog when clicked, and by then the next line has assigned it.
        closeButton.setOnClickListener { dialog?.dismiss() }
        dialog = builder.create()
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.let { params = it.attributes }
        // The animation style is set on the window's attributes before show(), so the dialog opens
        // with it.
        params?.windowAnimations = R.style.DialogTheme2
        dialog!!.show()
    }

    /**
     * The subscribe banner is the action bar's subscribe button.
     */
    private fun setSubscribeBannerVisibility(visibility: Int) {
        mergePopupView?.visibility = visibility
    }

    /**
     * Shows or hides the search action of the toolbar's menu.
     */
    private fun setToolbarSearchVisible(visible: Boolean) {
        getToolbar()?.menu?.findItem(R.id.action_search)?.isVisible = visible
    }

    /**
     * Hides the subscribe button first. A logged-in user goes to the subscription home; a guest
     * goes to login with request code 1001, whose RESULT_OK opens the subscription home.
     */
    private fun onSubscribeClick(view: View) {
        UiDispatcher.schedule({
            setSubscribeBannerVisibility(View.GONE)
            if (GarveFen.instance.isUserLoggedIn) {
                openSubscriptionHome("direct_app", "subscribe_button", "subscribe_button")
            } else {
                AppUtils.putStringPref(this, "previousScreenName", "homeSubscribe")
                LoginActivity.LAUNCHER.start(this, 1001)
            }
        })
    }

    /**
     * Non-cancelable: Update opens the store page for this package and Later finishes the
     * activity, so a build below the remote minimum cannot stay on this screen through this
     * dialog.
     */
    private fun showUpdateDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(
            resources.getString(R.string.update) + " " + resources.getString(R.string.app_name)
        )
        builder.setMessage(resources.getString(R.string.version_mismatch_message))
        builder.setPositiveButton(getString(R.string.update)) { dialogInterface, _ ->
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
            )
            dialogInterface.dismiss()
        }
        builder.setNegativeButton(getString(R.string.later)) { dialogInterface, _ ->
            dialogInterface.dismiss()
            finish()
        }
        builder.setCancelable(false)
        // The fetch callback can arrive after the activity is destroyed, and showing a dialog then
        // would fail, so it is skipped.
        if (!isDestroyed) {
            builder.show()
        }
    }

    /**
     * Same shared layout as showTrialPopup, but with the coin panel; its login row opens login
     * with request code 1001 and closes the popup.
     */
    private fun showCoinLoginPopup() {
        var dialog: AlertDialog? = null
        val builder = AlertDialog.Builder(this)
        var params: WindowManager.LayoutParams? = null
        val view = layoutInflater.inflate(
            R.layout.custom_alert_dialog,
            null
        )
        val coinPopupLayout = view.findViewById<ConstraintLayout>(R.id.cl_freeusercoinpop)
        val loginLayout = view.findViewById<LinearLayout>(R.id.ll_pop_login)
        val closeButton = view.findViewById<ImageView>(R.id.popup_close)
        coinPopupLayout?.visibility = View.VISIBLE
        builder.setView(view)
        // The listener reads dialog when clicked, by which time builder.create() below has
        // assigned it.
        closeButton.setOnClickListener { dialog?.dismiss() }
        loginLayout.setOnClickListener {
            AppUtils.putStringPref(this, "previousScreenName", "homeCoinPopup")
            LoginActivity.LAUNCHER.start(this, 1001)
            dialog?.dismiss()
        }
        dialog = builder.create()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.let { params = it.attributes }
        params?.windowAnimations = R.style.DialogTheme2
        dialog!!.show()
    }

    /**
     * Click handler for the action bar's coins area: logged-in users go to the subscription home,
     * guests see the coin login popup.
     */
    private fun onSubscribeBannerClick(view: View) {
        if (GarveFen.instance.isUserLoggedIn) {
            openSubscriptionHome("direct_app", "subscribe_button", "subscribe_button")
        } else {
            showCoinLoginPopup()
        }
    }

    /**
     * Called from onResume whenever no audio id is stored, so these requests repeat on each such
     * resume, and only while a network is available.
     */
    private fun loadStartupData() {
        if (isNetworkAvailable(this)) {
            fetchYoutubeApiKey()
            observeSubscriptions()
            loadCoins()
            loadOfflineStories()
            showRateUsDialogIfNeeded()
            checkInstallReferrer()
            refreshSession()
            // purchaseHistory defaults to true and queryPurchases sets it false before connecting,
            // so a logged-in user's purchase history is synced once per install.
            val purchaseHistory = AppUtils.getBooleanPref(this, "purchaseHistory", true)
            if (GarveFen.instance.isUserLoggedIn && purchaseHistory) {
                queryPurchases()
            }
        }
    }

    /**
     * Click handler for the FAB; any exception while opening the VIP screen is dropped.
     */
    private fun onVipClick(view: View) {
        UiDispatcher.schedule({
            try {
                openVipFragment(false)
            } catch (e: Exception) {
            }
        })
    }

    /**
     * Rebuilds the drawer on login and logout events, so rows that depend on login state (Login,
     * My account, Logout) match the new state.
     */
    private fun onUserEvent(event: Any?) {
        if (event is LoginEventLogger || event is LogoutEventLogger) {
            setupMenu()
        }
    }

    /**
     * Only non-OK results or a null list end the billing connection; an OK result with purchases
     * is not handled here.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<*>?) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                billingClient?.endConnection()
            } else {
                // Handle any other error codes.
                billingClient?.endConnection()
            }
        }
    }

    /**
     * Appends the fixed drawer rows in display order, with blank NavMenuGroup rows as the first
     * and last entries.
     */
    private fun populateNavMenu(items: MutableList<NavMenuItem>) {
        items.add(0, NavMenuGroup())
        items.add(buildMenuGroup(R.drawable.ic_drawer_home, getString(R.string.search_menu_placeholder)))
        items.add(buildMenuGroup(R.drawable.ic_drawer_home, getString(R.string.theme_menu_placeholder)))

        // Login status picks the entries. A logged-out user gets Login, giving 15 added rows. A
        // logged-in user gets My account and Logout, giving 16 added rows.
        if (!GarveFen.instance.isUserLoggedIn) {
            items.add(buildMenuGroup(R.drawable.ic_drawer_login, getString(R.string.login)))
        }

        // Row titles double as action keys: onNavigationItemClick compares
        // navMenuGroup.menuItem.title() against these same string resources.
        items.add(buildMenuGroup(R.drawable.ic_drawer_home, getString(R.string.home_menu_placeholder)))
        items.add(buildMenuGroup(R.drawable.ic_menu_news, getString(R.string.my_news)))
        items.add(buildMenuGroup(R.drawable.ic_drawer_subscription, getString(R.string.subscribe_menu_placeholder)))
        items.add(buildMenuGroup(R.drawable.ic_coupon_percentage, getString(R.string.coupon_menu_placeholder)))
        items.add(buildMenuGroup(R.drawable.ic_drawer_subscription, getString(R.string.menu_refer_and_earn)))

        if (GarveFen.instance.isUserLoggedIn) {
            items.add(buildMenuGroup(R.drawable.ic_myaccount, getString(R.string.my_account)))
        }

        items.add(buildMenuGroup(R.drawable.ic_drawer_notification, getString(R.string.notification_menu_placeholder)))
        items.add(buildMenuGroup(R.drawable.ic_menu_settings, getString(R.string.settings_menu_placeholder)))
        items.add(buildMenuGroup(R.drawable.ic_menu_ebook, getString(R.string.bookmark_menu_placeholder)))
        items.add(buildMenuGroup(R.drawable.ic_menu_games, getString(R.string.menu_games)))
        items.add(buildMenuGroup(R.drawable.ic_comment_alt_check, getString(R.string.settings_feeback)))

        if (GarveFen.instance.isUserLoggedIn) {
            items.add(buildMenuGroup(R.drawable.ic_menu_logout, getString(R.string.logout)))
        }

        items.add(NavMenuGroup())
    }

    /**
     * Time of the previous back press on home; handleBackPress finishes only when the next press
     * comes within 2000 ms of it.
     */
    private var lastBackPressTime: Long = 0L

    private var flag: Boolean = false
    private var textView: TextView? = null

    /**
     * Handles a drawer tap: a position of -1 means the group's own item, any other value an index
     * into its children. The item's type (section, link, tag) is checked first, then the group
     * title against string resources; a null group means home. The drawer is closed at the end in
     * every case.
     */
    private fun onNavigationItemClick(activity: MainActivity, navMenuGroup: NavMenuGroup?) {
        // The FAB is hidden first; only the final fallback branch shows it again, and some target
        // screens restore it later through refreshHomeLayout.
        activity.fab?.visibility = View.GONE
        val fragment: Fragment? = activity.supportFragmentManager.findFragmentById(R.id.home_container)
        if (navMenuGroup != null) {
            var selectedPosition = navMenuGroup.position
            val menuData: NavMenuData
            val type: String?
            if (selectedPosition == -1) {
                // For the group's own item, data and type come from menuItem; for a child they
                // come from childItemList at the tapped index.
                menuData = navMenuGroup.menuItem.data()
                type = navMenuGroup.menuItem?.type()
            } else {
                menuData = navMenuGroup.childItemList[selectedPosition].data()
                type = navMenuGroup.childItemList[selectedPosition].type()
                // Collects the indexes of every child that is not a section, so the tapped index
                // can be turned into an index among section children only.
                val nonSectionIndexValues = ArrayList<Int>()
                for (i in 0 until navMenuGroup.childItemList.size) {
                    if (!navMenuGroup.childItemList[i].isTypeSection()) {
                        nonSectionIndexValues.add(i)
                    }
                }
                // Every non-section menu placed before the selection shifts the position back by one
                for (i in 0 until nonSectionIndexValues.size) {
                    // Example: children [section, link, section, section] with index 3 give
                    // non-section indexes [1]; 1 is not above 3, so the position drops to 2, which
                    // is the tapped item's place among the three sections.
                    if (nonSectionIndexValues[i] > selectedPosition) {
                        logdExt("There is a non section menu only after the selected menu,not doing anything")
                    } else {
                        logdExt("There is a non section menu before the selected menu, reducing the selected position by one.")
                        selectedPosition--
                    }
                }
            }
            if (type.equals("section", true)) {
                // Two section titles open BulkTableFragment with fixed slugs instead of the
                // section pager.
                if (activity.getString(R.string.gurupeyarchi_section_title_placeholder).equals(navMenuGroup.menuItem.title(), true)) {
                    var bulkTableFragment = BulkTableFragment()
                    val bundle = Bundle()
                    bundle.putString("HomeFragment.ExtraSlug", "gurupeyarchi")
                    bulkTableFragment.arguments = bundle
                    activity.openFragment(bulkTableFragment, bulkTableFragment.getScreenName(), "slide_left");
                }
                else if (activity.getString(R.string.sanipeyarchi_section_title_placeholder).equals(navMenuGroup.menuItem.title(), true)) {
                    var bulkTableFragment = BulkTableFragment()
                    val bundle = Bundle()
                    bundle.putString("HomeFragment.ExtraSlug", "sanipeyarchi")
                    bulkTableFragment.arguments = bundle
                    activity.openFragment(bulkTableFragment, bulkTableFragment.getScreenName(), "slide_left");
                }
                else{
                    val parentMenuId = navMenuGroup.menuItem.id()
                    val currentMenuId = activity.currentMenu?.id()
                    // A tap is a repeat when the tapped group's id equals the id of the menu
                    // already open; both ids are parsed with toInt().
                    val isValidSection = currentMenuId != null && parentMenuId.toInt() == currentMenuId.toInt()
                    if (isValidSection && fragment is SectionsPagerFragment) {
                        // The pager index is selectedPosition + 1 because addNavMenuItems puts the
                        // parent section at index 0, ahead of the children.
                        SectionPagerActivity.start(activity, ArrayList<MenuItemModel>(), selectedPosition + 1)
                    } else {
                        // Remembers the group so a later tap on it counts as a repeat.
                        activity.currentMenu = navMenuGroup.menuItem
                        activity.addNavMenuItems(navMenuGroup, selectedPosition + 1)
                    }
                }

            } else if (type.equals("link", true)) {
                //check link format
                if (menuData.url().contains("http")) {
                    var formattedUrl = menuData.url()
                    if (GarveFen.instance.isUserLoggedIn) {

                        val userDetail = RequestParams.userDetail

                        // vuid is unwrapped with !!, so a logged-in user must have a legacy uid
                        // stored; it is Base64-encoded, then URL-encoded for the query.
                        val vuid = userDetail.vuid!!.toByteArray(charset = Charsets.UTF_8)
                        val encodedVUID = Base64.encodeToString(vuid, Base64.NO_WRAP)
                        val telemetryInfo = "id="
                                .plus(java.net.URLEncoder.encode(encodedVUID, "UTF-8"))
                                .plus("&utype=")
                                .plus(userDetail.userType)
                                .plus("&deviceid=")
                                .plus(AppConstants.getAndroidId(activity))
                        // Example: a menu URL that already has "?" gets
                        // "&id=...&utype=...&deviceid=..." appended; one without it gets the same
                        // text after "?".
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
                // Tag rows use the group's tag name for position -1 and the child's tag name for
                // any index 0 or above; an empty tag name shows an "Invalid tag" toast.
                if (navMenuGroup.position == -1) {
                    if (!TextUtils.isEmpty(navMenuGroup.menuItem.tagName())) {
                        val tagListFragment = TagListFragment.newInstance(navMenuGroup.menuItem.tagName(), "")
                        activity.openFragment(tagListFragment, tagListFragment.getScreenName(), "slide_left")
                    } else {
                        activity.showShortToast("Invalid tag")
                    }
                } else if (navMenuGroup.position >= 0) {
                    if (!TextUtils.isEmpty(navMenuGroup.childItemList[navMenuGroup.position].tagName())) {
                        val tagListFragment = TagListFragment.newInstance(navMenuGroup.childItemList[navMenuGroup.position].tagName(), "")
                        activity.openFragment(tagListFragment, tagListFragment.getScreenName(), "slide_left")
                    } else {
                        activity.showShortToast("Invalid tag")
                    }
                }
            } else if (activity.getString(R.string.settings_menu_placeholder) == navMenuGroup.menuItem.title()) {
                val settingsFragment = SettingsFragment.newInstance()
                activity.openFragment(settingsFragment, settingsFragment.getScreenName(), "slide_left")
            } else if (activity.getString(R.string.home_menu_placeholder) == navMenuGroup.menuItem.title()) {
                activity.resetToHome()
            } else if (activity.getString(R.string.notification_menu_placeholder) == navMenuGroup.menuItem.title()) {
                activity.setFabVisibility(View.GONE)
                val notificationCenterFragment = NotificationCenterFragment()
                activity.openFragment(notificationCenterFragment, notificationCenterFragment.getScreenName(), "slide_left")
            } else if (activity.getString(R.string.subscribe_menu_placeholder) == navMenuGroup.menuItem.title()) {

                // A logged-in user goes to the subscription home with side-menu tracking values; a
                // guest gets the subscribe dialog, whose Continue opens login.
                if (GarveFen.instance.isUserLoggedIn) {
                    activity.openSubscriptionHome("direct_app", "side_menu_button", "side_menu_button")
                } else {
                    activity.showSubscribeDialog()
                }
            } else if (activity.getString(R.string.my_account) == navMenuGroup.menuItem.title()) {
                try {
                    val requestParams = RequestParams
                    var mobile = ""
                    // The contact is the mobile number unless an email is stored, since the email
                    // is assigned second and wins when both exist.
                    if (!TextUtils.isEmpty(requestParams.userDetail.mobileNumber)) {
                        mobile = requestParams.userDetail.mobileNumber!!
                    }
                    if (!TextUtils.isEmpty(requestParams.userDetail.emailId)) {
                        mobile = requestParams.userDetail.emailId!!
                    }

                    // userId is unwrapped with !!; any exception in this branch is caught below
                    // and nothing opens.
                    val userId = requestParams.userDetail.userId!!.toByteArray(Charsets.UTF_8).let { u ->
                        Base64.encodeToString(u, Base64.NO_WRAP)
                    }

                    val encodedUserName = mobile.toByteArray(Charsets.UTF_8).let { u ->
                        Base64.encodeToString(u, Base64.NO_WRAP)
                    }
                    val pass: String = requestParams.userDetail.password ?: ""

                    // The user id and contact are Base64-encoded and each query value is
                    // URI-encoded; version, device type and device id come from the installation
                    // details and appear as "null" text when those are missing.
                    val baseUrl = "https://login.newsportal.example/app_login.php?userid=" + Uri.encode(userId) + "&username=" + Uri.encode(encodedUserName) + "&password=" + Uri.encode(pass) + "&utm_source=newsportalapp&type=applogin&platform=android&version=" + requestParams.installationDetails?.appVersionName + "&devicetype=" + requestParams.installationDetails?.deviceType + "&deviceid=" + requestParams.installationDetails?.deviceId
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

                // Same URL as the My account row, with a redirect_url parameter added at the end;
                // this branch has no try/catch around the !! on userId.
                val baseUrl = "https://login.newsportal.example/app_login.php?userid=" + Uri.encode(userId) + "&username=" + Uri.encode(encodedUserName) + "&password=" + Uri.encode(pass) + "&utm_source=newsportalapp&type=applogin&platform=android&version=" + requestParams.installationDetails?.appVersionName + "&devicetype=" + requestParams.installationDetails?.deviceType + "&deviceid=" + requestParams.installationDetails?.deviceId + "&redirect_url=myoffers"
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra(WebActivity().titleExtraKey, activity.getString(R.string.my_offer))
                intent.putExtra(WebActivity().urlExtraKey, baseUrl)
                activity.startActivity(intent)

            } else if (activity.getString(R.string.coupon_menu_placeholder) == navMenuGroup.menuItem.title()) {

                // Guests are sent to login with request code 3000, whose RESULT_OK opens the
                // premium screen rather than the coupon screen.
                if (GarveFen.instance.isUserLoggedIn) {
                    val scratchCardFragment = ScratchCardFragment.newInstance()
                    activity.openFragment(scratchCardFragment, scratchCardFragment.getScreenName(), "slide_left")
                } else {
                    LoginActivity.start(activity, 3000)
                }

            } else if (activity.getString(R.string.bookmark_menu_placeholder) == navMenuGroup.menuItem.title()) {

                val bookmarkFragment = BookmarkFragment.create()
                activity.openFragment(bookmarkFragment, bookmarkFragment.getScreenName(), "slide_left")

            } else if (activity.getString(R.string.my_news) == navMenuGroup.menuItem.title()) {

                // IS_SHOW_FILTER false tells MyNewsFilterFragment to open without its filter.
                val myNewsFilterFragment = MyNewsFilterFragment().also { frag ->
                    frag.arguments = Bundle().also { bundle -> bundle.putBoolean("IS_SHOW_FILTER", false) }
                }
                activity.openFragment(myNewsFilterFragment, myNewsFilterFragment.getScreenName(), "slide_left")
            } else if (activity.getString(R.string.login) == navMenuGroup.menuItem.title()) {
                AppUtils.putStringPref(activity, "previousScreenName", "sideMenuLogin")
                // Request code 2000 has no branch in onActivityResult; playback is stopped after
                // login is started.
                LoginActivity.start(activity, 2000)
                activity.logEvent("TapSignIn", "Home", "TapSignIn")

                activity.stopPlayback()
            } else if (activity.getString(R.string.menu_signout) == navMenuGroup.menuItem.title()) {
                // This row ends the server session before the local sign-out, unlike the Logout
                // row, which asks for confirmation first.
                activity.logoutWithSession()
            } else if (activity.getString(R.string.menu_refer_and_earn) == navMenuGroup.menuItem.title()) {
                // Guests are sent to login with request code 4000, whose RESULT_OK opens
                // SubscriptionFragment.
                if (GarveFen.instance.isUserLoggedIn) {
                    val referAndEarnFragment = ReferAndEarnFragment.newInstance()
                    activity.openFragment(referAndEarnFragment, referAndEarnFragment.getScreenName(), "slide_left")
                } else {
                    LoginActivity.start(activity, 4000)
                }
            } else if (activity.getString(R.string.menu_games) == navMenuGroup.menuItem.title()) {
                // The app's own games; the web games stay on the "games" link.
                activity.startActivity(Intent(activity, GameMainActivity::class.java))
            } else if (activity.getString(R.string.settings_feeback) == navMenuGroup.menuItem.title()) {
                val feedbackFragment = FeedbackFragment()
                activity.openFragment(feedbackFragment, feedbackFragment.getScreenName(), "slide_left")
            } else if (activity.getString(R.string.logout) == navMenuGroup.menuItem.title()) {
                // Shows the confirmation dialog; its positive button signs out, its negative
                // button restores the FAB.
                activity.showLogoutDialog()
            } else {
                // Any row matching none of the branches above just restores the FAB hidden at the
                // start.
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

        // The drawer sits on the end side, so the END gravity is used here, in setupDrawer and in
        // onBackPressed.
        activity.drawerLayout?.closeDrawer(GravityCompat.END)
    }

    /**
     * Receives every event on the app event bus once startSubscription has subscribed; only a
     * LoginEventLogger opens the payment page, after the login supplies the user id.
     */
    private fun onSubscriptionResult(activity: MainActivity, subId: String, subPrice: String, subType: String, event: Any?) {
        when (event) {
            is LoginEventLogger -> {
                val userId = RequestParams.userDetail.userId!!
                // loginToken is what openPaymentWebview puts in place of the Encoded_User_ID
                // placeholder, and deepLinkData keeps the same id Base64-encoded.
                activity.loginToken = userId
                activity.deepLinkData = userId.encodeBase64()
                activity.openPaymentWebview(subId, subPrice, subType)
            }
        }
    }

    /**
     * Starts a magic-link login: the link's code goes under "id" and the action under "action",
     * with "ft" only when present. isFromSplash true makes fetchSessionData lock the drawer and
     * show progress.
     */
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

    /**
     * Opens the full player from the mini player; from_mini_player is sent in the same bundle key
     * the story pager uses.
     */
    private fun openMiniPlayer(activity: MainActivity, view: View) {
        val intent = Intent(activity, AudioPlayerActivity::class.java)

        val bundle = Bundle()
        bundle.putBoolean("from_mini_player", true)
        intent.putExtra("story_pager_activity_bundle", bundle)

        activity.startActivity(intent)
    }

    /**
     * Matches the selected bottom item to the fragment in the home container, e.g. a
     * MyLibraryFragment2 selects the library item and any unlisted fragment selects home.
     */
    private fun syncBottomNavSelection() {
        // The listener is detached so setting selectedItemId does not run onBottomNavItemSelected
        // and add another fragment; it is attached again at the end.
        bottomNavigationView?.setOnNavigationItemSelectedListener(null)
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
            // For a magazine list that has already loaded, the selection is left as it is.
            if (!(fragment as MagazineListFragment).isLoaded) {
                bottomNavigationView?.selectedItemId = bottomNavItemId
            }
        } else
            bottomNavigationView?.selectedItemId = bottomNavItemId

        bottomNavigationView?.setOnNavigationItemSelectedListener(navigationListener)
    }

    /**
     * Builds a JSON object with the payload under the given key, the user id and a fixed channel,
     * and Base64-encodes its text twice with NO_WRAP. Example: {"a":"b"} becomes eyJhIjoiYiJ9
     * after one pass and ZXlKaElqb2lZaUo5 after the second.
     */
    internal fun encodeRequestPayload(payLoad: String, userId: String, key: String): String {

        val jsonobj = JsonObject().apply {
            addProperty(key, payLoad)
            addProperty("user_id", userId)
            addProperty("channel", "ANDROID_MOBILE_APP")
        }
        logdExt("====${jsonobj.toString()}")
        val encodedOnce = jsonobj.toString().toByteArray(Charsets.UTF_8).let { bytes -> Base64.encodeToString(bytes, Base64.NO_WRAP) }
        logdExt("====${encodedOnce}")
        val encodedTwice = encodedOnce.toByteArray(Charsets.UTF_8).let { bytes -> Base64.encodeToString(bytes, Base64.NO_WRAP) }
        logdExt("====${encodedTwice}")
        return encodedTwice
    }

    /**
     * A null detail only hides the progress overlay. Otherwise it becomes
     * RequestParams.userDetail, is saved as JSON under SP_USER_DETAIL and is pushed to analytics
     * as user properties.
     */
    private fun saveUserDetail(userDetail: UserDetail?) {
        progressLayout?.visibility = View.GONE
        userDetail?.let {
            RequestParams.userDetail = it
            val mUserDetailsStr = Gson().toJson(userDetail)
            applicationContext?.let { LocalPreferenceManager(it) }?.setString("SP_USER_DETAIL", mUserDetailsStr)
            AnalyticsTracker().setUserProperties(userDetail = it)
        }
    }

    /**
     * Failure path of the install referrer check: clears INSTALL_REFERRER so the check is not
     * repeated, then reports the status name and message with an empty URL and zero times.
     */
    private fun handleInstallReferrer(articleSlug: String, referrerAppName: String) {
        AppUtils.putBooleanPref(this, "INSTALL_REFERRER", false)
        reportInstantExperience(
                referrerUrl = "",
                referrerClickTime = 0,
                installBeginTime = 0,
                InstantExperienceLaunched = false,
                responseMessage = articleSlug,
                responseMessageDetail = referrerAppName
        )
    }

    /**
     * Double-press exit. Example: presses at 1000 ms and 2500 ms are within 2000 ms, so the second
     * finishes; presses at 1000 ms and 3500 ms show the toast again. The first press always
     * toasts, because the stored time starts at 0.
     */
    private fun handleBackPress() {
        if (lastBackPressTime + 2000 >= System.currentTimeMillis())
            finish()
        else
            showShortToast(getString(R.string.info_exit_from_application))
        lastBackPressTime = System.currentTimeMillis()
    }

    /**
     * Assigned in checkInstallReferrer just before connecting, and read by handleInstallReferrer
     * once the connection reports OK.
     */
    private lateinit var referrerClient: InstallReferrerClient
    /**
     * Filled by the offline story LiveData observer set up in loadOfflineStories.
     */
    private var latestStory: SlugStory? = null

    /**
     * Posts one purchase list with its type, "Subs" or "InApp", adding userID only when known.
     * Results and errors are ignored, and queryPurchases has already cleared its flag, so a failed
     * post is not retried.
     */
    private fun syncPurchaseHistory(purchaseHistory: String, subType: String) {
        if (isNetworkAvailable(this)) {
            try {
                val request = JsonObject()
                request.addProperty("purchaseHistory", purchaseHistory)
                request.addProperty("subType", subType)
                if (!TextUtils.isEmpty(RequestParams.userDetail.userId)) {
                    request.addProperty("userID", RequestParams.userDetail.userId)
                }
                compositeDisposable.add(
                    mLoginViewModel.updatePurchaseHistory(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ }, { })
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Posts the encoded payload as "data" to signUp. A response with mainSession stores the main
     * and secure session ids, then fetchSessionData continues with an authorization string built
     * from the secure session id.
     */
    internal fun loginWithData(data: String) {
        val request = JsonObject()
        request.addProperty("data", data)
        compositeDisposable.add(
            mLoginViewModel.signUp(request)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    { response: JsonObject ->
                        logdExt("success")
                        if (response.get("mainSession") != null) {
                            val mainSession =
                                response.get("mainSession").asJsonObject.get("sessionId").asString
                            val secureSessionID =
                                response.get("secureSession").asJsonObject.get("sessionId").asString
                            AppUtils.putStringPref(this, "ev_ss", mainSession)
                            AppUtils.putStringPref(this, "ev_secure_ss", secureSessionID)
                            val authorization =
                                "Evolok evolok.api.service=registration evolok.api.secureSessionId=$secureSessionID"
                            // All three flags are false, so fetchSessionData leaves the drawer
                            // unlocked and shows no progress overlay.
                            fetchSessionData(response.get("guid").asString, authorization, false, false, false)
                        }
                    },
                    { }
                )!!
        )
    }

    /**
     * Final step of every login chain: clears the install referral code, stores the user, posts
     * UserRegisteredEvent, logs the force-register event and restarts this activity.
     */
    @SuppressLint("CheckResult")
    private fun completeForceRegister(detail: UserDetail?) {
        AppUtils.putStringPref(this, "install_referral_code", "")
        saveUserDetail(detail)
        GarveFen.getInstance().getRxEventBus().post(UserRegisteredEvent())
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        val bundle = Bundle()
        // detail is unwrapped with !!, so this step needs a non-null detail.
        bundle.putString(AppConstants.userIdKey, detail!!.userId)
        bundle.putString(AppConstants.emailKey, detail.email)
        bundle.putString(AppConstants.nameKey, detail.name)
        AnalyticsTracker().logFirebaseEvent("FORCE_REGISTER", bundle)
        // overridePendingTransition(0, 0) after both finish and startActivity turns off the exit
        // and enter animations, so the restart does not flash.
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
        overridePendingTransition(0, 0)
        AnalyticsTracker.getInstance().setUserProperties()
    }

    /**
     * Posts device details and the referral code through submitFeedback. The referral_code sent is
     * read back from preferences through installReferralCode, which routeIntentDeepLink writes
     * just before calling this.
     */
    private fun sendReferralCode(referralCode: String) {
        val referralRequest = JsonObject()
        // platform and deviceType are unwrapped with !!, so installation details must be loaded
        // before this runs.
        referralRequest.addProperty("platform", RequestParams.installationDetails?.platform!!)
        referralRequest.addProperty("version", "5.6.4.3")
        referralRequest.addProperty("deviceid", AppConstants.getAndroidId(this))
        referralRequest.addProperty("devicetype", RequestParams.installationDetails?.deviceType!!)
        referralRequest.addProperty("referral_code", AppUtils().installReferralCode(this))

        mLoginViewModel.submitFeedback(this, referralRequest)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { response ->
                    logdExt("suc8")
                },
                { throwable ->
                    logdExt("error8")
                }
            )
    }

    /**
     * Posts install and referrer details through syncDevice, adding the user id as "si" only for a
     * logged-in user. Called with real referrer data on OK and with empty URL and zero times when
     * the service is unsupported or unavailable.
     */
    private fun reportInstantExperience(
        referrerUrl: String?,
        referrerClickTime: Long,
        installBeginTime: Long,
        InstantExperienceLaunched: Boolean,
        responseMessage: String?,
        responseMessageDetail: String?
    ) {
        val request = JsonObject()
        request.addProperty("platform", RequestParams.installationDetails?.platform!!)
        request.addProperty("version", "5.6.4.3")
        request.addProperty("deviceid", AppConstants.getAndroidId(this))
        request.addProperty("devicetype", RequestParams.installationDetails?.deviceType!!)
        request.addProperty("devicename", RequestParams.installationDetails?.deviceName)
        request.addProperty("os", RequestParams.installationDetails?.osVersionCode)
        request.addProperty("responseMessage", responseMessage)
        request.addProperty("responseMessageDetail", responseMessageDetail)

        if (GarveFen.getInstance().isUserLoggedIn) {
            request.addProperty("si", RequestParams.userDetail.userId)
        }

        request.addProperty("referrerUrl", referrerUrl)
        request.addProperty("referrerClickTime", referrerClickTime)
        request.addProperty("appInstallTime", installBeginTime)
        request.addProperty("instantExperienceLaunched", InstantExperienceLaunched)

        mLoginViewModel.syncDevice(this, request).subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { response ->
                }
            )
            { throwable -> }
    }

    /**
     * Sends the same bundle with the action to both trackers; the label is only passed to
     * trackEvent.
     */
    private fun logEvent(action: String, eventName: String, label: String) {
        val bundle = Bundle()
        bundle.putString("action", action)
        trackEvent(applicationContext, TrackingSource.EVENT, eventName, bundle, label)
        AnalyticsTracker.getInstance().logFirebaseEvent(eventName, bundle)
    }

    /**
     * Runs while INSTALL_REFERRER is true. The OK, FEATURE_NOT_SUPPORTED and SERVICE_UNAVAILABLE
     * paths and a UTM-tagged dynamic link clear it; any other response code leaves it set, so the
     * next startup asks again.
     */
    private fun checkInstallReferrer() {
        if (AppUtils.getBooleanPref(this, "INSTALL_REFERRER", true)) {
            referrerClient = InstallReferrerClient.newBuilder(this).build()
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            logdExt("InstallReferrer - Connection established.")
                            // Reads the referrer details while the connection is open;
                            // handleInstallReferrer closes it afterwards.
                            handleInstallReferrer()
                        }

                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            logeExt("InstallReferrer - API not available on the current Play Store app.")
                            handleInstallReferrer(
                                "FEATURE_NOT_SUPPORTED",
                                "API not available on the current Play Store app."
                            )
                        }

                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            logeExt("InstallReferrer - Connection couldn't be established.")
                            handleInstallReferrer(
                                "SERVICE_UNAVAILABLE",
                                "Connection couldn't be established."
                            )
                        }
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {}
            }
            )
            // The launch intent is also checked for a dynamic link while the referrer connection
            // is still being set up.
            if (this.intent != null) {
                handleReferrerIntent()
            }
        }
    }

    /**
     * A dynamic link whose URL contains utm_campaign, utm_medium or utm_source counts as an
     * install referral: the flag is cleared and the URL is logged under the same event name to
     * both trackers.
     */
    private fun handleReferrerIntent() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnSuccessListener { pendingDynamicLinkData ->
                if (pendingDynamicLinkData != null) {
                    val uri = pendingDynamicLinkData.link
                    if (uri.toString().contains("utm_campaign") || uri.toString()
                            .contains("utm_medium") || uri.toString().contains("utm_source")
                    ) {
                        AppUtils.putBooleanPref(this, "INSTALL_REFERRER", false)
                        val bundle = Bundle()
                        bundle.putString("url", uri.toString())
                        AnalyticsTracker.getInstance()
                            .logFirebaseEvent("Firebase_Install_Referrer", bundle)

                        AnalyticsTracker.getInstance()
                            .trackSimpleEvent("Firebase_Install_Referrer")
                    }
                }
            }
            .addOnFailureListener { e -> }
    }

    // Ends the saved session on the server; the user is logged out locally either way
    private fun logoutWithSession() {

        val sessionData = AppUtils.getStringPref(this, "ev_ss")
        // Without a stored main session id nothing happens at all, not even the local sign-out.
        if (!sessionData.isNullOrEmpty()) {
            progressLayout?.visibility = View.VISIBLE
            compositeDisposable.add(
                sessionRepository?.getUserSession(sessionData)?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                        { success ->
                            logdExt("success")
                            progressLayout?.visibility = View.GONE

                            logdExt("forcelogout2840")

                            // Success and error both end in signOut; only the order of hiding
                            // progress differs.
                            signOut()
                        },
                        { error ->

                            logdExt("error: notlogout")
                            signOut()
                            progressLayout?.visibility = View.GONE

                            logdExt(error.localizedMessage)
                        })!!
            )
        }

    }

    /**
     * Counts stored offline stories on a background thread: with none, loadFreeStory starts the
     * latest-news list; otherwise loadFreeStoryAfter continues from the first stored story's
     * timestamp. This activity is passed as the listener, so results also arrive through
     * notifyChange.
     */
    private fun loadOfflineStories()
    {
        var offlineViewModel = ViewModelProviders.of(this).get(StoryViewModel::class.java)
        try {
            AsyncTask.execute {
                // The store is read three times on the background thread: total count, latest and
                // first, and the latter two are logged.
                val offlineStorySize = database?.getOfflineStoryStore()?.getAll()?.size!!
                logdExt("offlineStorySize :  ${offlineStorySize}")
                val recentStory = database?.getOfflineStoryStore()?.getLatest()
                logdExt("recentStory  id: ${recentStory?.pageIndex}  publishedDate : ${recentStory?.timestamp}")
                val firstStory = database?.getOfflineStoryStore()?.getFirst()
                logdExt("firstStory  id: ${firstStory?.pageIndex}  publishedDate : ${firstStory?.timestamp}")
                if (offlineStorySize == 0)
                    offlineViewModel.loadFreeStory("latest-news", 0, 30, 30, this)
                else {
                    offlineViewModel.loadFreeStoryAfter("latest-news", 0, 30, firstStory?.timestamp.toString(), 30, this)
                }
            }
            // The observer is bound to this activity's lifecycle and keeps the latest emitted
            // story in latestStory.
            offlineViewModel.getStory()?.observe(this, Observer<SlugStory> { storyResponse ->
                latestStory = storyResponse
            })
        } catch (e: Exception) {
        }
    }

    /**
     * On status 1, the settings response's data.youtube string is stored as youtube_api_key; other
     * statuses and errors leave the stored key unchanged.
     */
    @SuppressLint("CheckResult")
    private fun fetchYoutubeApiKey() {
        mLoginViewModel.getSettings()
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(Consumer<JsonObject> { response ->
                if(response.get("status").asInt == 1 ) {
                    //get the data
                    response.get("data").asJsonObject.apply {
                        val youtubeApiKey = get("youtube").asString
                        AppUtils.putStringPref(this@MainActivity, "youtube_api_key", youtubeApiKey)
                    }

                }
            }, Consumer<Throwable> { })
    }
    /**
     * Sets the action bar buttons from login state: a guest sees the subscribe button with login
     * text; a logged-in user of type "P" sees the premium button instead; any other type sees the
     * subscribe button with subscribe text.
     */
    private fun updateSubscribeButtons(){
        if(!GarveFen.instance.isUserLoggedIn) {

            mergePopupView?.visibility = View.VISIBLE
            loginButton?.visibility = View.GONE
            if(GarveFen.instance.isUserLoggedIn){
                mergePopupView?.text = getText(R.string.subscribe_btn_placeholder)
            }
            else{
                mergePopupView?.text = getText(R.string.login)
            }
        }
        else {
            if (RequestParams.instance.userDetail.userType != "P") mergePopupView?.text =
                resources.getText(R.string.subscribe)

            if (RequestParams.instance.userDetail.userType == "P"){

                mergePopupView?.visibility = View.GONE
                loginButton?.visibility = View.VISIBLE
            }else{
                mergePopupView?.visibility = View.VISIBLE
                loginButton?.visibility = View.GONE
                mergePopupView?.text = getText(R.string.subscribe_btn_placeholder)
            }
        }
    }

    /**
     * Builds a new NavMenuAdapter from populateNavMenu's rows and sets it on the drawer list; it
     * runs in onCreate and again on each login or logout event.
     */
    private fun setupMenu() {

        val layout = AppUtils.getStringPref(this, "SP_LAYOUT")

        val layoutData: MenuGroups?
        val layoutJson = if (TextUtils.isEmpty(layout))
            "{}"
        else
            layout

        layoutData = Gson().fromJson(
            layoutJson,
            MenuGroups::class.java
        )

        val reMap = HashMap<String, Any>()

        val resMapList = HashMap<String, Any>()

        layoutData?.mMenuGroups?.mMenuItem?.items?.apply {

        }

        val menuItems = ArrayList<NavMenuEntry>()

        populateNavMenu(menuItems)

        presenter = NavMenuAdapter(this, menuItems)

        recyclerView?.adapter = presenter

    }

    /**
     * Clears the purchaseHistory flag before connecting, so this runs once even if the billing
     * connection fails.
     */
    private fun queryPurchases() {
        AppUtils.putBooleanPref(this, "purchaseHistory", false)
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchaseListener!!)
            .enablePendingPurchases()
            .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only after a successful setup are both histories queried, subscriptions and
                // one-time products, each with its own listener and post.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.

                    // get subs
                    val subsListener =
                        PurchaseHistoryResponseListener { billingResult, list ->
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {

                                val purchaseItems = ArrayList<PurchaseItem>()

                                for (purchaseHistory in list) {
                                    // Only the first product id of each history record is kept in
                                    // the posted list.
                                    val productId = purchaseHistory.skus[0].toString()
                                    val purchaseTime = purchaseHistory.purchaseTime
                                    val purchaseToken = purchaseHistory.purchaseToken
                                    val quantity = purchaseHistory.quantity
                                    purchaseItems.add(
                                        PurchaseItem(
                                            productId,
                                            purchaseTime,
                                            purchaseToken,
                                            quantity
                                        )
                                    )
                                }

                                syncPurchaseHistory(
                                    Gson().toJson(purchaseItems).toString(),
                                    "Subs"
                                )
                            }
                        }

                    // Get in app
                    val inAppListener =
                        PurchaseHistoryResponseListener { billingResult, list ->
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {

                                val purchaseItems = ArrayList<PurchaseItem>()

                                purchaseItems.clear()

                                for (purchaseHistory in list) {
                                    val productId = purchaseHistory.skus[0].toString()
                                    val purchaseTime = purchaseHistory.purchaseTime
                                    val purchaseToken = purchaseHistory.purchaseToken
                                    val quantity = purchaseHistory.quantity
                                    purchaseItems.add(
                                        PurchaseItem(
                                            productId,
                                            purchaseTime,
                                            purchaseToken,
                                            quantity
                                        )
                                    )
                                }

                                syncPurchaseHistory(
                                    Gson().toJson(purchaseItems).toString(),
                                    "InApp"
                                )
                            }

                        }

                    val subParams = QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                    billingClient?.queryPurchaseHistoryAsync(
                        subParams,
                        subsListener
                    )

                    val inAppParams = QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                    billingClient?.queryPurchaseHistoryAsync(
                        inAppParams,
                        inAppListener
                    )
                }
            }

        })

    }

    /**
     * Routes whatever launched the activity: a notification story bundle first, then a non-empty
     * deepLinkPath, then a host-only link. The stored deferred link is cleared at the end, so it
     * is routed once.
     */
    private fun routeIntentDeepLink() {
        if (intent.hasExtra("notification_story_bundle_key")) {
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            val versionCode = packageInfo!!.versionCode
            // Notification stories are dropped on builds below the remote minimum; called from
            // onCreate before the fetch completes, minVersionCode is still -1 and never blocks,
            // while a call from onNewIntent can see the real minimum.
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
            // The pager reads its stories from StoryStack; the bundle sent along is empty.
            StoryStack.getStack().push(mStoryAlertList)
            storyPagerIntent.putExtra("story_pager_activity_bundle", storyBundle)
            startActivity(storyPagerIntent)

            val analyticsBundle = Bundle()
            analyticsBundle.putString("action", "PushOpen")
            if (!mStoryAlertList.isEmpty()) {
                // The analytics label joins the first story's headline and id.
                trackEvent(applicationContext, TrackingSource.EVENT, "[Push] ",
                    analyticsBundle,
                    mStoryAlertList[0].headline + mStoryAlertList[0].id)
                AnalyticsTracker.getInstance().logFirebaseEvent("Push", analyticsBundle)
            }
        } else if (!TextUtils.isEmpty(deepLinkPath)) {
            // Set before routing so onResume does not add its own home page, and so onCreate
            // reports the launch source as a deep link.
            deepLinkHandled = true
            // Paths containing "mobile-deeplink" are matched by substring in the order below and
            // the first match wins; a path containing both "feedback" and "games" opens feedback.
            if (deepLinkPath!!.contains("mobile-deeplink")) {
                AppUtils.putBooleanPref(this@MainActivity, "waydeeplink", false)
                // Story links add a home page if the container is empty, then load the story named
                // by the path's last segment.
                if (deepLinkPath!!.contains("story_page")) {
                    if (!TextUtils.isEmpty(deepLinkPath)) {
                        val lastPathSegment: String = getLastPathSegment()
                        if (!TextUtils.isEmpty(lastPathSegment)) {
                            if (getCurrentFragment() == null) {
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
                    if (getCurrentFragment() == null) {
                        val homePageFragment = HomePageFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    if(GarveFen.getInstance().isUserLoggedIn){
                        openSubscriptionHome("deeplink_click", "HomePage", "" )
                    }
                } else if(deepLinkPath!!.contains("payment/eBook")){
                    if (getCurrentFragment() == null) {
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
                        // The last non-empty path segment is the book id used in the checkout URL
                        // and as the subscription id.
                        val lastargumentData = deeplinkArguments[deeplinkArguments.size - 1]
                        val Url = AppConstants.getCheckoutUrl() + "book_id=" + lastargumentData + "&utm_source=garvefen&type=ebook&user_id=Encoded_User_ID&app_payment_from=ebook&sessid=" + AppUtils.getStringPref(applicationContext, "app_session_id")

                        // paymentUrl is kept in a field because for a guest the payment page only
                        // opens after login, when onSubscriptionResult calls openPaymentWebview.
                        paymentUrl = Url
                        if (GarveFen.getInstance().isUserLoggedIn) {
                            openPaymentWebview(lastargumentData, "", "FLP")
                        } else {
                            AppUtils.putStringPref(this@MainActivity,"previousScreenName", "deeplink")
                            // A guest's purchase is parked on the event bus by startSubscription,
                            // and login opens afterwards; the next login event then opens the
                            // payment page.
                            startSubscription(lastargumentData, "",  "FLP")
                            LoginActivity.start(this, 2000)
                        }
                    } catch (e: Exception) {
                        // Any exception while parsing the path or building the URL shows the
                        // generic error toast.
                        showShortToast(this@MainActivity,getString(R.string.oops_error_msg))
                    }
                } else if(deepLinkPath!!.contains("payment/magazine_issue")){
                    if (getCurrentFragment() == null) {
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
                        // The second-to-last segment is the magazine id. Example: a path ending in
                        // magazine_issue/12/345 gives magazine 12, issue 345 and subscription id
                        // "12-345".
                        val firstargumentData = deeplinkArguments[deeplinkArguments.size - 2]
                        val Url = AppConstants.getSubscriptionUrl() + "issue_id="+ lastargumentData+"&mid="+firstargumentData+"&utm_source=garvefen&type=issue&user_id=Encoded_User_ID&app_payment_from=subsingleissue&sessid="+ AppUtils.getStringPref(applicationContext, "app_session_id")

                        paymentUrl = Url
                        if (GarveFen.getInstance().isUserLoggedIn) {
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
                    if (getCurrentFragment() == null) {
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
                        // The last segment is the tariff id placed in the checkout URL and used as
                        // the subscription id.
                        val Url = AppConstants.getSubscriptionUrl() + "tariff_id="+ lastargumentData+"&utm_source=garvefen&type=tariff&user_id=Encoded_User_ID&app_payment_from=subsinglesub&sessid="+ AppUtils.getStringPref(applicationContext, "app_session_id")

                        paymentUrl = Url
                        if (GarveFen.getInstance().isUserLoggedIn) {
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
                        // The last segment must parse as a Long in milliseconds and the one before
                        // it as an Int entity id; a parse failure shows the error toast and
                        // returns to home.
                        val lastargumentData = deeplinkArguments[deeplinkArguments.size - 1].toLong()
                        val firstargumentData = deeplinkArguments[deeplinkArguments.size - 2].toInt()
                        val calFrom = Calendar.getInstance()
                        calFrom.clear()
                        calFrom.setTimeInMillis(lastargumentData)
                        val fromTimestamp = calFrom.getTimeInMillis()
                        val calTo = Calendar.getInstance()
                        calTo.clear()
                        calTo.setTimeInMillis(lastargumentData)
                        // Example: a path ending in magazine_preview/7/1000 asks for entity 7
                        // between 1000 ms and one calendar day later in the default time zone.
                        calTo.add(Calendar.DAY_OF_YEAR, 1)
                        val toTimestamp = calTo.getTimeInMillis()
                        loadMagazinePreview(firstargumentData, fromTimestamp, toTimestamp)
                    } catch (e: Exception) {
                        showShortToast(this@MainActivity,getString(R.string.oops_error_msg))
                        resetToHome()
                    }
                } else if(deepLinkPath!!.contains("eBook_preview")){
                    if (getCurrentFragment() == null) {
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
                        // The last segment is sent as the ebook id and the one before it as the
                        // category id.
                        intent.putExtra(EBookPreviewActivity.ebookIdKey(), lastargumentData)
                        intent.putExtra(EBookPreviewActivity.categoryIdKey(), firstargumentData)
                        startActivity(intent)
                    } catch (e: Exception) {
                        showShortToast(this@MainActivity,getString(R.string.oops_error_msg))
                    }
                }else if (deepLinkPath!!.contains("collection_page")) {
                    if (!TextUtils.isEmpty(deepLinkPath)) {
                        // Collection links use the last segment as both the slug and the displayed
                        // name.
                        val lastPathSegment: String = getLastPathSegment()
                        if (!TextUtils.isEmpty(lastPathSegment)) {
                            val collectionFragment = CollectionFragment2()
                            val args = Bundle()
                            args.putString("HomeFragment.ExtraSlug", lastPathSegment)
                            args.putString("EXTRA_COLLECTION_NAME", lastPathSegment)
                            collectionFragment.arguments = args
                            if (getCurrentFragment() == null) {
                                addFragment(
                                    collectionFragment,
                                    collectionFragment.getScreenName(),
                                    "slide_left"
                                )
                            } else {
                                replaceFragment(
                                    collectionFragment,
                                    collectionFragment.getScreenName(),
                                    "slide_left"
                                )
                            }
                        }
                    }
                } else if (deepLinkPath!!.contains("login_page")) {
                    if (getCurrentFragment() == null) {
                        val homePageFragment = HomePageFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    if (!GarveFen.getInstance().isUserLoggedIn) {
                        AppUtils.putStringPref(
                            this@MainActivity,
                            "previousScreenName",
                            "deeplink"
                        )
                    }
                    // Login links open login even for a logged-in user; only a guest's
                    // previousScreenName is set to "deeplink".
                    LoginActivity.start(this, 2000)
                }else if (deepLinkPath!!.contains("greetings_page")) {
                    if (getCurrentFragment() == null) {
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
                    if (getCurrentFragment() == null) {
                        val homePageFragment = HomePageFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    val feedbackFragment =
                        FeedbackFragment.newInstance()
                    // The feedback screen is added on top of the home page, so back returns to
                    // home.
                    addFragment(
                        feedbackFragment,
                        feedbackFragment.getScreenName(),
                        "slide_left"
                    )
                    logeExt("FEEDBACKCall:3094")
                } else if (deepLinkPath!!.contains("games")) {
                    if (getCurrentFragment() == null) {
                        val homePageFragment = HomePageFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    openGamesWeb()
                } else if (deepLinkPath!!.contains("app_referral")) {
                    if (getCurrentFragment() == null) {
                        val homePageFragment = HomePageFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    // Referral links send a guest to login; a logged-in user gets the refer screen
                    // and the link's referral_code is handled.
                    if (!GarveFen.getInstance().isUserLoggedIn) {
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
                        // An identity comparison with null behaves the same as a plain null check
                        // here.
                        if (intent.data?.getQueryParameter("referral_code") !== null){
                            val referralCode = intent.data?.getQueryParameter("referral_code")
                            // save_referral_code "Y" means a code was already sent, so nothing is
                            // sent again; when the preference holds any other value or is absent,
                            // a non-empty code is stored, marked and sent.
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
                    if (getCurrentFragment() == null) {
                        // This branch adds HomeFragment, a different class from the
                        // HomePageFragment most branches add.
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

                        // Discover links switch the FAB to its active icon and show
                        // PremiumFragment with the app_discover slug, added or replacing the
                        // current screen.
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
                            if (getCurrentFragment() == null) {
                                addFragment(
                                    collectionFragment,
                                    collectionFragment.getScreenName(),
                                    "slide_left"
                                )
                            } else {
                                replaceFragment(
                                    collectionFragment,
                                    collectionFragment.getScreenName(),
                                    "slide_left"
                                )
                            }
                        }
                    }
                } else if (deepLinkHost == "store.example") {

                    val appUtils =AppUtils()
                    // Links on this host open the full data string in a custom tab instead of an
                    // in-app screen.
                    appUtils.openCustomTab(this, Uri.parse(deepLinkDataString))
                } else if (deepLinkDataString?.contains("appredirect") == true) {

                    val appUtils =AppUtils()
                    appUtils.openCustomTab(this, Uri.parse(deepLinkDataString))
                }
                else {
                    // Paths matching no keyword are resolved on the server through handleDeepLink.
                    handleDeepLink(deepLinkPath, deepLinkHost)
                }

            } else {
                // Links without "mobile-deeplink" are routed by host first, then by keyword.
                AppUtils.putBooleanPref(this@MainActivity, "waydeeplink", false)
                if (deepLinkHost == "store.example") {
                    // Order matters: "offer-promotion" is part of "special-offer-promotion", and
                    // "offer" is part of all three longer keywords, so the longer keywords must be
                    // tested first.
                    when {
                        deepLinkPath!!.contains("special-offer-promotion") -> {
                            if (!TextUtils.isEmpty(deepLinkUri)) {
                                if (getCurrentFragment() == null) {
                                    addFragment(HomePageFragment(), fragmentTag, "slide_up")
                                }
                                val linkUri = Uri.parse(deepLinkUri)
                                // The special-offer routes read the code from the offer_code
                                // parameter; the promotion routes read it from promo and also set
                                // promo_code true.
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
                                if (getCurrentFragment() == null) {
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
                                if (getCurrentFragment() == null) {
                                    addFragment(HomePageFragment(), fragmentTag, "slide_up")
                                }
                            }
                        }
                        deepLinkPath!!.contains("vikatan-special-offers") -> {
                            if (getCurrentFragment() == null) {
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
                            if (getCurrentFragment() == null) {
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
                            if (getCurrentFragment() == null) {
                                addFragment(HomePageFragment(), fragmentTag, "slide_up")
                            }
                            if (!TextUtils.isEmpty(deepLinkUri)) {
                                // The magic link is acted on only when online; offline, only the
                                // home page is ensured.
                                if (NetworkUtils.isConnected(this)) {
                                    // A logged-in user is signed out first.
                                    if (GarveFen.getInstance().isUserLoggedIn) {
                                        mergePopupView?.visibility = View.VISIBLE
                                        loginButton?.visibility = View.GONE
                                        AppUtils.putStringPref(this, "show_merge_popup","Y")
                                        // An inline sign-out: unlike signOut it does not stop
                                        // audio or open login, since the link is about to log a
                                        // user in.
                                        GarveFen.getInstance().clearUserSession()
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
                                        // The redirect target is kept under redirect_url for later
                                        // use; an empty one is not stored.
                                        AppUtils.putStringPref(this, "redirect_url",redirect)
                                    }

                                    // magic_link_login stays true until a later plain start reads
                                    // it in onCreate, which then skips the direct OpenApp event
                                    // once and resets it.
                                    AppUtils.putBooleanPref(this, "magic_link_login", true)
                                    openDeepLink(code, "vikatan_wb", redirect, type)
                                }
                            }
                        }
                    }
                }
                  else if (deepLinkDataString?.contains("appredirect") == true) {
                    val appUtils =AppUtils()
                    appUtils.openCustomTab(this, Uri.parse(deepLinkDataString))
                } else if (deepLinkDataString?.contains("ampstories") == true) {
                    if (getCurrentFragment() == null) {
                        val homePageFragment = HomeFragment()
                        addFragment(
                            homePageFragment,
                            fragmentTag,
                            "slide_up"
                        )
                    }
                    logdExt("deepLinkDataString : $deepLinkDataString")
                    // Web story links hand the full data string to WebStoriesActivity, with empty
                    // title and story extras.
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
                    // Links on other hosts use the same keyword order as the store host, plus an
                    // audio-book route; anything else goes to handleDeepLink.
                    when {
                        deepLinkPath!!.contains("special-offer-promotion") -> {
                            if (!TextUtils.isEmpty(deepLinkUri)) {
                                if (getCurrentFragment() == null) {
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
                                if (getCurrentFragment() == null) {
                                    addFragment(HomePageFragment(), fragmentTag, "slide_up")
                                }
                            }
                        }
                        deepLinkPath!!.contains("offer-promotion") -> {
                            if (!TextUtils.isEmpty(deepLinkUri)) {
                                if (getCurrentFragment() == null) {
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
                            if (getCurrentFragment() == null) {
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
                            if (getCurrentFragment() == null) {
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

                                        // With only a collection id, it serves as both the slug
                                        // and the collection_id of the sub-collection screen.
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
                                            if (getCurrentFragment() == null) {
                                                addFragment(
                                                    collectionFragment,
                                                    collectionFragment.getScreenName(),
                                                    "slide_left"
                                                )
                                            } else {
                                                replaceFragment(
                                                    collectionFragment,
                                                    collectionFragment.getScreenName(),
                                                    "slide_left"
                                                )
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                // Offline, audio links show the offline dialog instead of failing
                                // silently.
                                showOfflineDialog() // Display offline dialog
                            }

                        }

                        else -> {
                            handleDeepLink(deepLinkPath, deepLinkHost)
                        }
                    }
                }
            }
            // Routing any path-based link stops current audio playback.
            stopPlayback()
        } else if (TextUtils.isEmpty(deepLinkPath)) {
            if (!deepLinkHost.isNullOrEmpty()) {
                // A host-only link needs the full data string, which the !! requires, to tell a
                // redirect link from one resolved through handleDeepLink.
                if (deepLinkDataString!!.contains("appredirect")) {
                    val appUtils =AppUtils()
                    appUtils.openCustomTab(this, Uri.parse(deepLinkDataString))
                } else{
                    handleDeepLink(deepLinkPath, deepLinkHost)
                }
            }
        } else {
            if (getCurrentFragment() == null) {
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

    /**
     * Created and attached by addMiniPlayer.
     */
    private var miniPlayerFragment: AudioMiniPlayerFragment? = null

    /**
     * API call to fetch current points count from server
     */
    private fun loadCoins() {

        // Runs only once the user has a uid; the coin fields come back in the updateProfile
        // response.
        if (RequestParams.userDetail.uid != null) {
            val hashMapSession = JsonObject()
            hashMapSession.addProperty("uid", RequestParams.userDetail.uid)

            compositeDisposable.add(mLoginViewModel.updateProfile(hashMapSession)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    logdExt("success")
                    try {
                        if (it.get("vikatan_coins") != null) {
                            var coins = it.get("vikatan_coins").asString
                            var convertedrupee = it.get("rupees_worth").asString
                            var totalCoins = it.get("total_coins").asString
                            // A non-"0" coin value shows the total_coins field; for example
                            // total_coins "250" shows 250 and is kept in navIndex.
                            if (!coins.equals("0")) {
                                try {
                                    dimView?.visibility = View.VISIBLE
                                    navIndex = totalCoins.toInt()
                                    coinCountView?.text = navIndex.toString()
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }

                            } else {
                                // A zero coin value and a response without coins both show the
                                // same default of 100 that signOut sets.
                                dimView?.visibility = View.VISIBLE
                                coinCountView?.text = "100"
                            }
                        } else {
                            dimView?.visibility = View.VISIBLE
                            coinCountView?.text = "100"
                        }
                    } catch (ex: Exception) {
                    }
                }, {
                    it.printStackTrace()
                })!!)
        }

    }

    /**
     * OK path of the install referrer check: clears the flag, reads the referrer details, closes
     * the connection, reports them, then stores utm_source under the click-id key along with the
     * raw values.
     */
    private fun handleInstallReferrer() {

        AppUtils.putBooleanPref(this, "INSTALL_REFERRER", false)
        val response = referrerClient.installReferrer!!
        val referrerUrl = response.installReferrer!!
        val referrerClickTime = response.referrerClickTimestampSeconds
        val appInstallTime = response.installBeginTimestampSeconds
        val instantExperienceLaunched = response.googlePlayInstantParam
        logdExt("InstallReferrer - referrerUrl: $referrerUrl , referrerClickTime :$referrerClickTime , appInstallTime : $appInstallTime , instantExperienceLaunched : $instantExperienceLaunched")

        referrerClient.endConnection()
        reportInstantExperience(referrerUrl, referrerClickTime, appInstallTime, instantExperienceLaunched, "Ok", "Connection established.")
        try {
            var utmSource = ""
            // Example: "utm_source=abc&utm_medium=x" sets utmSource to "abc". A parameter without
            // "=" makes index 1 throw, and the catch then skips all four stores.
            for (param in referrerUrl.split("&")) {
                val paramKey = param.split("=").toTypedArray()[0]
                val paramValue = param.split("=").toTypedArray()[1]
                when (paramKey) {
                    "utm_source" -> {
                        utmSource = paramValue
                    }
                }
            }
            AppUtils.putStringPref(this, "affise_click_id", utmSource)
            AppUtils.putStringPref(this, "referrerUrl", referrerUrl)
            AppUtils.putStringPref(this, "referrerClickTime", referrerClickTime.toString())
            AppUtils.putStringPref(this, "appInstallTime", appInstallTime.toString())
        } catch (ignored: Exception) {
        }

    }

    /**
     * A method to add mini player in main activity
     */
    private fun addMiniPlayer() {
        try {
            miniPlayerFragment = AudioMiniPlayerFragment()
            supportFragmentManager.beginTransaction().replace(R.id.layout_mini_player_frame, miniPlayerFragment!!, "miniplayer").commit()
        } catch (e: Exception) {

            e.printStackTrace()
        }

    }

    /**
     * The publisher config is fetched only when not cached and online; remote config is fetched on
     * every call.
     */
    private fun initAppConfig() {
        if (TextUtils.isEmpty(AppUtils.getStringPref(this, "sp_publisher_config")) && NetworkUtils.isConnected(this)) {
            fetchPublisherConfig(false)
        }
        fetchRemoteConfig()
    }

    /**
     * Non-cancelable dialog used for forced logouts; its only button signs out, dismisses and
     * opens login with request code 1001.
     */
    private fun showLogoutDialog(title: String, desc: String) {
        val dialog = Dialog(this)
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.ios_dialog_custom)
        val alertTitle: TextView = dialog.findViewById(R.id.tv_ios_alert_title)
        val alertDesc: TextView = dialog.findViewById(R.id.tv_ios_alert_desc)
        alertTitle.text = title
        alertDesc.text = desc
        val okButton: Button = dialog.findViewById(R.id.ok_btn)
        // if button is clicked, sign out, close the custom dialog and open login
        okButton.setOnClickListener {
            signOut()
            dialog.dismiss()
            AppUtils.putStringPref(this, "previousScreenName", "sessionLogout")
            LoginActivity.startForResult(this, 1001)
        }

        dialog.show()
    }

    /**
     * Example: "a/story-slug/123/" gives [a, story-slug, 123]; "123" is all digits, so
     * "story-slug" is returned. "123/" gives "" because there is no segment before the number, and
     * a path without "/" is returned whole.
     */
    private fun getLastPathSegment(): String {
        var lastSegment = ""
        if (deepLinkPath.contains("/")) {
            try {
                val segments = deepLinkPath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                lastSegment = segments[segments.size - 1]
                // a numeric last segment is skipped in favour of the one before it
                if (TextUtils.isDigitsOnly(lastSegment)) {
                    lastSegment = segments[segments.size - 2]
                }
            } catch (ignored: Exception) {
                lastSegment = ""
            }

        } else {
            lastSegment = deepLinkPath
        }
        return lastSegment
    }

    /**
     * Method to refresh the stored session, or to verify
     * the logged in user when no session is stored
     */
    private fun refreshSession() {

        var ssid: String? = ""
        //Refreshing Evolok Session
        ssid = AppUtils.getStringPref(this, "ev_ss")

        // The epoch-based Base64 value from AppUtils is sent as the first argument to
        // loginWithAuthCode.
        val sessionId = AppUtils().epochBase64()
        if (!ssid.isNullOrEmpty()) {

            val hashMapSession = JsonObject()
            // A stored session is refreshed with action refresh_account, its sid and, when known,
            // the user's guid.
            hashMapSession.addProperty("action", "refresh_account")
            hashMapSession.addProperty("sid", ssid)
            if (!TextUtils.isEmpty(RequestParams.userDetail.guid)) {
                hashMapSession.addProperty("guid", RequestParams.userDetail.guid)
            }

            compositeDisposable.add(mLoginViewModel.loginWithAuthCode(sessionId, hashMapSession)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    if (it.status == "1") {
                        if (it.action == "refresh_account") {
                            val refreshResponse: JsonObject = Gson().fromJson(
                                it.data,
                                object : TypeToken<JsonObject>() {}.type
                            )
                            // Both new session ids must be present before they replace the stored
                            // ones and the user is reloaded.
                            if (refreshResponse.get("mainSession") != null && refreshResponse.get("secureSession") != null) {
                                val mainSession = refreshResponse.get("mainSession").asJsonObject.get("sessionId").asString
                                val secureSessionID = refreshResponse.get("secureSession").asJsonObject.get("sessionId").asString
                                AppUtils.putStringPref(this, "ev_ss", mainSession)
                                AppUtils.putStringPref(this, "ev_secure_ss", secureSessionID)
                                val dynamicCookie = "Evolok evolok.api.service=registration evolok.api.secureSessionId=$secureSessionID"
                                fetchSessionData(refreshResponse.get("guid").asString, dynamicCookie, false, false, false)
                            }
                        }
                    } else if (it.msg != null) {
                        // Any status other than "1" shows the server's message, when there is one,
                        // as a long toast.
                        Toast.makeText(this, it.msg, Toast.LENGTH_LONG).show()
                    }

                }, {
                    logeExt("error cause: " + it.cause + "")
                    logeExt("error errorBody: $it")
                    logdExt("===evsserror")
                    // Only a 404 whose error body has one of the three listed session error codes
                    // shows the forced logout dialog, with that code as its text; every other
                    // error is only logged.
                    val isHttpError = it is HttpException
                    if (isHttpError) {
                        val errorJson = (it as HttpException).response()?.errorBody()?.string()
                        if (it.code() == 404 && isHttpError && !errorJson.isNullOrEmpty()) {
                            val errorResponse: ErrorResponseEvolok? = Gson().fromJson(
                                errorJson,
                                object : TypeToken<ErrorResponseEvolok>() {}.type
                            )
                            if (errorResponse?.errorCode.equals("SESSION_NOT_FOUND") || errorResponse?.errorCode.equals("SESSION_LIMIT_EXCEED") || errorResponse?.errorCode.equals("SESSION_HAS_EXPIRED")) {
                                showLogoutDialog("Alert!", errorResponse?.errorCode.toString())

                            }
                        }

                    }
                })!!)

        } else {
            // With no stored session, a logged-in user is checked by contact instead; a guest is
            // left as is.
            if (GarveFen.getInstance().isUserLoggedIn) {
                var userName = ""
                var contact = ""
                if (!TextUtils.isEmpty(RequestParams.userDetail.phone)) {
                    // The phone number gets a "+" prefix, e.g. 123 becomes "+123"; a stored email
                    // replaces it because it is assigned afterwards.
                    contact = "+" + RequestParams.userDetail.phone!!
                }
                if (!TextUtils.isEmpty(RequestParams.userDetail.email)) {
                    contact = RequestParams.userDetail.email!!
                }
                if (!TextUtils.isEmpty(RequestParams.userDetail.name)) {
                    userName = RequestParams.userDetail.name!!
                }
                verifyUserAndOpen(contact, userName)
            }
        }
    }

    /**
     * Up arrow handler set by setNavigationMode; it behaves exactly like the system back button.
     */
    private fun onNavigateBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Opens the subscription page.
     */
    private fun openSubscriptionHome(utm_source: String?, utm_medium: String?, utm_campaign: String?) {
        val intent = Intent(this@MainActivity, SubscriptionHomeActivity::class.java)
        intent.putExtra("utm_source", utm_source)
        intent.putExtra("utm_medium", utm_medium)
        intent.putExtra("utm_campaign", utm_campaign)
        startActivity(intent)
    }

    /**
     * The fetch respects the 600-second minimum interval set in onCreate, so within that window
     * the task can complete from cached values.
     */
    private fun fetchRemoteConfig() {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val versionCode = packageInfo!!.versionCode

        mFirebaseRemoteConfig.fetch().addOnCompleteListener { task -> onRemoteConfigFetched(this, versionCode, task) }

    }

    /**
     * Method to add the List of section menu items
     * and open them in the section pager
     */
    private fun addNavMenuItems(navMenu: NavMenuGroup?, position: Int) {

        var menuItems: ArrayList<MenuItemModel> = arrayListOf<MenuItemModel>()

        var pos: Int = position
        if (navMenu?.menuItem?.section()?.name != null) {

            var sectionId = navMenu.menuItem?.itemId()
            // sectionId is unwrapped with !!, so a section group must have an item id.
            val sectionItemSlugName = AppUtils.getSectionCollectionSlug(this@MainActivity, sectionId!!)

            var sectionItemColor = navMenu.menuItem.data().colorHex()

            if (sectionItemSlugName != null) {

                val menuItemModel = MenuItemModel()
                menuItemModel.title = navMenu.menuItem?.title()
                menuItemModel.slug = sectionItemSlugName
                // Color.parseColor returns an int, stored as decimal text; "#FF0000" becomes
                // "-65536". A malformed colour string throws IllegalArgumentException.
                menuItemModel.sectionColor = Color.parseColor(sectionItemColor).toString()

                menuItems.add(menuItemModel)

            }

            // add child item list
            for (menuItem in navMenu.childItemList!!) {

                if (menuItem.sectionName() != null) {
                    val collectionSlugName = AppUtils.getSectionCollectionSlug(this@MainActivity, menuItem.itemId())
                    if (collectionSlugName != null) {
                        val menuItemModel = MenuItemModel()
                        menuItemModel.title = menuItem.title()
                        menuItemModel.slug = collectionSlugName
                        menuItems.add(menuItemModel)
                    }
                }
            }

        } else if (!TextUtils.isEmpty(navMenu?.menuItem?.type())) {
            if (navMenu?.menuItem?.isTypePlaceholder()!!) {
                for (menuItem in navMenu.childItemList!!) {
                    if (menuItem.sectionName() != null) {
                        val sectionItemSlugName = AppUtils.getSectionCollectionSlug(this@MainActivity, menuItem.itemId())
                        if (sectionItemSlugName != null) {
                            val menuItemModel = MenuItemModel()
                            menuItemModel.title = menuItem.title()
                            menuItemModel.slug = sectionItemSlugName
                            menuItemModel.sectionColor = Color.parseColor(navMenu.menuItem.data().colorHex()).toString()
                            menuItems.add(menuItemModel)
                        }
                    }
                }
                // Example: tapping child 2 of a placeholder group arrives as position 3 and
                // becomes 2, the same child's index in the list.
                pos = position - 1
            }
        }

        SectionPagerActivity.start(this@MainActivity, menuItems, pos)
    }

    /**
     * This stays -1 until the remote config fetch finishes, and 0 unless a successful fetch
     * overwrites it, so no update dialog can appear before then.
     */
    private var minVersionCode = -1
    /**
     * Assigned in onCreate before initAppConfig calls fetchRemoteConfig, which is the first code
     * to read it.
     */
    private lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig

    /**
     * Example: with one back-stack entry the fragment's screen name is returned; with two or more,
     * null.
     */
    private fun getTitleForStory(fragment: BaseFragment): String? {
        val backStackIndex = supportFragmentManager.backStackEntryCount
        return if (backStackIndex >= 2)
            null
        else
            fragment.getScreenName()
    }

    /**
     * The drawer adapter built by setupMenu; it is replaced on every rebuild.
     */
    var presenter: NavMenuAdapter? = null
        private set
    private var contentFrame: FrameLayout? = null
    /**
     * Last total coin count shown by loadCoins, exposed through getNavIndex.
     */
    private var navIndex: Int = 0
    private var dimView: View? = null
    /**
     * Opened in onCreate if not already set; loadOfflineStories reads the offline story store from
     * it.
     */
    var database: AppDatabase? = null
        private set

    /**
     * Logs the star count (with the user id when logged in), then 1 to 3 stars opens the feedback
     * screen and 4 or 5 opens the store listing.
     */
    override fun onRatingSubmitted(starCount: Int) {
        val params = Bundle()
        params.putInt("starcount", starCount)
        if (GarveFen.getInstance().isUserLoggedIn) {
            params.putString(AppConstants.getUserIdKey(), RequestParams.userDetail.userId)
        }
        AnalyticsTracker.getInstance().logEvent("rating_count", params)
        AnalyticsTracker.getInstance().trackEvent("rating_count")
        if (starCount <= 3) {
            logeExt("FEEDBACKCall:5663")
            var fragment = FeedbackFragment.newInstance()
            replaceFragment(fragment, fragment.getScreenName(), "slide_left")
        } else {
            val uri: Uri = Uri.parse("market://details?id=" + packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // The store page opens as its own document task, may open more than once, and is not
            // kept in history.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                // Without an app that handles the market scheme, the same listing opens as a web
                // page.
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))
            }
        }

    }
    /**
     * Confirmation before logout; the click lambdas read alertDialog when clicked, after create()
     * below has assigned it.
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
        btn_negative.setOnClickListener { v -> dismissAndReset(alertDialog, v) }
        btn_postive.setOnClickListener { v ->
            dismissAndLogout(alertDialog, v)
        }
        alertDialog = mBuilder.create()
        alertDialog?.show()

    }

    /**
     * Replaces the current screen with the search list under the tag SearchScreen, with an empty
     * SearchKey.
     */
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

        // The content frame is hidden for the listed full-screen fragments and shown for all
        // others.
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

        // The custom action bar view shows only on a home page that is not a CollectionFragment2,
        // and on the premium screen.
        if ((currentFragment is HomePageFragment && currentFragment !is CollectionFragment2)
            || currentFragment is PremiumFragment) {
            supportActionBar?.setDisplayShowCustomEnabled(true)
        } else {
            supportActionBar?.setDisplayShowCustomEnabled(false)

        }

        // Tab screens and the plain home page get the drawer and bottom navigation; collections
        // and every other screen get the back arrow with bottom navigation hidden.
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
        // The bottom item is then matched to the fragment without triggering the item listener.
        syncBottomNavSelection()
    }
    /**
     * Shows the offline dialog only when none is open, full width and 800 px tall; its two texts
     * jump to library tabs 0 and 2, and its close icon clears the field.
     */
    fun showOfflineDialog() {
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
                    alertDialog?.setCancelable(false)
                    alertDialog?.window!!.setLayout(layoutParamsnew.width, 800)
                    alertDialog?.window!!.attributes.windowAnimations =
                        R.style.DialogTheme2
                    alertDialog?.show()
                    var activity = this@MainActivity

                    offline.setOnClickListener { v -> activity.onFirstLibraryTabClick(v) }
                    offline_content.setOnClickListener { v -> activity.onThirdLibraryTabClick(v) }
                    offline_close.setOnClickListener { alertDialog?.dismiss(); alertDialog = null }

                }
            }
        }
    }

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
        // Clearing the last played id makes the next onResume hide the mini player and run
        // loadStartupData.
        AppUtils.putStringPref(this@MainActivity, "audiolastplay", "")
        // The played story id is kept only when isPlayStoryFromHome is set; the flag is then reset
        // either way.
        if (!isPlayStoryFromHome) {
            AppUtils.putStringPref(this, "playstoryid", "")
        }
        isPlayStoryFromHome = false
        // The mini player frame is hidden immediately, without waiting for onResume.
        bottomContainer?.visibility = View.GONE
    }

    /**
     * Turns a user profile response into a UserDetail: the created time in milliseconds becomes a
     * "yyyy-MM-dd HH:mm:ss" join date in the default time zone, and known attribute names are
     * copied; unknown names are skipped.
     */
    fun parseUserProfile(jsonObject: JsonObject, guid: String) {
        LoginModel()
        val detail = UserDetail()
        val format: DateFormat = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        else SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val created = jsonObject.get("userProfile").asJsonObject.get("created").asLong
        val createdDate = format.format(Date(created))
        detail.joinDate = createdDate!!.toString()
        val jsonArray = jsonObject.get("userProfile").asJsonObject.get("attributes").asJsonArray
        for (attribute in jsonArray) {
            when (attribute.asJsonObject.get("name").asString) {
                "email_address" -> detail.email = attribute.asJsonObject.get("value").asString
                "first_name" -> detail.name = attribute.asJsonObject.get("value").asString
                "mobile_number" -> {
                    var mobile = attribute.asJsonObject.get("value").asString
                    if (mobile != null) {
                        // A leading "+" is removed from the mobile number, so "+123" is stored as
                        // "123".
                        if (mobile.startsWith("+")) {
                            mobile = mobile.removeRange(0, 1)
                        }
                        detail.mobileNumber = mobile
                    }
                }
                "legacy_referral_code" -> {
                    detail.referralCode = attribute.asJsonObject.get("value").asString
                    detail.referralCode = attribute.asJsonObject.get("value").asString
                }
                "legacy_uid" -> detail.vuid = attribute.asJsonObject.get("value").asString
                "password" -> detail.password = attribute.asJsonObject.get("value").asString
            }
        }
        detail.guid = guid
        // The parsed detail is passed to sendEventAnalytics; it is not stored in RequestParams
        // here.
        sendEventAnalytics(detail)
    }

    fun launchBackgroundTask(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
        }
    }

    override fun getAppBarLayout(): AppBarLayout? {
        return appBarLayout
    }

    /**
     * Drawer adapter callback; the tap is handled later through UiDispatcher.
     */
    override fun onGroupSelected(group: NavMenuGroup) {

        UiDispatcher.schedule({
            onNavigationItemClick(this, group)
        })
    }
    /**
     * Opens the premium screen. replace is true from onResume, when the container is empty, and
     * false from the FAB. The clicked state is saved so onCreate restores it.
     */
    public fun openVipFragment(replace: Boolean) {
        supportActionBar?.setDisplayShowCustomEnabled(true)
        GarveFen.isVipClicked = true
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
        AppUtils.putBooleanPref(this, "VIP_CLICKED", GarveFen.isVipClicked)
        // Selecting the VIP item runs the bottom listener, which has no branch for it, so no
        // second fragment is added.
        bottomNavigationView?.selectedItemId = R.id.action_vip

    }

    /**
     * Sends every event from the app event bus to onUserEvent; the subscription joins the
     * composite disposable, and the !! requires the bus to return an observable.
     */
    public open fun observeSubscriptions() {
        val disposables = compositeDisposable
        disposables.add(GarveFen.getInstance().getRxEventBus().observe()?.subscribe {
            onUserEvent(it)
        }!!)
    }

    public fun getBillingClient(): com.android.billingclient.api.BillingClient? {
        return billingClient
    }

    /**
     * Parks a purchase until login: each later event goes to onSubscriptionResult with these
     * values, and only a login event acts on them.
     */
    public open fun startSubscription(subId: String, subPrice: String, subType: String) {
        val disposables = compositeDisposable
        disposables.add(GarveFen.getInstance().getRxEventBus().observe()?.subscribe {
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
     * The stored main session id goes out as the user identifier when logged in or while the
     * drawer is locked by a login in progress, and an empty string otherwise.
     */
    fun sendEventAnalytics(userDetail: UserDetail?) {
        val userId: String?
        if (GarveFen.getInstance().isUserLoggedIn || isDrawerLocked) {
            userId = AppUtils.getStringPref(this@MainActivity, "ev_ss")
        } else {
            userId = ""
        }
        // Arguments are positional: the session id fills bvuid, ev_sid fills brandsessionid and
        // ev_did fills brandid; both preferences are unwrapped with !!.
        sendEvolokEvent("", true, "vikatan",
            "", "",
            "", "", "article",
            "ANDROID_MOBILE_APP", "", userId!!, AppUtils.getStringPref(this, "ev_sid")!!,
            AppUtils.getStringPref(this, "ev_did")!!, 0, "",
            "", "", "storePage",
            "", "", "vikatan", "", "", "", "", "", "", userDetail)
    }

    /**
     * Looks up the drawer if it isn't cached, then opens it on the end side; drawerToggle must
     * already exist from onCreate for the listener to be added.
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
     * Every nullable argument is replaced by an empty string (numseconds by 0) before posting,
     * with the stored city and country and the app version name added at the end; success is
     * ignored and an error only hides progress.
     */
    fun  sendEvolokEvent(capping: String?,allow_dupl:Boolean,publication: String?,day:String?,month:String?,year:String?,language:String?,content_group_code: String?,
                         page_type:String?,content_group_code2:String?,bvuid:String?,brandsessionid: String?,brandid:String?,numseconds:Long?,userAge: String?,userState:String?,articleid:String?,articletype:String?,authorid:String?,sectionname:String?,category:String?,custtypeval8:String?,subscription:String?,accname:String?,custvaltext3:String?,custvaltext4:String?,custvaltext5:String?,userDetail: UserDetail?) {
        val city=AppUtils.getStringPref(applicationContext,"city")
        val Country=AppUtils.getStringPref(applicationContext,"Country")
        val package_version=RequestParams.getInstallationDetails()!!.appVersionName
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

    /**
     * True while a login started from splash, drawer or player is being completed;
     * fetchSessionData sets and clears it.
     */
    private var isDrawerLocked = false
    private var isLoaded = false
    private var openedFromHome = false
    private var selectedPosition = 0

    /**
     * The VIEW intent's full data string, used for custom tabs, web stories and telling redirect
     * links apart.
     */
    private var deepLinkDataString: String? = null

    /**
     * Loads the user for a guid with apiData as the authorization value, parses the JSON into
     * UserDetail and passes it to loginWithUserDetail.
     */
    fun fetchSessionData(
        guid: String,
        apiData: String,
        isFromSplash: Boolean,
        isFromDrawer: Boolean,
        isFromExoPlayer: Boolean
    ) {
        // With all three flags false the drawer stays unlocked and no progress is shown; any true
        // flag locks the drawer and shows progress until the request ends.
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
                    // On failure the lock is released so the drawer works again, and the chain
                    // stops.
                    isDrawerLocked = false
                    progressLayout?.visibility = View.GONE
                    logdExt("error : " + it.localizedMessage)
                })!!
        )
    }

    /**
     * Exchanges a login JSON for sessions. Only a status of "1" with one of the three listed
     * actions and a mainSession goes on to fetchSessionData; other statuses toast their message.
     */
    fun handleLoginResponse(
        jsonObject: JsonObject,
        isFromSplash: Boolean,
        isFromDrawer: Boolean,
        isFromExoPlayer: Boolean
    ) {
        progressLayout?.visibility = View.VISIBLE
        // The same epoch-based Base64 value refreshSession sends accompanies the login request.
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
                                    if (jobj.get("mainSession") != null) {
                                        val mainSession =
                                            jobj.get("mainSession").asJsonObject.get("sessionId").asString
                                        val secureSessionID =
                                            jobj.get("secureSession").asJsonObject.get("sessionId").asString
                                        AppUtils.putStringPref(this, "ev_ss", mainSession)
                                        AppUtils.putStringPref(this, "ev_secure_ss", secureSessionID)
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
     * A status other than "1", an error, or a null detail all lead to completeForceRegister, which
     * stores the user and restarts the activity; status "1" ends the chain without storing
     * anything here.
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
                            completeForceRegister(userDetail)
                        }
                    }, {
                        logdExt(
                            "error : " + it.localizedMessage
                        )
                        completeForceRegister(userDetail)
                    })!!
            )
        } else {
            completeForceRegister(userDetail)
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
        // Each free story is logged and kept for reading without network on a background thread,
        // so story change callbacks do not block the caller's thread.
        doAsync {
            logdExt("notifyChange $story")
            OfflineArticleCacheTask(story, this@MainActivity)(this)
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
        RouteApiClient.getInstance().getPageType2(slug, url).subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ jsonObject: JsonObject? ->
                progressLayout?.visibility = View.GONE
                // Each page type first makes sure some fragment is in the container, then opens
                // its target; unknown types and the audio and home types only ensure the home
                // page.
                if (jsonObject != null) {
                    try {
                        if (jsonObject.get("pageType") != null) {
                            val pageType = jsonObject.get("pageType").asString
                            logdExt("===pageType$pageType")
                            when (pageType) {
                                "gurupeyarchi-page" -> {
                                    if (getCurrentFragment() == null) {
                                        navigateTo(HomePageFragment(), getFragmentTag(), "slide_up")
                                    }
                                    // This type opens CollectionFragment2 with only the slug; the
                                    // bundle-page type below uses CollectionFragment with the slug
                                    // and name.
                                    val collection = jsonObject.getAsJsonObject("data").getAsJsonObject("collection")
                                    val collectionSlug = collection.get("slug").asString
                                    val collectionName = collection.get("name").asString
                                    val fragment = CollectionFragment2()
                                    val arguments = Bundle()
                                    arguments.putString("HomeFragment.ExtraSlug", collectionSlug)
                                    fragment.arguments = arguments
                                    navigateTo(fragment, fragment.getScreenName(), "slide_left")
                                }
                                "magazine-archive-page" -> {
                                    if (getCurrentFragment() == null) {
                                        navigateTo(HomeFragment(), getFragmentTag(), "slide_up")
                                    }
                                    supportActionBar?.setDisplayShowCustomEnabled(false)
                                    val fragment = MagazineListFragment.newInstance()
                                    showFragment(fragment, getTitleForStory(fragment), "slide_left")
                                }
                                "magazine-page" -> {
                                    if (getCurrentFragment() == null) {
                                        navigateTo(HomePageFragment(), getFragmentTag(), "slide_up")
                                    }
                                    supportActionBar?.setDisplayShowCustomEnabled(false)
                                    val fragment = MagazineListFragment.newInstance()
                                    showFragment(fragment, getTitleForStory(fragment), "slide_left")
                                }
                                "tag-page" -> {
                                    if (getCurrentFragment() == null) {
                                        navigateTo(HomeFragment(), getFragmentTag(), "slide_up")
                                    }
                                    val tag = jsonObject.getAsJsonObject("data").getAsJsonObject("tag")
                                    val tagSlug = tag.get("slug").asString
                                    val fragment: BaseFragment = TagListFragment.newInstance(tagSlug, "")
                                    navigateTo(fragment, fragment.getScreenName(), "slide_left")
                                }
                                "bundle-page" -> {
                                    if (getCurrentFragment() == null) {
                                        navigateTo(HomeFragment(), getFragmentTag(), "slide_up")
                                    }
                                    val collection = jsonObject.getAsJsonObject("data").getAsJsonObject("collection")
                                    val collectionSlug = collection.get("slug").asString
                                    val collectionName = collection.get("name").asString
                                    val fragment = CollectionFragment()
                                    val arguments = Bundle()
                                    arguments.putString("HomeFragment.ExtraSlug", collectionSlug)
                                    arguments.putString("EXTRA_COLLECTION_NAME", collectionName)
                                    fragment.arguments = arguments
                                    navigateTo(fragment, fragment.getScreenName(), "slide_left")
                                }
                                "visual-story" -> {
                                    if (getCurrentFragment() == null) {
                                        navigateTo(HomeFragment(), getFragmentTag(), "slide_up")
                                    }
                                    logdExt("deepLinkDataString : $deepLinkDataString")
                                    val intent = Intent(this, WebStoriesActivity::class.java)
                                    intent.putExtra(WebStoriesActivity().pageTitleKey, "")
                                    intent.putExtra(WebStoriesActivity().pageUrlKey, deepLinkDataString)
                                    intent.putExtra("story", "")
                                    startActivity(intent)
                                }
                                "section-page" -> {
                                    val collection = jsonObject.getAsJsonObject("data").getAsJsonObject("collection")
                                    val collectionSlug = collection.get("slug").asString
                                    val collectionName = collection.get("name").asString
                                    // Section pages go through openCollectionStory, which falls
                                    // back to opening the slug as a story if the collection fails
                                    // to load.
                                    openCollectionStory(collectionSlug, collectionName)
                                }
                                "rasipalan-page" -> {
                                    if (getCurrentFragment() == null) {
                                        navigateTo(HomeFragment(), getFragmentTag(), "slide_up")
                                    }
                                    loadStoryBySlug(slug)
                                }
                                "magazine-listing-page" -> {
                                    if (getCurrentFragment() == null) {
                                        navigateTo(HomePageFragment(), getFragmentTag(), "slide_up")
                                    }
                                    supportActionBar?.setDisplayShowCustomEnabled(false)
                                    val fragment = MagazineListFragment.newInstance()
                                    showFragment(fragment, getTitleForStory(fragment), "slide_left")
                                }
                                "story-page" -> loadStoryBySlug(slug)
                                "audio-page" -> {
                                    if (getCurrentFragment() == null) {
                                        navigateTo(HomePageFragment(), getFragmentTag(), "slide_up")
                                    }
                                }
                                "home-page" -> {
                                    if (getCurrentFragment() == null) {
                                        navigateTo(HomePageFragment(), getFragmentTag(), "slide_up")
                                    }
                                }
                                else -> {
                                    if (getCurrentFragment() == null) {
                                        navigateTo(HomePageFragment(), getFragmentTag(), "slide_up")
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }, { t: Throwable ->
                progressLayout?.visibility = View.GONE
                // A failed lookup leaves the current screen, or the home page when nothing is
                // shown.
                if (getCurrentFragment() == null) {
                    navigateTo(HomePageFragment(), getFragmentTag(), "slide_up")
                }
            })
    }

    fun setOpenedFromHome(openedFromHome: Boolean) {
        this.openedFromHome = openedFromHome
    }

    /**
     * Only RESULT_OK is acted on: 100 is forwarded to the container fragment, 3000 opens the
     * premium screen, 1001 the subscription home, 1002 the magazine list, 4000 the subscription
     * screen, and 4001 refreshes the session.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logdExt("Req code $requestCode, $resultCode ")
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                    val fragment = supportFragmentManager.findFragmentById(R.id.home_container)
                    fragment?.onActivityResult(requestCode, resultCode, data)
                }
                3000 -> {
                    val fragment: BaseFragment = PremiumFragment()
                    showFragment(fragment, fragment.getScreenName(), "slide_left")
                }
                1001 -> openSubscriptionHome("home_subscribe_login", "HomePage", "")
                1002 -> {
                    supportActionBar?.setDisplayShowCustomEnabled(false)
                    val fragment = MagazineListFragment.newInstance()
                    showFragment(fragment, getTitleForStory(fragment), "slide_left")
                }
                4000 -> {
                    val fragment: BaseFragment = SubscriptionFragment()
                    navigateTo(fragment, fragment.getScreenName(), "slide_left")
                }
                4001 -> refreshSession()
            }
        }
    }

    /**
     * Checks in order: an open drawer, a pending return home, a single fragment, then the top
     * fragment. The FAB and options menu are refreshed afterwards in every case.
     */
    override fun onBackPressed() {
        val isDrawerOpen = drawerLayout?.isDrawerOpen(GravityCompat.END)
        // drawerLayout is unwrapped with !!, so onBackPressed expects the drawer found in
        // onCreate.
        if (isDrawerOpen!!) {
            drawerLayout?.closeDrawer(GravityCompat.END)
        } else if (homeBackPending) {
            homeBackPending = false
            resetToHome()
        } else if (supportFragmentManager.fragments.size == 1) {
            if (supportFragmentManager.fragments[0] is EbookFragment) {
                resetToHome()
            } else if (supportFragmentManager.fragments[0] is HomePageFragment) {
                handleBackPress()
            } else if (supportFragmentManager.fragments[0] is SectionsPagerFragment) {
                // A section pager opened from home returns to home once and clears the flag;
                // otherwise the default back handling runs.
                if (openedFromHome) {
                    openedFromHome = false
                    contentFrame?.visibility = View.VISIBLE
                    resetToHome()
                } else {
                    super.onBackPressed()
                }
            } else {
                resetToHome()
            }
        } else if (supportFragmentManager.fragments.size > 0) {
            // The last fragment in the manager's list is treated as the one on top.
            val index = supportFragmentManager.fragments.size - 1
            val fragment: Fragment = supportFragmentManager.fragments[index]
            // Any of the listed screens resets to home instead of popping one level.
            if (fragment !is BulkTableFragment && fragment !is MagazineListFragment && fragment !is SingleMagazineFragment
                && fragment !is ReferAndEarnFragment && fragment !is AudioBookPlayerFragment
                && fragment !is AudioBookListFragment && fragment !is ScratchCardFragment
            ) {
                if (fragment is SectionsPagerFragment) {
                    // A pager without menu items, null or empty, fetches its menu and consumes the
                    // back press instead of leaving.
                    if (fragment.menuItems == null) {
                        fragment.fetchMenu()
                        return
                    }
                    val list: ArrayList<MenuItemModel>? = fragment.menuItems
                    if (list != null && list.size == 0) {
                        fragment.fetchMenu()
                        return
                    }
                    resetToHome()
                } else if (fragment !is EbookFragment && fragment !is CollectionFragment && fragment !is StoryPaywallFragment) {
                    if (fragment is HomePageFragment) {
                        handleBackPress()
                    } else if (fragment is StoryDetailFragment) {
                        super.onBackPressed()
                    } else {
                        super.onBackPressed()
                    }
                } else {
                    super.onBackPressed()
                }
            } else {
                resetToHome()
            }
        } else {
            super.onBackPressed()
        }
        // The FAB is restored if hidden; setFabVisibility hides it again on the screens where it
        // never shows.
        if (fab?.visibility == View.GONE) {
            setFabVisibility(View.VISIBLE)
        }
        // The options menu is rebuilt 200 ms later, posted on drawerLayout. Nothing is posted if
        // drawerLayout is null.
        drawerLayout?.postDelayed({ invalidateOptionsMenu() }, TimeUnit.MILLISECONDS.toMillis(200L))
    }

    /**
     * Base64 form of the user id, set in onCreate and when a login event arrives in
     * onSubscriptionResult.
     */
    private var deepLinkData: String? = null

    private val fragmentTag: String = MainActivity::class.java.simpleName
    private val navigationListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            onBottomNavItemSelected(item)
        }
    private var recyclerView: RecyclerView? = null
    /**
     * Keeps the up-arrow click listener from being set again while already in back-arrow mode;
     * cleared when the drawer mode returns.
     */
    private var drawerToggleListenerSet = false

    /**
     * Set when routeIntentDeepLink takes the path branch; onResume then skips adding its own first
     * screen.
     */
    private var deepLinkHandled = false
    /**
     * The link's path without its leading "/", or the stored deferred link when the intent had no
     * path.
     */
    private var deepLinkPath: String = ""
    private var deepLinkHost: String? = null
    /**
     * The full link as a string; the offer routes read their query parameters from it.
     */
    private var deepLinkUri: String? = null

    private var localPreferences: LocalPreferenceManager? = null

    /**
     * Assigned at the end of onCreate and handed to the billing client built in queryPurchases.
     */
    private var purchaseListener: PurchasesUpdatedListener? = null

    private var loginViewModel: LoginViewModel? = null
    /**
     * Set in onCreate; its calls run through safe calls followed by !!, so they need it set.
     */
    private var sessionRepository: SessionViewModel? = null

    /**
     * The action bar's subscribe button, found in the custom view set up in onCreate.
     */
    private var mergePopupView: TextView? = null
    private var loginButton: Button? = null
    private var coinCountView: TextView? = null
    private var coinsLayout: View? = null

    /**
     * Order matters: views and toolbar first, then the remote config instance and view models that
     * later requests use, then the deep-link fields, and only then initAppConfig and
     * routeIntentDeepLink, which read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)

        localPreferences = LocalPreferenceProvider.getInstance(this)
        magBookDao = AppDatabase.getOrCreateDatabase(
            applicationContext
        )?.magBookDao() as MagBookDao
        bookmarkDao = AppDatabase.getOrCreateDatabase(applicationContext)?.bookmarkDao()!!
        drawerLayout = findViewById(ViewIds.drawer_layout)
        recyclerView = findViewById(ViewIds.nav_menu_recyclerview)
        progressLayout = findViewById(ViewIds.main_activity_progress_bar_layout)
        setToolbar(findViewById(ViewIds.toolbar))

        fab=findViewById(ViewIds.custom_fab)
        newBadge = findViewById(ViewIds.tv_new)
        bottomContainer = findViewById(ViewIds.layout_mini_player_frame)
        setBottomNavigationView(findViewById(ViewIds.bottom_navigation_view))
        getBottomNavigationView()?.setOnNavigationItemSelectedListener(navigationListener)
        getBottomNavigationView()?.setOnNavigationItemReselectedListener {
                item ->
            onBottomNavItemReselected(item) }
        // Changes to height and width of customFab
        val menu = getBottomNavigationView()?.menu
        // The third bottom item's icon is enlarged to 46 dp square.
        val item = menu?.getItem(2)
        val navigationBarItemView =
            getBottomNavigationView()?.findViewById<BottomNavigationItemView>(item?.itemId!!)
        val iconView: View =
            navigationBarItemView!!.findViewById(com.google.android.material.R.id.icon)
        val imageViewLayoutParams = iconView.layoutParams as FrameLayout.LayoutParams
        val displayMetrics = resources.displayMetrics
        // applyDimension converts dp to pixels for this screen; e.g. 46 dp at a density of 3.0 is
        // 138 px.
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

        getToolbar()!!.setContentInsetStartWithNavigation(0)
        setSupportActionBar(getToolbar())
        val toolbarTitle = getToolbar()!!.getChildAt(0) as TextView

        (getToolbar()!!.getChildAt(0) as TextView).setTextColor(ContextCompat.getColor(this, R.color.trending_text_color))
        getToolbar()!!.setTitleTextAppearance(this, R.style.RobotoBoldTextAppearance)
        (getToolbar()!!.getChildAt(0) as TextView).setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            20f
        )

        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        val mFirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(600L) // 10 mins
            .build()

        // Apply config settings
        mFirebaseRemoteConfig.setConfigSettingsAsync(mFirebaseRemoteConfigSettings)

        if (database == null) {
            database = AppDatabase.getOrCreateDatabase(applicationContext)
        }

        val actionBar = supportActionBar
        // The custom view supplies the subscribe button, premium button, coins area and coin count
        // found just below.
        if (actionBar != null) actionBar.setCustomView(R.layout.actionbar_custom_view_subscribe)
        if (actionBar != null) actionBar.setDisplayShowCustomEnabled(true)
        if (actionBar != null) actionBar.setTitle("")

        appBarLayout = findViewById(ViewIds.app_bar_main_appbar_layout)
        appBarLayout?.setPadding(0, 0, 0, 0)

        val customView = actionBar?.customView
        coinsLayout = customView?.findViewById(ViewIds.coins_layout)
        mergePopupView = customView?.findViewById(ViewIds.actionbar_custom_view_subscribe_button)
        loginButton = customView?.findViewById(ViewIds.actionbar_permium_button)
        coinCountView = customView?.findViewById(ViewIds.tv_coins_count)
        // Button visibility and text are set once here from the stored login state, and signOut
        // changes them later.
        updateSubscribeButtons()
        if (mergePopupView != null) mergePopupView!!.setOnClickListener (
            { view: View -> onSubscribeClick(view) }
        )
        if (coinsLayout != null) coinsLayout!!.setOnClickListener (
            { v: View -> onSubscribeBannerClick(v) }
        )
        // The toggle connects drawer and toolbar, but its indicator is disabled, so no hamburger
        // icon is drawn; setNavigationMode switches the up arrow instead.
        drawerToggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            getToolbar(),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawerToggle!!.setDrawerIndicatorEnabled(false)
        if (drawerLayout != null) drawerLayout!!.addDrawerListener(drawerToggle!!)
        drawerToggle?.syncState()

        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        sessionRepository = ViewModelProvider(this).get(SessionViewModel::class.java)
        // When the app reports ready, the stored user id becomes the payment placeholder value and
        // its Base64 form is kept in deepLinkData.
        if (GarveFen.isReady()) {
            val userId = UserManager.getUserDetail().userId!!
            loginToken = userId
            deepLinkData = encodeBase64(userId)
        }

        val intent = intent
        if (isViewIntent(intent)) {
            try {
                // substring(1) drops the leading "/", e.g. "/mobile-deeplink/story_page/x" becomes
                // "mobile-deeplink/story_page/x". An exception here leaves the remaining fields as
                // they were and skips initAdSession.
                deepLinkPath = intent.data?.path?.substring(1)!!
                deepLinkHost = intent.data?.host!!
                deepLinkDataString = intent.dataString!!
                intent.data?.let { deepLinkUri = it.toString() }
                initAdSession()
            } catch (e: Exception) {
            }
        }

        // fall back to the deep link stored by AppsFlyer
        if (deepLinkPath.isEmpty()) {
            val deepLink = AppUtils.getStringPref(this, "appsflyer_deeplink")
            if (deepLink != null && deepLink.isNotEmpty()) {
                deepLinkPath = deepLink
            }
        }

        // The configuration fetches start first, but they are asynchronous, so routing below runs
        // before remote config has arrived.
        initAppConfig()
        routeIntentDeepLink()
        addMiniPlayer()
        setupMenu()

        GarveFen.isVipClicked = AppUtils.getBooleanPref(this, "VIP_CLICKED", false)
        if (GarveFen.isVipClicked) {
            updateVipIcon(false)
        }

        // A one-time background job is enqueued on every creation of the activity.
        val backgroundWork: WorkRequest = OneTimeWorkRequest.Builder(MainScreenBackgroundWorker::class.java).build()
        WorkManager.getInstance(applicationContext).enqueue(backgroundWork)

        clearCacheDirectory()

        if (AppUtils().shouldClearFileCache(this)) {
            clearCacheDirectory()
        }

        fab?.setOnClickListener { _view ->
            onVipClick(_view)
        }

        // The launch is reported once with its source: a notification click, a routed deep link,
        // or a direct open.
        val isFromNotification = AppUtils.getBooleanPref(this, "firebaseNotification_click", false)
        if (isFromNotification) {
            AppUtils.putBooleanPref(this, "firebaseNotification_click", false)
            AppUtils().sendAnalyticsEvent(this, "OpenApp", "", "push", deepLinkUri ?: "")
        }else if(deepLinkHandled){
            AppUtils().sendAnalyticsEvent(this, "OpenApp", "", "deeplink", deepLinkUri ?: "")
        }else{
            val isMagicLinkLogin = AppUtils.getBooleanPref(this, "magic_link_login", false)
            if(!isMagicLinkLogin){
                AppUtils().sendAnalyticsEvent(this, "OpenApp", "", "direct", "")
            }
            AppUtils.putBooleanPref(this,"magic_link_login",false)
        }

        // Assigned last; queryPurchases reads it only from onResume, which runs after onCreate.
        purchaseListener = PurchasesUpdatedListener { billingResult: BillingResult, list: List<Purchase?>? ->
            onPurchasesUpdated(billingResult, list)
        }
    }

    /**
     * Ends the billing connection opened by queryPurchases and clears the paused flag so the next
     * onResume treats the app as freshly started.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (billingClient != null) billingClient!!.endConnection()
        if (GarveFen.getInstance() != null) {
            GarveFen.getInstance()?.isPaused = false
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // routeIntentDeepLink reads the activity's intent, so the new one replaces it.
        setIntent(intent)
        // intent is unwrapped with !!; routing only runs for VIEW intents.
        if (isViewIntent(intent!!)) {
            try {
                deepLinkPath = intent.data?.path?.substring(1)!!
                intent.data?.let { deepLinkUri = it.toString() }

                logdExt("====deepLinkURL$deepLinkPath")
                // The host and data string are only overwritten when the new link has them, so an
                // earlier link's values can remain.
                if (intent.data?.host != null) {
                    deepLinkHost = intent.data?.host!!
                }
                if (intent.dataString != null) {
                    deepLinkDataString = intent.dataString!!
                }

                if (deepLinkPath.isEmpty()) {
                    val deepLink = AppUtils.getStringPref(this, "appsflyer_deeplink")
                    if (deepLink != null && deepLink.isNotEmpty()) {
                        deepLinkPath = deepLink
                    }
                }

            } catch (ignored: Exception) {
            }
            // Routing uses the fields just set; a parsing exception leaves the previous link's
            // fields and routes them again.
            routeIntentDeepLink()
        }
    }

    /**
     * Marks the app paused, so onResume can tell a return from another screen apart from a fresh
     * start.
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

    /**
     * After a restore the VIP icon is reset to its inactive state.
     */
    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        updateVipIcon(false)
    }

    /**
     * Ensures a first screen, refreshes series after returning from the story or audio player,
     * decides mini-player visibility and, when no audio is queued, runs the startup requests.
     */
    override fun onResume() {
        super.onResume()

        if (getBottomNavigationView()?.visibility == View.VISIBLE)
            setFabVisibility(View.VISIBLE)

        // With nothing shown and no routed deep link, the premium screen opens if the stored
        // viplanding value is "true", otherwise the home page.
        if (getCurrentFragment() == null && !deepLinkHandled) {
            if (AppUtils.getStringPref(this, "viplanding") == "true"){
                openVipFragment(true)
            }
            else {
                val homePageFragment = HomePageFragment()
                addFragment(homePageFragment, fragmentTag, "slide_up")
            }
        }

        if (GarveFen.getInstance()?.isPaused == true) {
            // After returning from the story pager or the audio player, a CollectionFragment on
            // screen reloads its series.
            if (GarveFen.getSessionKey() == StoryPagerActivity.TAG ||
                GarveFen.getSessionKey() == AudioPlayerActivity.TAG
            ) {
                val fragment = getCurrentFragment()
                if (fragment != null && fragment is CollectionFragment) {
                    fragment.reloadSeries()
                    logdExt("On resume series is called ")
                }
            }
        } else {
            // On a resume not preceded by onPause, the last played id is cleared, so the check
            // below hides the mini player and runs loadStartupData.
            AppUtils.putStringPref(this, "audiolastplay", "")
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
        // Records this screen as the current session key, which the resume check above compares
        // against the player screens.
        GarveFen.setSessionKey(fragmentTag)

        logdExt("===evguid:" + UserManager.getUserDetail().evGuid)

        // show the mini player while an audio is still queued
        val currentId = AppUtils.getStringPref(this, "audiolastplay")
        if (!currentId.isNullOrEmpty()) {
            appInForeground = true
            bottomContainer?.setVisibility(View.VISIBLE)
        } else {
            appInForeground = false
            bottomContainer?.setVisibility(View.GONE)

            // Startup requests run only when no audio is queued.
            loadStartupData()
        }

        if (bottomContainer != null) bottomContainer!!.setOnClickListener(
            { view: View -> openMiniPlayer(this, view) }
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
     * true locks the drawer closed and shows an up arrow whose click runs onBackPressed; false
     * unlocks the drawer, removes the arrow and restores a title margin of 30.
     */
    fun setNavigationMode(showBack: Boolean) {
        if (showBack) {
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            drawerToggle?.setDrawerIndicatorEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            getToolbar()?.setTitleMarginStart(0)
            getToolbar()?.requestLayout()
            if (!drawerToggleListenerSet) {
                drawerToggle?.setToolbarNavigationClickListener (
                    { view: View -> onNavigateBackClick(view) }
                )
                drawerToggleListenerSet = true
            }
        } else {
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            // supportActionBar is unwrapped with !!, set from the toolbar in onCreate.
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            drawerToggle?.setDrawerIndicatorEnabled(false)
            drawerToggle?.setToolbarNavigationClickListener(null)
            drawerToggleListenerSet = false
            getToolbar()?.setTitleMarginStart(30)
            getToolbar()?.requestLayout()
        }
    }

    private var bottomNavigationView: BottomNavigationView? = null

    fun getBottomNavigationView(): BottomNavigationView? = bottomNavigationView

    fun setBottomNavigationView(view: BottomNavigationView?) {
        bottomNavigationView = view
    }

    /**
     * Exposes the same bottom navigation view as getBottomNavigationView.
     */
    override val bottomNavigation: View?
        get() = bottomNavigationView

    /**
     * Set by the home-page topic preference screen right before it calls onBackPressed, so that
     * back press returns to the home page instead of the double-press-to-exit toast.
     */
    private var homeBackPending = false

    fun setHomeBackPending(pending: Boolean) {
        homeBackPending = pending
    }

    /** Names ExitUserEmailHandler uses for encodeRequestPayload, loginWithData and signOut. */
    internal fun buildSubscriptionUrl(payLoad: String, userId: String, key: String): String? =
        encodeRequestPayload(payLoad, userId, key)

    internal fun searchFor(data: String) = loginWithData(data)

    internal fun logoutUser() = signOut()

    /**
     * True while the progress layout is shown.
     */
    fun isLoadingShown(): Boolean = progressLayout?.visibility == View.VISIBLE

    fun storeUserProfile(jsonObject: JsonObject, guid: String) = parseUserProfile(jsonObject, guid)

    /**
     * Resolves a deep link path on its host. A path kept without one (a deferred link) has no host
     * to ask, and falls back to home as a failed lookup does.
     */
    fun handleDeepLink(path: String, host: String?) {
        if (host != null) handleDynamicLink(path, host)
        else if (getCurrentFragment() == null) navigateTo(HomePageFragment(), getFragmentTag(), "slide_up")
    }

    fun getCoinsCountView(): TextView? {
        return coinCountView
    }

    fun setLoginBtnVisibility(visibility: Int) {
        // Sets the premium button's visibility; does nothing while the button isn't found.
        if (loginButton != null) loginButton?.visibility = (visibility)
    }

    private var isWaitingForOnStartOfFragment = false

    override fun onSubmit() {

    }

    private var fab: FloatingActionButton? = null
    private var newBadge: TextView? = null

    /**
     * Applies the requested visibility, then forces GONE on the listed screens, so callers can
     * pass VISIBLE without checking which screen is shown.
     */
    fun setFabVisibility(visibility: Int) {
        fab?.visibility = visibility
        // The button stays hidden while one of these screens is shown
        when (supportFragmentManager.findFragmentById(R.id.home_container)) {
            is SettingsFragment -> {
                fab?.visibility = View.GONE
            }
            is CollectionFragment2, is CollectionFragment, is MagazineListFragment2, is VipSeriesFragment, is AudioBookPlayerFragment -> {
                fab?.visibility = View.GONE
            }

        }
    }

    /**
     * Sets the visibility of the badge view.
     * @param visibility the new visibility
     */
    fun setTitleVisibility(visibility: Int) {
        newBadge?.visibility = visibility
    }

    /**
     * subscribed picks the active icon, otherwise the inactive one; the "new" variants replace
     * them whenever the menu items returned by GarveFen.getMenuItems() are non-empty.
     */
    fun updateVipIcon(subscribed: Boolean) {
        val enableDarkMode: Boolean = AppUtils.getBooleanPref(this@MainActivity, "enable_dark_mode", false)
        var top = getDrawable(R.drawable.ic_vip_active_new)
        if (!subscribed) {
            top = if (!enableDarkMode) {
                getDrawable(R.drawable.ic_vip_inactive_new)
            } else {
                getDrawable(R.drawable.ic_vip_inactive_new)
            }
            if (GarveFen.getMenuItems().isNotEmpty()) {
                top = getDrawable(R.drawable.ic_new_vip_inactive)
            }
        }
        if (subscribed && GarveFen.getMenuItems().isNotEmpty()) {
            top = getDrawable(R.drawable.ic_new_vip_active)
        }
        fab?.setImageDrawable(top)
    }

    /**
     * Asks a guest to log in before subscribing; Cancel dismisses, Continue dismisses and opens
     * login with request code 1001, whose RESULT_OK opens the subscription home.
     */
    fun showSubscribeDialog() {
        // Holds the dialog so the click handlers can dismiss it
        val alertDialog = Ref.ObjectRef<Dialog>()
        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        val dialogView: View = LayoutInflater.from(this).inflate(R.layout.custom_alert_view, null)
        builder.setView(dialogView)
        val header: ConstraintLayout = dialogView.findViewById(R.id.alert_header)
        val title: ConstraintLayout = dialogView.findViewById(R.id.alert_title)
        val tvAlertTitle: TextView = dialogView.findViewById(R.id.tv_alert_title)
        val tvMessage: TextView = dialogView.findViewById(R.id.tv_alert_message)
        val alertImageView: ImageView = dialogView.findViewById(R.id.alert_imageView)
        val positiveButton: Button = dialogView.findViewById(R.id.btn_positive)
        val negativeButton: Button = dialogView.findViewById(R.id.btn_negative)

        tvAlertTitle.setText("Subscribe")
        tvMessage.setText(resources.getString(R.string.subscription_alert_msg))
        negativeButton.setText("Cancel")
        positiveButton.setText("Continue")
        alertImageView.setBackgroundResource(R.drawable.ic_alert_default)
        header.visibility = View.VISIBLE
        title.visibility = View.GONE

        // The listeners read the dialog through the Ref holder when clicked, after create() below
        // has filled it.
        negativeButton.setOnClickListener { view -> dismissAlert(alertDialog.element as AlertDialog?, view) }
        positiveButton.setOnClickListener { view -> dismissAndLogin(alertDialog.element as AlertDialog?, view) }
        alertDialog.element = builder.create()
        alertDialog.element?.show()
    }

    // Saves an empty bundle instead of the activity state
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(Bundle())
    }
}
