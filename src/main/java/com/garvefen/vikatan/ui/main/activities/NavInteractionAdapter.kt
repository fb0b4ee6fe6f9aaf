/*
 * Holds two pieces of main-screen logic written against MainActivity's members. The first is an
 * extension that decides on the UI thread whether to fetch the initial data. The second is a
 * drawer click listener that switches tabs or opens other screens. The listener writes the active
 * tab key on the shared GarveFen session before deciding whether to swap the fragment.
 * initializeScreen compares a session key from getSessionKey against the same recipes_env tab
 * constants. Positions 4 to 6 also store the chosen position in preferences.
 */
package com.garvefen.vikatan.ui.main.activities

// Moved out of MainActivity unchanged: both pieces use classes that exist nowhere in this project
// (PremiumMks, AnalyticsDao, Params, recipes_env, ViewHolderClickListener, BrowseMagazinesFragment,
// ...). This file is not part of the build.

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
import com.google.android.material.navigation.NavigationBarItemView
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
 * The activity parameter must be non-null. It is force-unwrapped at the first premium check, so a
 * null throws inside the UI-thread block rather than at the call.
 */
fun MainActivity.initializeScreen(activity: Context?) {
    // runOnUiThread runs the block at once when already on the main thread and otherwise posts it.
    // A caller on a background thread can therefore return before the flag below changes.
    runOnUiThread {
        // Cleared first, before any fetch decision, so the wait counts as over even on runs where
        // no fetch follows.
        isWaitingForOnStartOfFragment = false

        if (PremiumMks.getInstance(activity!!).isVipEnabled) {
        }

        // Kept as a String and converted to Int only inside the first condition. Because && stops
        // at the first false test, the conversion is skipped whenever the premium check fails.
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
            // Example: a stored publication 12, a story id of 0 and a token present give 12 != 0
            // as true, so this branch fetches. With equal non-zero ids, the run falls through to
            // the tab check.
            fetchInitialData(activity)
        } else if (getSessionKey() != null &&
            getSessionKey() != recipes_env.FRAGMENT_Magazine &&
            getSessionKey() != recipes_env.FRAGMENT_eBooks
        ) {
            // Reached when the first condition fails. For example, a logged-out user on the
            // news-feed tab still fetches here, while one on Magazine or eBooks does not.
            fetchInitialData(activity)
        }

        // Runs after the branch on every pass, whichever way the fetch decision went.
        logdExt("updatecall at 293" + getSessionKey())
    }
}

/**
 * Drawer positions: 0 magazines, 1 eBooks, 2 audio books, 3 news-feed collection, 4 legal
 * settings, 5 settings, 6 my list. Any other position opens settings through Utility.
 */
