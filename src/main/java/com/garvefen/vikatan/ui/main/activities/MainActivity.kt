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
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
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

open class MainActivity : BaseActivity(), NavMenuAdapter.NavInteractionListener,
    OfflineService.StoryListener, RateUsDialog.OnRatingSubmitListener {

    private val storyFields = "id,hero-image-s3-key,headline,authors,alternative,slug,author-name,access"
    private var deepLinkSlug: String = ""
    private var collectionName: String = ""
    private var notificationType: String = ""
    private var notificationUrl: String = ""
    private val magazineServices: MagazineServices =
        RetrofitApiClient.getRetrofitApiClient().create(MagazineServices::class.java)
    private var pendingSlug: String = ""
    private val navItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item -> onNavItemSelected(item) }
    private val tag: String = MainActivity::class.java.simpleName
    private var userEmail: String = ""
    private var loginToken: String = ""
    private var paymentUrl: String = ""

    private lateinit var mLoginViewModel: LoginViewModel
    private var dialog: AlertDialog? = null
    private var analyticsTracker: MagBookDao? = null
    private var eventTracker: BookmarkDao? = null
    private var referrerClient: InstallReferrerClient? = null
    private var isReferrerHandled = false
    private var pendingStory: SlugStory? = null
    private var appDatabase: AppDatabase? = null
    private var currentTabPosition = 0
    private var remoteConfig: com.google.firebase.remoteconfig.FirebaseRemoteConfig? = null
    private var retryCount = 0
    private var sessionRepository: SessionLoginViewModel? = null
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
    private var updateManager: com.google.android.play.core.appupdate.AppUpdateManager? = null
    private var fab: FloatingActionButton? = null
    private var fragmentContainer: FrameLayout? = null
    private var appBarLayout: AppBarLayout? = null
    private var toolbarTitle: TextView? = null
    private var bottomContainer: FrameLayout? = null

    /**
     * Loads the collection for slug b and falls back to opening b as a single story when that call
     * fails. The fragment is added if none is showing yet and replaced otherwise, so the container
     * is never left empty or stacked.
     */
    private fun openCollectionStory(b: String, c: String) {
        progressLayout?.visibility = View.VISIBLE
        ViewModelProviders.of(this, CollectionViewModel.Factory(application, b))
            .get(CollectionViewModel::class.java)
            .loadCollection(0, 10, object : ErrorHandler {
                override fun onAPIFailure() {
                    progressLayout?.visibility = View.GONE
                    loadStoryBySlug(b)
                }

                override fun onAPISuccess() {
                    progressLayout?.visibility = View.GONE
                    // Checked only after the load, so an empty slug still triggers the request but
                    // opens nothing.
                    if (!TextUtils.isEmpty(b)) {
                        val collectionFragment = CollectionFragment2()
                        val bundle = Bundle()
                        bundle.putString("HomeFragment.ExtraSlug", b)
                        bundle.putString("EXTRA_COLLECTION_NAME", c)
                        collectionFragment.arguments = bundle
                        if (this@MainActivity.getCurrentFragment() == null) {
                            this@MainActivity.addFragment(collectionFragment, collectionFragment.getScreenTag(), "slide_left")
                        } else {
                            this@MainActivity.replaceFragment(collectionFragment, collectionFragment.getScreenTag(), "slide_left")
                        }
                    }
                }
            })
    }

    private fun isViewIntent(intent: Intent): Boolean {
        // The constant is on the left, so an intent with a null action gives false rather than
        // throwing.
        return "android.intent.action.VIEW" == intent.action
    }

    private fun dismissAlert(alertDialog: AlertDialog?, view: View) {
        alertDialog?.dismiss()
    }

    /**
     * Success and failure both make sure a HomePageFragment is present, so a deep link that cannot
     * be resolved still leaves the home screen; only success forwards the story.
     */
    private fun loadStoryBySlug(s1: String) {
        progressLayout?.visibility = View.VISIBLE
        ViewModelProviders.of(this).get(SlugStoryViewModel::class.java).getStoryBySlug(s1)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : DisposableSingleObserver<SlugStory>() {
                override fun onSuccess(slugStory: SlugStory) {
                    progressLayout?.visibility = View.GONE
                    if (this@MainActivity.getCurrentFragment() == null) {
                        this@MainActivity.addFragment(HomePageFragment(), this@MainActivity.getFragmentTag(), "slide_up")
                    }
                    this@MainActivity.forwardStory(slugStory.story)
                }

                override fun onError(e1: Throwable) {
                    progressLayout?.visibility = View.GONE
                    if (this@MainActivity.getCurrentFragment() == null) {
                        this@MainActivity.addFragment(HomePageFragment(), this@MainActivity.getFragmentTag(), "slide_up")
                    }
                }
            })
    }

    private fun resetToHome() {
        supportFragmentManager.popBackStack(null, 1)
        addFragment(HomePageFragment(), tag, "slide_left")
        // Cleared so no side-menu entry stays selected once the home page is shown again.
        currentMenu = null
        checkFreeTrial()
        updateVipIcon(false)
    }

    private fun dismissAndLogin(alertDialog: AlertDialog?, view: View) {
        alertDialog?.dismiss()
        // Saved before LoginActivity starts, so the value is already stored when that screen runs.
        SharedPrefUtils.saveString(this, "previousScreenName", "sideMenuSubscribe")
        LoginActivity.launch(this, 1001)
    }

    /**
     * s1 is treated as an email when it contains "@" and as a mobile number otherwise; a null s1
     * signs the user out and reopens login with request code 1001 instead of checking anything.
     */
    private fun verifyUserAndOpen(s1: String?, s2: String?) {
        if (s1 != null) {
            if (s1.contains("@")) {
                // Requires sessionRepository to be set: the null-safe chain ends in !!, which
                // throws before anything is added to the composite disposable if it is null.
                getCompositeDisposable().add(
                    sessionRepository?.checkEmailUser(s1)
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({ response -> sendSessionData(encodeRequestPayload(response, s1, s2)) },
                            { e ->
                                if (e is HttpException) {
                                    logeExt("error message: " + e.message)
                                    logeExt("error code: " + e.code())
                                    // 404 means the user no longer exists at the identity service
                                    if (e.code() == 404) {
                                        logdExt("===exitusercheckerror")
                                        logeExt("error message: Exituser  not in Evolok ,then logout")
                                        logdExt("forcelogout4063")
                                        signOut()
                                        LoginActivity.launch(this, 1001)
                                    }
                                }
                                val localizedMessage: String = e.localizedMessage
                                logdExt(localizedMessage)
                            })!!
                )
            } else {
                getCompositeDisposable().add(
                    sessionRepository?.checkMobileUser(s1)
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({ response -> sendSessionData(encodeRequestPayload(response, s1, s2)) },
                            { e -> e.printStackTrace() })!!
                )
            }
        } else {
            signOut()
            LoginActivity.launch(this, 1001)
        }
    }

    /**
     * Does nothing when offline. A null model shows the trial popup instead of opening the
     * preview.
     */
    private fun loadMagazinePreview(b: Int, l1: Long, l2: Long) {
        if (NetworkUtils.isConnected(this)) {
            getCompositeDisposable().add(
                mLoginViewModel.fetchLatestMagazine(b, l1, l2)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ model ->
                        if (model != null) {
                            val intent = Intent(this, NewMagazinePreviewActivity::class.java)
                            // With CLEAR_TOP, an existing instance of the target in this task is
                            // brought forward and the activities above it are closed, instead of a
                            // second copy being stacked.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            // Reads only the first magazine and its first issue, so both lists
                            // must be non-empty; the slug and, below, the issue date are forced
                            // with !!, so a missing value throws inside the success callback.
                            intent.putExtra("EXTRA_MAGAZINE_SLUG", model.magazines?.get(0)?.issues?.get(0)?.collectionSlug!!)
                            intent.putExtra("EXTRA_MAGAZINE_ID", model.magazines?.get(0)?.entityId)
                            intent.putExtra("EXTRA_ENTITY_ID", b.toString())
                            intent.putExtra("EXTRA_ENTITY_TITLE", model.magazines?.get(0)?.name)
                            intent.putExtra("EXTRA_PDF_SRC_KEY", model.magazines?.get(0)?.issues?.get(0)?.pdfSrcKey?.pdfFileUrl)
                            val issueDate: Long = model.magazines?.get(0)!!.issues?.get(0)?.collectionDate!!
                            intent.putExtra("EXTRA_ISSUE_DATE", DateUtils.formatIssueDate(this, issueDate).toString())
                            startActivityForResult(intent, 1002)
                        } else {
                            showTrialPopup()
                        }
                    }, { error -> error.printStackTrace() })!!
            )
        }
    }

    private fun dismissAndReset(alertDialog: AlertDialog?, view: View) {
        alertDialog?.dismiss()
        setFabVisibility(0)
    }

    private fun dismissAndLogout(alertDialog: AlertDialog?, view: View) {
        alertDialog?.dismiss()
        signOut()
    }

    private fun openPaymentWebview(s1: String, s2: String, s3: String) {
        // Fills the user id placeholder in the payment link
        val paymentLink: String = paymentUrl.replace("Encoded_User_ID", loginToken)
        // Uses request code 1002, the same code as the magazine preview launch.
        startActivityForResult(
            Intent(this, PaymentWebviewActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("url", paymentLink).putExtra(
                    PaymentWebviewActivity.getTitleExtraKey(),
                    "Payment"
                ).putExtra("subid", s1)
                .putExtra("subprice", s2)
                .putExtra("subname", s3), 1002
        )
    }

    companion object Launcher {
        private var appInForeground: Boolean = false

        fun isEnabled(): Boolean = appInForeground

        /**
         * Finishes the calling activity when there is one and starts a fresh MainActivity.
         */
        fun start(ctx: Context) {
            if (ctx is Activity) {
                // finish() only schedules the close, so the startActivity call on the same context
                // still goes through.
                ctx.finish()
            }
            ctx.startActivity(Intent(ctx, MainActivity::class.java))
        }
    }
}