class NavInteractionAdapter : ViewHolderClickListener {
    /**
     * recyclerView is unwrapped only when drawerLayout is non-null, because a Kotlin safe call
     * skips evaluating its arguments. The drawer closes before any branch, including the ones that
     * start another activity.
     */
    override fun onClick(view: View, position: Int) {
        drawerLayout?.closeDrawer(recyclerView!!)

        // Positions 0 to 3 stay on this screen and rewrite the session's tab key. Positions 4 to 6
        // and the default start other screens and leave the tab key as it was.
        when (position) {
            0 -> {
                // The !! throws when no app instance is available, before the tab key is touched.
                val session = GarveFen.getInstance()!!
                // The previous key is saved before sessionKey changes. The fragment is
                // replaced only when none is shown or the tab actually changed.
                var lastActiveTabTmp = session.sessionKey
                // Written before the comparison below, so that test sets the old key saved above
                // against this constant.
                session.sessionKey= recipes_env.FRAGMENT_Magazine
                // The if has no braces, so it governs only the next call. Because || stops at the
                // first true test, lastActiveTabTmp is unwrapped only when a fragment is shown.
                // Example: tapping Magazines while Magazines is active makes compareTo return 0
                // and skips the call; arriving from eBooks runs it.
                if (getCurrentFragment() == null ||
                    lastActiveTabTmp!!.compareTo(session.sessionKey) !== 0
                )
                // Passes the new fragment, fragmentTag and the string "slide_left"; the other tabs
                // pass "slide_up" or "slide_right" in this slot.
                m(
                    BrowseMagazinesFragment.getInstance(ClientConstants.FIRST,true),
                    fragmentTag,
                    "slide_left"
                )
            }
            // Mirrors position 0. Saving the key before the write is what lets the check tell a
            // repeated tap from a real switch.
            1 -> {
                val session = GarveFen.getInstance()!!
                var lastActiveTabTmp = session.sessionKey
                session!!.sessionKey= recipes_env.FRAGMENT_eBooks
                if (getCurrentFragment() == null ||
                    lastActiveTabTmp!!.compareTo(session.sessionKey) !== 0
                )
                // The eBooks fragment is built with isAdsAfter5 = true, and the string passed is
                // "slide_up".
                m(
                    eBooksFragment.getInstance(isAdsAfter5 = true),
                    fragmentTag,
                    "slide_up"
                )
            }
            // Mirrors the eBooks case with the audio-books key and the "slide_right" string.
            2 -> {
                val session = GarveFen.getInstance()!!
                var lastActiveTabTmp = session.sessionKey
                session!!.sessionKey=(recipes_env.FRAGMENT_Audio_Books)
                if (getCurrentFragment() == null ||
                    lastActiveTabTmp!!.compareTo(session.sessionKey) !== 0
                )
                m(
                    AudioBooksFragment2.getInstance(isAdsAfter5 = true),
                    fragmentTag,
                    "slide_right"
                )
            }
            // Unlike positions 0 to 2, braces here group the fragment creation, the session value
            // change and the swap, so all three happen only on a tab change.
            3 -> {
                val session = GarveFen.getInstance()!!
                var lastActiveTabTmp = session.sessionKey
                session!!.sessionKey=(recipes_env.FRAGMENT_NEWS_FEED)
                if (getCurrentFragment() == null ||
                    lastActiveTabTmp!!.compareTo(session.sessionKey) !== 0
                ) {
                    // A fresh CollectionFragment is built on every switch, rather than obtained
                    // through a getInstance factory as the other tabs do.
                    val cll: CollectionFragment = CollectionFragment()
                    // Appends the "recently visited" text to the existing session value on
                    // each switch to this tab.
                    session.sessionValue= session.sessionValue + _self!!.getString(
                        R.string.recently_visited)
                    // Runs only after sessionValue has been extended, so the appended text is
                    // already in place when the swap begins.
                    m(cll, fragmentTag, "slide_right")
                }
            }
            // These positions leave sessionKey untouched, so the tab chosen last through positions
            // 0 to 3 is still recorded after this screen opens.
            4 -> {
                // Positions 4 to 6 store the chosen position under "selected_item".
                AppUtils.putIntPref(_self, "selected_item", position)

                // The intent is built before the check. When feedbackApi is null, nothing starts,
                // and the tap only stores the position and closes the drawer.
                val intent = Intent(_self, LegalsSettingsActivity::class.java)
                // The legal settings screen opens only when feedbackApi is non-null.
                if (VikatanMks.getInstance(_self)!!.feedbackApi != null) {

                    // Only this position tags its intent with a launch source; the settings and
                    // my-list intents start with no extras.
                    intent.putExtra(
                        Params.START_ACTIVITY_SRC_KEY,
                        Params.START_ACTIVITY_SRC_KEY_DRAWER_ITEM
                    )
                    _self!!.startActivity(intent)
                }
            }
            // Stores the position as position 4 does, then starts settings with no precondition
            // and no extras.
            5 -> {
                AppUtils.putIntPref(_self, "selected_item", position)
                val settingsIntent = Intent(_self, SettingsActivity::class.java)
                startActivity(settingsIntent)
            }
            // Same steps as position 5, but the intent targets MyListActivity.
            6 -> {
                AppUtils.putIntPref(_self, "selected_item", position)
                val intent = Intent(_self, MyListActivity::class.java)
                startActivity(intent)
            }
            else ->
                Utility.startSettingsActivity(_self)
        }
    }

    /**
     * Returning false reports the long press as unhandled, so no drawer item reacts to it here.
     */
    override fun onLongClick(view: View, position: Int): Boolean {
        return false
    }
}
