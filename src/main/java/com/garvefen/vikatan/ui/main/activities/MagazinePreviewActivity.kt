/*
 * Shows a preview of one magazine issue. The issue's collection is loaded from files saved under
 * the magazines root when they exist, or through CollectionViewModel2 by slug or id when online.
 * Its stories are grouped by label and shown in two pagers kept at the same position. Once a
 * collection arrives, checkCollectionAccess sets the option icon's tag to "cart", "download" or
 * "book", and that tag decides what a tap does: open the subscribe screen, check the download
 * limit and start the zip or PDF download, or open the PDF in DocumentActivity. Download state is
 * shared through AppDownloadTracker, the MagBookDao table and a completion broadcast that switches
 * the icon to "book".
 */
package com.garvefen.vikatan.ui.main.activities

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.provider.Settings
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.artifex.mupdf.viewer.DocumentActivity
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.garvefen.R
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.UserAccessModel
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.collection.CollectionResponse
import com.garvefen.oxygen.models.collection.MagazineResponse
import com.garvefen.oxygen.models.collection.MagazineSerializable
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.slidingpanel.SlidingUpPanelLayout
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.filemanager.AppDownloadInfo
import com.garvefen.vikatan.filemanager.AppDownloadManager
import com.garvefen.vikatan.filemanager.AppDownloadTracker
import com.garvefen.vikatan.filemanager.DownloadReceiver
import analytics.AnalyticsTracker
import analytics.AppUtils
import analytics.TrackingSource
import utils.getAndroidId
import analytics.getGmtTimeMillis
import analytics.getUserIdKey
import analytics.isNetworkAvailable
import analytics.showShortToast
import analytics.trackEvent
import app.adapters.MagazinePagerAdapter2
import app.adapters.StoryGroupPagerAdapter
import app.crypto.AesCipher
import app.events.Counter
import app.preferences.LocalPreferenceManager
import app.progress.MagazineEntity
import app.state.RequestParams
import app.state.UiDispatcher
import app.storage.MagBookDao
import app.ui.fragments.FeedbackFragment
import app.ui.fragments.RateUsDialog
import app.viewmodels.CollectionViewModel2
import app.viewmodels.DownloadViewModel
import viewmodels.UserAccessViewModel
import me.relex.circleindicator.CircleIndicator
import base.BaseActivity
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

/**
 * Acts as the ErrorHandler for load and access failures (onAPIFailure, onAPISuccess) and as the
 * listener that RateUsDialog reports a star count to.
 */
class MagazinePreviewActivity : BaseActivity(), ErrorHandler, RateUsDialog.OnRatingSubmitListener {

    /**
     * Static state shared by every instance of the activity. onDestroy resets it, so a new preview
     * does not inherit the previous issue's refresh flag.
     */
    companion object {
        /**
         * True once this issue's files are known to be on disk. It is passed to both pager
         * adapters and decides whether onResume reloads the data or only recomputes the folder
         * path.
         */
        private var shouldRefresh: Boolean = false
        /**
         * Holds the folder path built by buildMagazineFolderPath while shouldRefresh is true, and
         * is reset to null in onDestroy.
         */
        private var cachedFolderPath: String? = null

        /**
         * Also called from inside this class. loadMagazineData sets it to true when local issue
         * files exist and to false on the id-based online path. The download receiver sets it to
         * true when the download finishes.
         */
        fun updateShouldRefresh(value: Boolean) {
            shouldRefresh = value
        }
    }

    // ── Views ──────────────────────────────────────────────────────────────────
    private var toolbar: Toolbar? = null
    private var leftArrow: ImageView? = null
    /**
     * The tag on this icon is always set to "cart", "download" or "book" together with its
     * drawable. handleOptionMenuAction branches on the tag alone, so the two must be changed
     * together.
     */
    var optionMenuItem: ImageView? = null
        private set
    private var backImage: ImageView? = null
    /**
     * startDownloadProgress shows this container with extractProgressBar's numeric value once the
     * first progress value arrives. Until then only downloadProgressBar is visible.
     */
    var progressContainer: RelativeLayout? = null
        private set
    /**
     * Shown while a download's first progress value is awaited, then hidden by the progress
     * subscriber. The receiver also hides it when the download completes.
     */
    var downloadProgressBar: ProgressBar? = null
        private set
    var extractProgressBar: ProgressBar? = null
        private set
    private var cancelText: TextView? = null
    private var appBarLayout: AppBarLayout? = null
    private var swipeUpText: TextView? = null

    /**
     * Each page is one label, in labelGroups key order. Its page listener moves
     * storyGroupViewPager to the same index, so an index means the same label in both pagers.
     */
    var pagesViewPager: ViewPager? = null
        private set
    private var pagesAdapter: MagazinePagerAdapter2? = null
    /**
     * Mirrors pagesViewPager. Its current index is also used to pick the label shown in
     * storyLabel.
     */
    var storyGroupViewPager: ViewPager? = null
        private set
    private var storyGroupAdapter: StoryGroupPagerAdapter? = null
    /**
     * lateinit and assigned in onCreate before loadMagazineData can reach updateMagazineUi, which
     * binds it to a pager.
     */
    private lateinit var circleIndicator: CircleIndicator
    var storyLabel: TextView? = null
        private set

    private var loadingProgressBar: ProgressBar? = null
    private var retryContainer: LinearLayout? = null
    private var errorMessage: TextView? = null
    private var retryButton: AppCompatButton? = null

    private var slidingPanel: SlidingUpPanelLayout? = null

    // ── State ──────────────────────────────────────────────────────────────────
    private var magazineId: String? = ""
    /**
     * An empty slug selects the id-based fetch in loadMagazineData, and a non-empty slug selects
     * the slug-based fetch.
     */
    private var magazineSlug: String = ""
    private var entityTitle: String? = ""
    private var pdfSrcKey: String? = ""
    /**
     * Taken from the intent, with 0 when the extra is absent. As a string, it is the key for
     * AppDownloadTracker lookups and the group id that DownloadCompletedReceiver matches.
     */
    internal var issueId: Int = 0
    /**
     * Holds the issue date in milliseconds as a string. It goes into folder names such as
     * "/main_<id>_<date>/" and is parsed with toLong, so it must be a decimal number wherever
     * those paths are built or the UI is filled.
     */
    private var issueDate: String? = "0"
    private var entityName: String = ""
    /**
     * Maps each label to its stories, in the order the labels first appear. It is assigned only in
     * updateMagazineUi. The page listeners and the "book" action read it, and reading it before
     * that first assignment throws.
     */
    lateinit var labelGroups: LinkedHashMap<String, List<Story>>
    private var magazineResponse: MagazineResponse? = null
    /**
     * Set to true for locally stored issues, or from the access response otherwise. The pager
     * adapters receive it only when they are created, so a later change does not reach adapters
     * that already exist.
     */
    private var collectionAccessGranted = false
    /**
     * Read from downloadTracker during each load and cleared by DownloadCompletedReceiver. While
     * it is true, hasLocalIssueFiles returns false and checkCollectionAccess shows download
     * progress instead of the icon.
     */
    internal var downloadInProgress = false
    /**
     * True when MagBookDao returns a migrated row for this user, magazine and date. It selects the
     * branch in startPdfDownload and is one of the conditions for promptMagazineUpdate.
     */
    private var isBookDownloaded = false

    /**
     * Read once when the activity is constructed, and refreshed in onActivityResult after login or
     * subscribe. saveMagazineResponse and startPdfDownload read the root from preferences directly
     * instead of from this field.
     */
    private var magazinesRoot: String? =
        LocalPreferenceManager.getInstance(GarveFen.instance).storageOption.magazinesRoot

    /**
     * Request code used for the subscribe screen. onActivityResult reloads the data when this
     * code, or the login code 9999, comes back with RESULT_OK.
     */
    private val requestCode = 1002

    // ── ViewModels ─────────────────────────────────────────────────────────────
    private var magazineViewModel: CollectionViewModel2? = null
    private lateinit var mUserAccessViewModel: UserAccessViewModel
    private lateinit var mdownloadLimitViewModel: DownloadViewModel

    // ── Persistence ────────────────────────────────────────────────────────────
    internal lateinit var mMagBookDao: MagBookDao
    /**
     * The first matching DAO row. When it is present, resolvePdfPath builds the PDF path from its
     * mPdfPath instead of from pdfSrcKey, and startPdfDownload updates this row instead of
     * inserting a new one.
     */
    private var magBookEntity: MagazineEntity? = null
    private var preferences: LocalPreferenceManager? = null

    // ── Downloads ──────────────────────────────────────────────────────────────
    private lateinit var mAppDownloadManager: AppDownloadManager
    /**
     * Keyed by the issue id string. It answers isDownloading and getDownloadId for this issue, and
     * receives each new download id.
     */
    private val downloadTracker: AppDownloadTracker? = AppDownloadTracker.newInstance()
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives completion
     * broadcasts while this activity exists.
     */
    private var downloadReceiver: DownloadCompletedReceiver = DownloadCompletedReceiver()

    // ── Dialogs ────────────────────────────────────────────────────────────────
    private var progressDialog: Dialog? = null

    // ──────────────────────────────────────────────────────────────────────────
    // Lifecycle
    // ──────────────────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        // Views are looked up before the extras and loadMagazineData. The load's result comes back
        // later on the main thread, so the listeners attached further down are in place before any
        // data reaches the pagers.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magazine_preview)

        retryContainer = findViewById(R.id.retry_container)
        errorMessage = findViewById(R.id.error_message)
        retryButton = findViewById(R.id.retry_button)

        toolbar = findViewById(R.id.activity_magazine_subscribe_toolbar)
        leftArrow = findViewById(R.id.activity_magazine_preview_left_arrow)
        pagesViewPager = findViewById(R.id.activity_magazine_preview_viewpager)
        storyGroupViewPager = findViewById(R.id.story_group_view_pager)
        storyLabel = findViewById(R.id.activity_magazine_story_label)
        optionMenuItem = findViewById(R.id.activity_magazine_preview_option_menu_item)
        loadingProgressBar = findViewById(R.id.fragment_magazine_preview_progress_bar)
        swipeUpText = findViewById(R.id.activity_magazine_preview_swipe_up_tv)
        backImage = findViewById(R.id.activity_magazine_preview_backimage)
        progressContainer = findViewById(R.id.magazine_progress_container)
        downloadProgressBar = findViewById(R.id.activity_magazine_progressbar_extract_zip)
        extractProgressBar = findViewById(R.id.activity_magazine_preview_progress_bar_extract)
        cancelText = findViewById(R.id.activity_magazine_preview_tv_cancel)
        slidingPanel = findViewById(R.id.activity_magazine_preview_sliding_layout)

        // Clearing the static flag here means the first onResume after creation also calls
        // loadMagazineData.
        shouldRefresh = false
        mUserAccessViewModel = UserAccessViewModel()
        mdownloadLimitViewModel = DownloadViewModel()

        val db = AppDatabase.getDatabase(this)
        // A null database makes this cast throw, so the activity cannot start without a
        // MagBookDao.
        mMagBookDao = db?.magBookDao() as MagBookDao

        // An absent extra becomes an empty slug, so loadMagazineData takes the id-based branch
        // whenever no slug is passed.
        magazineSlug = intent.getStringExtra("EXTRA_MAGAZINE_SLUG") ?: ""
        issueId = intent.getIntExtra("EXTRA_MAGAZINE_ID", 0)
        magazineId = intent.getStringExtra("EXTRA_ENTITY_ID")
        entityTitle = intent.getStringExtra("EXTRA_ENTITY_TITLE")
        pdfSrcKey = intent.getStringExtra("EXTRA_PDF_SRC_KEY")
        // For a logged-in user, loadMagazineData passes this value with !! to the DAO query, so
        // the caller must supply the extra.
        issueDate = intent.getStringExtra("EXTRA_ISSUE_DATE")

        circleIndicator = findViewById(R.id.activity_magazine_preview_indicator)
        mAppDownloadManager = AppDownloadManager(this)
        preferences = LocalPreferenceManager.getInstance(applicationContext) as LocalPreferenceManager

        setSupportActionBar(toolbar)

        loadMagazineData()

        leftArrow?.setOnClickListener { finish() }

        subscribeToPageOpenEvents()
        bindOptionMenuClick()

        // This listener reads labelGroups with no check that updateMagazineUi has run, so page
        // changes are only expected after the first UI fill.
        pagesViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                storyGroupViewPager?.currentItem = position
                // The position maps to a label through the key order of labelGroups, which matches
                // the page order because updateMagazineUi builds both from the same map. For
                // example, keys [A, B, C] and position 1 give "B".
                if (labelGroups.isNotEmpty()) {
                    val category = ArrayList(labelGroups.keys)[position]
                    storyLabel?.text = category
                    val storyList = labelGroups[category]
                    // Overwrites the same preference that updateMagazineUi fills with the first
                    // label's stories, so it always holds the stories of the label on screen.
                    AppUtils.putStringPref(
                        this@MagazinePreviewActivity,
                        "key_label_story_list",
                        Gson().toJson(storyList)
                    )
                    val params = Bundle()
                    // The screen event id has the form "<magazineId>-<issueId>-<label>". For
                    // example, magazine "M1", issue 7 and label "Sports" give "M1-7-Sports".
                    trackEvent(
                        applicationContext,
                        TrackingSource.SCREEN,
                        "[Magazine] ",
                        null,
                        magazineId + "-" + issueId + "-" + category
                    )
                    params.putString("Magazine_Id", magazineId)
                    params.putInt("Issue_Id", issueId)
                    params.putString("Category", category)
                    AnalyticsTracker.getInstance().logFirebaseEvent("Magazine", params)
                }
            }
        })

        // Mirrors the listener above but sends no analytics. ViewPager does not fire
        // onPageSelected when it is set to the item it already shows, so the two listeners do not
        // keep calling each other.
        storyGroupViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                pagesViewPager?.currentItem = position
                if (labelGroups.isNotEmpty()) {
                    val category = ArrayList(labelGroups.keys)[position]
                    storyLabel?.text = category
                }
            }
        })

        // Toggles the action bar between opaque and transparent as the story panel slides.
        slidingPanel?.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                // Above half open the bar turns opaque and below half it turns transparent. An
                // offset of exactly 0.5 leaves the current colour. supportActionBar exists because
                // setSupportActionBar ran above.
                if (slideOffset > 0.5) {
                    supportActionBar!!.setBackgroundDrawable(
                        ColorDrawable(ContextCompat.getColor(this@MagazinePreviewActivity, R.color.aluminum))
                    )
                } else if (slideOffset < 0.5) {
                    supportActionBar!!.setBackgroundDrawable(
                        ColorDrawable(ContextCompat.getColor(this@MagazinePreviewActivity, R.color.transparent))
                    )
                }
            }

            override fun onPanelStateChanged(
                panel: View,
                previousState: SlidingUpPanelLayout.PanelState,
                newState: SlidingUpPanelLayout.PanelState
            ) {}
        })

        // The action string must match what the download code broadcasts. On API 26 and above the
        // flags overload keeps the receiver from being reached by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(
                downloadReceiver,
                IntentFilter("DownloadCompletedReceiver.ACTION_DOWNLOAD_COMPLETD"),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(downloadReceiver, IntentFilter("DownloadCompletedReceiver.ACTION_DOWNLOAD_COMPLETD"))
        }
    }

    /**
     * Unregisters the receiver registered in onCreate and clears the static state, so the next
     * preview starts with shouldRefresh false.
     */
    override fun onDestroy() {
        unregisterReceiver(downloadReceiver)
        shouldRefresh = false
        cachedFolderPath = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(Bundle())
    }

    /**
     * When the issue is on disk only the folder path is refreshed. Otherwise the data is reloaded,
     * which picks up changes made while another screen was in front.
     */
    override fun onResume() {
        super.onResume()
        if (shouldRefresh) {
            cachedFolderPath = buildMagazineFolderPath()
        } else {
            loadMagazineData()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Reached after checkStoragePermission's request. A denial only shows a dialog and never
        // retries the action, so the user has to tap the icon again after granting.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is tested. For example, READ granted and WRITE denied gives a
        // granted first entry and no dialog. An empty result from a cancelled request counts as
        // denied.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            var isPermissionNotGranted = false
            for (permission in permissions) {
                // shouldShowRequestPermissionRationale returns false for a permission the user has
                // permanently refused. Together with a failed check, that selects the dialog that
                // sends the user to settings.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission) &&
                    ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                ) {
                    isPermissionNotGranted = true
                }
            }
            if (isPermissionNotGranted) {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.permissions_required))
                    .setMessage(getString(R.string.err_some_permissions_denied))
                    .setPositiveButton(getString(R.string.settings)) { _, _ ->
                        val intent = Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", packageName, null)
                        )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                    .setNegativeButton(getString(R.string.cancel)) { _, _ -> }
                    .setCancelable(false)
                    .create()
                    .show()
            } else {
                // Both dialogs open this app's details page in system settings when the positive
                // button is tapped, and differ only in wording.
                AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(getString(R.string.error_message_deny_permission))
                    .setNegativeButton(getString(R.string.deny)) { _, _ -> }
                    .setPositiveButton(getString(R.string.allow)) { _, _ ->
                        val intent = Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", packageName, null)
                        )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                    .create()
                    .show()
            }
        }
    }

    /**
     * Other codes, such as 5000 from the PDF viewer, reach this method but change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logdExt("Req code $requestCode, $resultCode ")
        if (resultCode == Activity.RESULT_OK) {
            // 9999 is the login launch code and this.requestCode is the subscribe launch code.
            // Both can change the storage root or the user's access, so both trigger a full
            // reload.
            if (requestCode == 9999 || requestCode == this.requestCode) {
                magazinesRoot =
                    LocalPreferenceManager.getInstance(GarveFen.instance).storageOption.magazinesRoot
                loadMagazineData()
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Observers
    // ──────────────────────────────────────────────────────────────────────────

    private fun subscribeToPageOpenEvents() {
        // Any Counter published on the app-wide bus opens the PDF at its count. The subscription
        // is kept in disposables with the other subscriptions.
        disposables.add(
            GarveFen.instance.getRxEventBus().observe().subscribe { eventType ->
                if (eventType is Counter) {
                    // Counter.count is used as a page number. It goes through openPdfViewer's
                    // permission and file-existence checks like a tap on the icon.
                    logdExt("subscribeForOpenPdf Page Number :" + eventType.count)
                    openPdfViewer(eventType.count)
                }
            }
        )
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Data loading
    // ──────────────────────────────────────────────────────────────────────────

    private fun loadMagazineData() {
        // The spinner stays visible until updateMagazineUi hides it or showErrorState replaces it.
        loadingProgressBar?.visibility = View.VISIBLE

        // Runs on the IO thread and only fills the fields isBookDownloaded, magBookEntity and
        // downloadInProgress. The emitted Boolean is only logged, and the main-thread consumer
        // below makes its decisions from those fields.
        val observable =
            Observable.create<Boolean> { emitter ->
                if (GarveFen.instance.isUserLoggedIn) {
                    val magazineEntities = mMagBookDao.getMigratedMagazines(
                        RequestParams.getUserDetail().userId!!,
                        magazineId!!,
                        issueDate!!
                    )
                    // An empty result clears the flag but leaves any magBookEntity from an earlier
                    // load in place.
                    isBookDownloaded = magazineEntities.isNotEmpty()
                    if (magazineEntities.isNotEmpty()) {
                        magBookEntity = magazineEntities[0]
                    }
                    emitter.onNext(isBookDownloaded)
                } else {
                    isBookDownloaded = false
                    emitter.onNext(false)
                }
                // hasLocalIssueFiles and checkCollectionAccess read this value, so a running
                // download for this issue hides local files and shows progress.
                downloadInProgress = downloadTracker?.isDownloading(issueId.toString())!!
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        // Any error from the DAO stage, or an exception thrown while the consumer runs, ends in
        // onAPIFailure and the retry screen.
        disposables.add(
            observable.subscribe(
                {
                    logdExt(it.toString())
                    // With local files present, the issue is shown entirely from the cache: access
                    // is treated as granted and no network call is made.
                    if (hasLocalIssueFiles()) {
                        updateShouldRefresh(true)
                        collectionAccessGranted = true
                        // The cache must hold pdfSrcKey, because the next lines read it with !!.
                        magazineResponse = readCachedMagazine()
                        val collectionResponse = magazineResponse?.mCollectionResponse
                        logdExt("fetching data from local storage")
                        // This key is what resolvePdfPath and startPdfDownload later use for the
                        // PDF's name and download URL.
                        pdfSrcKey = magazineResponse?.mCollectionResponse?.collectionMetadata?.pdfSrcKey?.pdfFileUrl!!
                        val magazines = collectionResponse?.collectionMetadata?.entities?.collectionEntities?.magazine
                        val items = collectionResponse?.items
                        if (!items.isNullOrEmpty() && !magazines.isNullOrEmpty()) {
                            val name = magazines[0].name
                            if (name != null) {
                                updateMagazineUi(
                                    items,
                                    name,
                                    issueDate!!.toLong()
                                )
                            }
                        }
                        // The book icon is set here without an access check, because local files
                        // exist only after an earlier download.
                        optionMenuItem?.setImageDrawable(
                            ContextCompat.getDrawable(this, R.drawable.ic_pdf_book_white)
                        )
                        optionMenuItem?.tag = "book"
                    } else {
                        // Without local files the issue has to come from the server, so no network
                        // means the error state.
                        if (isNetworkAvailable(this)) {
                            // The id branch keeps the intent's issueDate. The slug branch replaces
                            // it with the date from the response.
                            if (magazineSlug.isEmpty()) {
                                updateShouldRefresh(false)

                                // These day bounds are computed but not used.
                                val calendarFrom = Calendar.getInstance()
                                calendarFrom.clear()
                                calendarFrom.timeInMillis = issueDate!!.toLong()
                                calendarFrom[Calendar.HOUR] = 0
                                calendarFrom[Calendar.MINUTE] = 0
                                calendarFrom[Calendar.SECOND] = 0

                                val calendarTo = Calendar.getInstance()
                                calendarTo.clear()
                                calendarTo.timeInMillis = issueDate!!.toLong()
                                calendarTo[Calendar.HOUR] = 23
                                calendarTo[Calendar.MINUTE] = 59
                                calendarTo[Calendar.SECOND] = 59

                                // ViewModelProviders returns the same CollectionViewModel2 for
                                // this activity on later reloads, so the factory's magazineId only
                                // takes effect on the first call.
                                magazineViewModel = ViewModelProviders.of(
                                    this,
                                    CollectionViewModel2.CollectionViewModelFactory(magazineId!!)
                                ).get(CollectionViewModel2::class.java)

                                // The response must carry a collection id, because
                                // checkCollectionAccess is called with it after !!.
                                magazineViewModel!!.getMagazine(this@MagazinePreviewActivity, magazineId!!)!!.observe(
                                    this,
                                    Observer { response ->
                                        magazineResponse = response
                                        // The UI is built inside checkCollectionAccess's
                                        // doFinally, so it appears whether or not the access call
                                        // succeeds.
                                        checkCollectionAccess(
                                            RequestParams.getUserDetail().mobileNumber,
                                            magazineResponse?.mCollectionResponse?.id?.toString()!!
                                        )
                                    }
                                )
                            } else {
                                // Same view model as the id branch, but the fetch is keyed by the
                                // slug.
                                magazineViewModel = ViewModelProviders.of(
                                    this,
                                    CollectionViewModel2.CollectionViewModelFactory(magazineId!!)
                                ).get(CollectionViewModel2::class.java)

                                magazineViewModel!!.getMagazine(this@MagazinePreviewActivity, magazineSlug)!!.observe(
                                    this@MagazinePreviewActivity,
                                    Observer { response ->
                                        magazineResponse = response
                                        // pdfSrcKey here may be null, in which case resolvePdfPath
                                        // returns an empty path and hasPdfFile is false.
                                        pdfSrcKey = magazineResponse?.mCollectionResponse
                                            ?.collectionMetadata?.pdfSrcKey?.pdfFileUrl
                                        val collectionDate =
                                            response.mCollectionResponse?.collectionDate
                                        // Replaces issueDate with the collection date converted by
                                        // getGmtTimeMillis. Folder names, the local-files test and
                                        // the DAO entity written later all use this converted
                                        // value.
                                        issueDate = getGmtTimeMillis(
                                            this@MagazinePreviewActivity,
                                            collectionDate!!.toLong()
                                        ).toString()
                                        // Checked again with the new issueDate, because a
                                        // slug-opened issue may already be stored locally under
                                        // that date.
                                        if (hasLocalIssueFiles()) {
                                            optionMenuItem?.setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    this,
                                                    R.drawable.ic_pdf_book_white
                                                )
                                            )
                                            optionMenuItem?.tag = "book"
                                        }
                                        checkCollectionAccess(
                                            RequestParams.getUserDetail().mobileNumber,
                                            magazineResponse?.mCollectionResponse?.id?.toString()!!
                                        )
                                    }
                                )
                            }
                        } else {
                            // The retry button on this screen calls loadMagazineData again.
                            showErrorState(getString(R.string.no_internet))
                        }
                    }
                },
                { this.onAPIFailure() }
            )
        )
    }

    /**
     * Called after a completed download with type "issue". Both result handlers are empty, so the
     * outcome does not change the screen.
     */
    private fun fetchDownloadLimit(collectionId: String, collectionName: String) {
        mdownloadLimitViewModel.requestDownloadLimit(
            RequestParams.getUserDetail().userId!!,
            collectionId,
            collectionName,
            "issue"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { },
                { }
            )
    }

    // ──────────────────────────────────────────────────────────────────────────
    // UI helpers
    // ──────────────────────────────────────────────────────────────────────────

    private fun showErrorState(message: CharSequence) {
        // Hiding the sliding panel removes the stories from view while the message is up.
        loadingProgressBar?.visibility = View.GONE
        slidingPanel?.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        errorMessage?.text = message
        // Each call replaces the click listener. Retry hides the message and reloads from the
        // start, including the local-files check.
        retryButton?.setOnClickListener {
            UiDispatcher.schedule({
                retryContainer?.visibility = View.GONE
                loadMagazineData()
            })
        }
    }

    /**
     * Skipped while finishing, so no views are changed during teardown.
     */
    override fun onAPIFailure() {
        if (isFinishing) return
        showErrorState(getString(R.string.oops))
    }

    /**
     * Only a collection with at least one item shows the panel, the pulsing swipe hint and the
     * tutorial. An empty or missing item list is treated as a failure.
     */
    override fun onAPISuccess() {
        if (isFinishing) return
        val items = magazineResponse?.mCollectionResponse?.items
        if (items != null && items.isNotEmpty()) {
            retryContainer?.visibility = View.GONE
            slidingPanel?.visibility = View.VISIBLE
            val pulse = AnimationUtils.loadAnimation(this, R.anim.zoom_in_repeat)
            swipeUpText?.startAnimation(pulse)
            showTapTargetTutorial()
        } else {
            onAPIFailure()
        }
    }

    /**
     * Dismissing the progress dialog first keeps the error from being hidden behind it.
     */
    private fun showErrorDialog(message: String) {
        progressDialog?.dismiss()
        val dialog = AlertDialog.Builder(this)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok)) { _, _ -> }
            .create()
        dialog.show()
    }

    /**
     * Shown at most once per install. The flag is saved before the finishing check, so a finishing
     * activity also uses up the single showing.
     */
    private fun showRateUsDialog() {
        val rateUsConfig = AppUtils.getStringPref(this, "REMOTE_CONFIG_SHOW_RATEUS_DIALOG")
        // The remote switch must be exactly "Y". An empty or any other value skips the dialog.
        if (!rateUsConfig.isNullOrEmpty() && rateUsConfig == "Y") {
            val isUserAlreadyRatedUs = AppUtils.getStringPref(this, "IS_USER_ALREADY_RATEUS")
            val isRateusDisplayed = AppUtils.getStringPref(this, "IS_RATEUS_DISPLAYED")
            try {
                // Both flags must differ from "Y". For example, a user who already rated ("Y") is
                // never asked again, even if the dialog was never displayed.
                if ((isUserAlreadyRatedUs.isNullOrEmpty() || isUserAlreadyRatedUs != "Y") &&
                    (isRateusDisplayed.isNullOrEmpty() || isRateusDisplayed != "Y")
                ) {
                    AppUtils.putStringPref(this, "IS_RATEUS_DISPLAYED", "Y")
                    if (!isFinishing) {
                        val fragment = RateUsDialog()
                        fragment.ratingListener = this
                        fragment.show(supportFragmentManager, "RateUs")
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The dialog cannot be dismissed by the user. It closes only through progressDialog.dismiss,
     * which is called by showErrorDialog, the next showProgressDialog, or the download chain.
     */
    private fun showProgressDialog(message: String) {
        progressDialog?.dismiss()
        progressDialog = ProgressDialog.show(this, message, "")
        progressDialog?.setCancelable(false)
    }

    /**
     * The flag defaults to true, so the two-step tutorial runs on the first successful load. It
     * points first at the option icon, then at the back image.
     */
    private fun showTapTargetTutorial() {
        try {
            if (!isFinishing && AppUtils.getBooleanPref(
                    this,
                    "IS_MAGAZINE_PREVIEW_SCREEN_FIRST_TIME",
                    true
                )
            ) {
                TapTargetSequence(this)
                    .targets(
                        TapTarget
                            .forView(
                                optionMenuItem,
                                resources.getString(R.string.buy),
                                resources.getString(R.string.spot_light_subscribe_description)
                            )
                            .outerCircleColor(R.color.colorPrimary)
                            .targetCircleColor(R.color.white)
                            .transparentTarget(true)
                            .cancelable(true),
                        TapTarget
                            .forView(
                                backImage,
                                resources.getString(R.string.swipeup_placeholder),
                                resources.getString(R.string.spot_light_swipe_up_description)
                            )
                            .outerCircleColor(R.color.colorPrimary)
                            .targetCircleColor(R.color.white)
                            .transparentTarget(true)
                            .cancelable(true)
                    )
                    .listener(
                        object : TapTargetSequence.Listener {
                            // The flag is cleared on cancel and on finish. If the activity closes
                            // mid-sequence, both handlers return early and the tutorial shows
                            // again next time.
                            override fun onSequenceCanceled(lastTarget: TapTarget) {
                                if (isFinishing) return
                                AppUtils.putBooleanPref(
                                    this@MagazinePreviewActivity,
                                    "IS_MAGAZINE_PREVIEW_SCREEN_FIRST_TIME",
                                    false
                                )
                            }

                            override fun onSequenceFinish() {
                                if (isFinishing) return
                                AppUtils.putBooleanPref(
                                    this@MagazinePreviewActivity,
                                    "IS_MAGAZINE_PREVIEW_SCREEN_FIRST_TIME",
                                    false
                                )
                            }

                            override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {}
                        }
                    )
                    .start()
            }
        } catch (e: Exception) {
            logeExt("Error :" + e.localizedMessage)
        }
    }

    /**
     * Groups the stories in two passes and returns a map from label to stories, in
     * first-appearance order.
     */
    private fun groupStoriesByLabel(
        items: List<CollectionItem>,
        collectionName: String
    ): LinkedHashMap<String, List<Story>> {
        // The first pass collects each item's first label in order of first appearance. A
        // LinkedHashSet drops repeats. For example, labels [A], [B], [A, C], [] give A, B.
        val labels = LinkedHashSet<String>()
        for (item in items) {
            val associatedMetadata = item.associatedMetadata
            // Items with a null or empty label list are skipped here and again in the second pass.
            if (!associatedMetadata?.associatedMetadataMagazineLabels.isNullOrEmpty()) {
                labels.add(associatedMetadata?.associatedMetadataMagazineLabels!![0])
            }
        }
        val groups = LinkedHashMap<String, List<Story>>()
        // Items without a story are skipped, and a label left with no stories is dropped. Any
        // exception, such as an items list that is not an ArrayList, ends grouping. The groups
        // finished so far are returned, and the label being filled at that moment is dropped.
        try {
            // For each label the whole item list is scanned again. With the labels above, A gets
            // items 1 and 3 and B gets item 2.
            for (label in labels) {
                val stories = ArrayList<Story>()
                // The cast requires the caller's list to be an ArrayList. Any other List type
                // throws on the first label.
                val collectionItemIterator = (items as ArrayList<CollectionItem>).iterator()
                while (collectionItemIterator.hasNext()) {
                    val item = collectionItemIterator.next()
                    val associatedMetadata = item.associatedMetadata
                    if (!associatedMetadata?.associatedMetadataMagazineLabels.isNullOrEmpty()) {
                        if (label == associatedMetadata?.associatedMetadataMagazineLabels!![0]) {
                            // Sets the page-number list on the item's metadata in place, so items
                            // held by magazineResponse change too.
                            if (associatedMetadata.associatedMetadataMagazineStoryPageNumber == null) {
                                // A missing page list becomes [1], so the story opens at page 1.
                                // An empty list leaves the story's existing page number unchanged.
                                associatedMetadata.associatedMetadataMagazineStoryPageNumber = listOf(1)
                            }
                            if (associatedMetadata.associatedMetadataMagazineStoryPageNumber?.isNotEmpty()!!) {
                                item.story?.mMagazinePageNumber =
                                    associatedMetadata.associatedMetadataMagazineStoryPageNumber?.get(0)
                            }
                            item.story?.let { stories.add(it) }
                        }
                    }
                }
                if (stories.isNotEmpty()) groups[label] = stories
            }
        } catch (e: Exception) {
        }
        return groups
    }

    /**
     * Rebuilds the groups, then creates the two pager adapters on the first call or updates them
     * on later calls.
     */
    private fun updateMagazineUi(items: List<CollectionItem>, collectionName: String, issueDate: Long) {
        this.slidingPanel?.visibility = View.VISIBLE
        this.labelGroups = groupStoriesByLabel(items, collectionName)
        entityName = collectionName

        // One page per label, using its first story. entry.value[0] cannot fail, because the
        // grouping only keeps labels that have stories.
        val storyList = ArrayList<Story>()
        for (entry in labelGroups.entries) {
            storyList.add(entry.value[0])
        }
        // Seeds the stored story list with the first label, matching page 0 before any page
        // listener has fired.
        if (labelGroups.isNotEmpty()) {
            val firstCategory = ArrayList(labelGroups.keys)[0]
            val json = Gson().toJson(labelGroups[firstCategory])
            AppUtils.putStringPref(this, "key_label_story_list", json)
        }

        // On later calls the adapter is updated instead of replaced, so the pager keeps its
        // position. The access flag given at creation is kept.
        if (pagesAdapter == null) {
            // Recomputes the static path when the issue is on disk, before the adapter is built
            // with shouldRefresh.
            if (shouldRefresh) {
                cachedFolderPath = buildMagazineFolderPath()
            }
            pagesAdapter = MagazinePagerAdapter2(
                shouldRefresh, storyList, supportFragmentManager, collectionName,
                issueDate, issueId, magazineId, collectionAccessGranted
            )
            pagesViewPager?.adapter = pagesAdapter
            // Bound here and bound again below to storyGroupViewPager, so after the first fill the
            // indicator follows the story pager.
            circleIndicator.setViewPager(pagesViewPager)
            pagesViewPager?.currentItem = 0
        } else {
            // Passes the current refresh flag, so downloaded pages can switch to local files
            // without a new adapter.
            pagesAdapter?.updateStories(shouldRefresh, storyList)
        }

        // Follows the same create-or-update rule as the pages adapter, and receives the full label
        // map instead of the first stories.
        if (storyGroupAdapter == null) {
            if (shouldRefresh) {
                cachedFolderPath = buildMagazineFolderPath()
            }
            storyGroupAdapter = StoryGroupPagerAdapter(
                shouldRefresh, labelGroups, supportFragmentManager, issueId, magazineId, collectionAccessGranted
            )
            storyGroupViewPager?.adapter = storyGroupAdapter
            circleIndicator.setViewPager(storyGroupViewPager)
            storyGroupViewPager?.currentItem = 0
        } else {
            storyGroupAdapter?.updateStoryGroups(shouldRefresh, labelGroups)
        }

        // The label comes from the story pager's current index, which is 0 right after creation
        // and kept on later updates.
        if (labelGroups.isNotEmpty()) {
            val categories = ArrayList(labelGroups.keys)
            // After a refresh with the same labels the title matches the page already on screen.
            storyLabel?.text = categories[storyGroupViewPager?.currentItem!!]
        }
        loadingProgressBar?.visibility = View.GONE
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Permissions
    // ──────────────────────────────────────────────────────────────────────────

    private fun checkStoragePermission(): Boolean {
        // Only READ_EXTERNAL_STORAGE is checked, but READ and WRITE are requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            if (permission == PackageManager.PERMISSION_GRANTED) return true
            // Returns false right after the request, so the caller stops. The result arrives in
            // onRequestPermissionsResult, which does not resume the action.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1
            )
            return false
        }
        // Below API 23 storage permissions are granted at install, so nothing is asked.
        return true
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Download
    // ──────────────────────────────────────────────────────────────────────────

    private fun isDownloadDisabled(): Boolean = false

    /**
     * Needs a tracker entry for this issue. An id of -1 means none is recorded and nothing is
     * shown.
     */
    private fun startDownloadProgress() {
        if (isFinishing) return
        if (isDownloadDisabled()) {
            this.optionMenuItem?.visibility = View.GONE
            this.downloadProgressBar?.visibility = View.VISIBLE
        } else {
            // downloadTracker is required here, because the !! throws if it is null.
            val downloadId = downloadTracker?.getDownloadId(issueId.toString())!!
            logdExt("Start progress with :$downloadId")
            // The icon is hidden for the whole download, and DownloadCompletedReceiver shows it
            // again.
            if (-1L != downloadId) {
                this.optionMenuItem?.visibility = View.GONE
                this.downloadProgressBar?.visibility = View.VISIBLE
                // Cancels by the tracked id. This does not reset the views, which keep showing
                // progress.
                cancelText?.setOnClickListener {
                    disposables.add(
                        mAppDownloadManager.cancelDownload(downloadId)
                            .subscribe { }
                    )
                }
                // The first progress value swaps the indeterminate bar for the progress container,
                // and later values only update extractProgressBar.
                disposables.add(
                    mAppDownloadManager.getProgressObservable(downloadId).subscribe { progress ->
                        downloadProgressBar?.visibility = View.GONE
                        progressContainer?.visibility = View.VISIBLE
                        extractProgressBar?.progress = progress
                    }
                )
            }
        }
    }

    /**
     * Taps are passed to UiDispatcher.schedule instead of being handled inside the click callback.
     */
    private fun bindOptionMenuClick() {
        optionMenuItem?.setOnClickListener {
            UiDispatcher.schedule({ handleOptionMenuAction() })
        }
    }

    /**
     * The tag decides the action: "cart" opens subscribe or login, "download" starts the download,
     * and "book" opens the PDF. Any other tag does nothing.
     */
    private fun handleOptionMenuAction() {
        if (optionMenuItem?.tag == "cart") {
            logeExt("cart icon")
        } else if (optionMenuItem?.tag == "download") {
            logeExt("cloud icon")
        } else if (optionMenuItem?.tag == "book") {
            logeExt("book icon")
        }
        // An icon without a drawable, or whose drawable has no constant state, ignores taps even
        // when its tag is set.
        if (optionMenuItem != null &&
            optionMenuItem?.drawable != null &&
            optionMenuItem?.drawable?.constantState != null
        ) {
            if (optionMenuItem?.tag == "cart") {
                // Not logged in leads to login with code 9999, and a successful login reloads the
                // data in onActivityResult.
                if (GarveFen.instance.isUserLoggedIn) {
                    val intent = Intent(applicationContext, MagazineSubscribeActivity::class.java)
                    intent.putExtra("sid", issueId.toString())
                    intent.putExtra("utm_source", "direct_app")
                    intent.putExtra("utm_medium", "app_magazine_page")
                    intent.putExtra("utm_campaign", "app_magazine_page")
                    // On RESULT_OK the subscribe screen triggers a reload in onActivityResult,
                    // which can turn the cart into the download icon.
                    startActivityForResult(intent, requestCode)
                    val params = Bundle()
                    params.putString("action", "TapCart")
                    trackEvent(
                        applicationContext,
                        TrackingSource.EVENT,
                        "[Magazine] ",
                        params,
                        magazineId + "-" + issueId
                    )
                    params.putString("Magazine_Id", magazineId)
                    params.putInt("Issue_Id", issueId)
                    AnalyticsTracker.getInstance().logFirebaseEvent("TapCart", params)
                } else {
                    AppUtils.putStringPref(this, "previousScreenName", "buyButton_MagazinePreview")
                    // Stores the origin screen before launching login.
                    LoginActivity.LAUNCHER.launch(this, 9999)
                }
            } else if (optionMenuItem?.tag == "download") {
                // A missing permission stops here, and the user has to tap again after granting
                // it.
                if (checkStoragePermission()) downloadMagazine()
            } else if (optionMenuItem?.tag == "book") {
                // With no labels a toast is shown instead of opening the PDF.
                if (labelGroups.isNotEmpty()) {
                    val selectedCategory = storyLabel?.text
                    // Both pagers on their first page open the PDF at page 0 instead of at the
                    // first story's page.
                    if (storyGroupViewPager != null &&
                        storyGroupViewPager?.currentItem == 0 &&
                        pagesViewPager != null &&
                        pagesViewPager?.currentItem == 0
                    ) {
                        openPdfViewer(0)
                        return
                    }
                    // Otherwise the PDF opens at the first story of the label shown in storyLabel.
                    // For example, label "B" whose first story has page 14 opens page 14.
                    openPdfViewer(labelGroups[selectedCategory]!![0].mMagazinePageNumber!!)
                } else {
                    showShortToast(this, "Error: Stories can not be empty.")
                }
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Access
    // ──────────────────────────────────────────────────────────────────────────

    private fun checkCollectionAccess(mobileNumber: String?, collectionId: String) {
        // The access call runs on the computation scheduler and its result is handled on the main
        // thread.
        disposables.add(
            mUserAccessViewModel.getCollectionAccess(mobileNumber, collectionId, baseContext)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { optionMenuItem?.visibility = View.GONE }
                .doFinally {
                    // doFinally runs after either the success or the error handler, so the UI is
                    // built whenever items and a magazine exist. After an error this comes after
                    // onAPIFailure has shown the retry screen.
                    val items = magazineResponse?.mCollectionResponse?.items
                    val magazines =
                        magazineResponse?.mCollectionResponse?.collectionMetadata?.entities?.collectionEntities?.magazine
                    if (!items.isNullOrEmpty() && !magazines.isNullOrEmpty()) {
                        updateMagazineUi(
                            items,
                            magazines[0].name!!,
                            issueDate!!.toLong()
                        )
                    }
                    // The update prompt is checked after every access result, once the icon tag
                    // has been set.
                    promptMagazineUpdate()
                }
                .subscribe(
                    { data: UserAccessModel ->
                        collectionAccessGranted = data.getGranted()!!
                        // A running download wins over access: progress is shown instead of any
                        // icon.
                        logdExt("isCollectionAccessGranted from getCollectionAccess info === $collectionAccessGranted")
                        if (downloadInProgress) {
                            startDownloadProgress()
                        } else if (collectionAccessGranted) {
                            optionMenuItem?.visibility = View.VISIBLE
                            progressContainer?.visibility = View.GONE
                            downloadProgressBar?.visibility = View.GONE
                            // The book icon needs both the PDF file and the issue folder or cache
                            // file. Having only one of them shows the download icon.
                            if (hasPdfFile() && hasLocalIssueFiles()) {
                                optionMenuItem?.setImageDrawable(
                                    ContextCompat.getDrawable(this, R.drawable.ic_pdf_book_white)
                                )
                                optionMenuItem?.tag = "book"
                            } else {
                                optionMenuItem?.setImageDrawable(
                                    ContextCompat.getDrawable(this, R.drawable.ic_cloud_download)
                                )
                                optionMenuItem?.tag = "download"
                            }
                        } else {
                            // No access shows the cart, which leads to the subscribe screen.
                            optionMenuItem?.setImageDrawable(
                                ContextCompat.getDrawable(this, R.drawable.ic_cart_white)
                            )
                            optionMenuItem?.tag = "cart"
                        }
                    },
                    { error ->
                        logdExt("error from getCollectionAccess info === " + error.message)
                        // An access error shows the "oops" retry screen. doOnError has already
                        // hidden the option icon.
                        onAPIFailure()
                    }
                )
        )
    }

    /**
     * Offers an update when a stored row exists and the PDF path resolves to a file, but the issue
     * folder and cache file are missing. The update button clicks the icon, so it runs whatever
     * the current tag's action is.
     */
    private fun promptMagazineUpdate() {
        if (hasPdfFile() && !hasLocalIssueFiles() && isBookDownloaded) {
            AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.update_magazine_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.update)) { _, _ ->
                    optionMenuItem?.performClick()
                }
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show()
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // PDF path resolution
    // ──────────────────────────────────────────────────────────────────────────

    private fun computePdfPassword(): String {
        // Any exception, including a missing or non-numeric cutoff preference, is logged and
        // returns an empty password.
        try {
            val mobileMagazineMigratedTimemillis = AppUtils.getStringPref(
                this,
                "REMOTE_CONFIG_MAGAZINE_MIGRATED_TIME_MILLIS"
            ).toLong()
            // The date-based password applies only when a positive cutoff is configured and the
            // collection was created before it. All other issues use the upload timestamp followed
            // by the token from AesCipher.
            return if (magazineResponse?.mCollectionResponse?.createdAt!! < mobileMagazineMigratedTimemillis &&
                mobileMagazineMigratedTimemillis > 0
            ) {
                val calendar = Calendar.getInstance()
                calendar.clear()
                val collectionMetadata = magazineResponse?.mCollectionResponse?.collectionMetadata
                calendar.timeInMillis = magazineResponse?.mCollectionResponse?.collectionDate!!.toLong()
                // A fixed GMT+05:30 zone makes the date independent of the device zone. For
                // example, 1614882600000 ms formats as "05-03-2021" and becomes "20210305".
                val sdf = SimpleDateFormat("dd-MM-yyyy")
                sdf.timeZone = TimeZone.getTimeZone("GMT+05:30")
                val date = sdf.format(calendar.time)
                // Issue date parts in reverse order (yyyyMMdd) followed by the issue id.
                date.split("-").dropLastWhile { part -> part.isEmpty() }
                    .asReversed()
                    .joinToString("") + "vik@" + collectionMetadata!!.issueId
            } else {
                // A null upload timestamp is not caught by the try, because string concatenation
                // with a null gives a value instead of throwing.
                val timestamp = magazineResponse?.mCollectionResponse
                    ?.collectionMetadata
                    ?.pdfUploadTimeStamp + AesCipher().decryptToken()
                timestamp
            }
        } catch (e: Exception) {
            logeExt(e.localizedMessage)
            return ""
        }
    }

    /**
     * Relative path of the serialized cache file. For example, id "M1" and date "1614882600000"
     * give "/main_M1_1614882600000/M1_1614882600000". It is also stored as the entity's JSON path.
     */
    private fun buildIssueFolderName(): String = "${buildMagazineFolderPath()}${magazineId}_${issueDate}"

    /**
     * Starts and ends with "/", and is appended straight to magazinesRoot. With the values above
     * it gives "/main_M1_1614882600000/".
     */
    private fun buildMagazineFolderPath(): String = "/main_${magazineId}_${issueDate}/"

    /**
     * The collection's upload timestamp followed by a fixed suffix. It is recorded with the zip
     * download in downloadTracker.
     */
    private fun buildPdfUploadKey(): String =
        "${magazineResponse?.mCollectionResponse?.collectionMetadata?.pdfUploadTimeStamp}ZIP_PASSWORD_PLACEHOLDER"

    /**
     * Paths are tried in order: the stored row first, then pdfSrcKey. An empty string means no
     * path, and openPdfViewer and hasPdfFile both treat that as a missing file.
     */
    private fun resolvePdfPath(): String {
        return try {
            // The stored row's relative folder is placed under the app files path, with a fixed
            // "/pdf/.temp/all.pdf" suffix.
            if (magBookEntity != null) {
                val relativePath = magBookEntity?.mPdfPath
                "${preferences?.storageOption?.appFilesPath}$relativePath/pdf/.temp/all.pdf"
            } else if (pdfSrcKey != null) {
                val fileName = File(URL(pdfSrcKey!!).path).absolutePath
                magazinesRoot + buildMagazineFolderPath() + fileName
            } else {
                ""
            }
        } catch (e: Exception) {
            logeExt("Error pdf Path :" + e.localizedMessage)
            ""
        }
    }

    /**
     * Either the issue folder or its collection.json counts as present, so an existing empty
     * folder is enough.
     */
    private fun hasLocalIssueFiles(): Boolean {
        val folder = magazinesRoot + buildMagazineFolderPath()
        val cacheFile = magazinesRoot + buildMagazineFolderPath() + "/collection.json"
        // Always false while a download for this issue is running, so partial files are not shown
        // as a finished issue.
        return (File(folder).exists() || File(cacheFile).exists()) && !downloadInProgress
    }

    /**
     * A PDF counts as present only when resolvePdfPath returns a path and that file exists.
     */
    private fun hasPdfFile(): Boolean {
        val pdfPath = resolvePdfPath()
        if (pdfPath.isEmpty()) return false
        return File(pdfPath).exists()
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Cache
    // ──────────────────────────────────────────────────────────────────────────

    private fun saveMagazineResponse(response: MagazineResponse) {
        // Uses the storage root from preferences, which can differ from the magazinesRoot field if
        // the root changed after the last refresh.
        val cacheFile = preferences?.storageOption?.magazinesRoot + buildIssueFolderName()
        saveMagazineCache(cacheFile, response)
    }

    /**
     * Returns null when neither file can be read because of an IO error. Other exceptions, such as
     * a bad cast from readObject, are not caught and reach the caller.
     */
    private fun readCachedMagazine(): MagazineResponse? {
        var response: MagazineResponse? = null
        val legacyFile = File(magazinesRoot + buildIssueFolderName())
        val jsonFile = File(magazinesRoot + buildMagazineFolderPath() + "/collection.json")
        try {
            // The serialized file written by saveMagazineCache is read first. collection.json is
            // the fallback.
            if (legacyFile.exists()) {
                val inputStream = FileInputStream(legacyFile.absoluteFile)
                val objectInputStream = ObjectInputStream(inputStream)
                val serializedJson = objectInputStream.readObject() as MagazineSerializable
                objectInputStream.close()
                response = Gson().fromJson(
                    serializedJson.mCollectionResponse,
                    MagazineResponse::class.java
                )
            } else {
                // The reader is closed by use, even when Gson throws.
                val collectionResponse = BufferedReader(FileReader(jsonFile.absoluteFile)).use { jsonReader ->
                    Gson().fromJson(jsonReader, CollectionResponse::class.java)
                }
                // Only mCollectionResponse is set on this instance, so its other fields, such as
                // mMagazineImages, come from whatever an empty Parcel yields.
                val cachedResponse = MagazineResponse.CREATOR.createFromParcel(Parcel.obtain())
                cachedResponse.mCollectionResponse = collectionResponse
                response = cachedResponse
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return response
    }

    /**
     * Writes the response's JSON wrapped in MagazineSerializable with Java serialization, which is
     * the format readCachedMagazine's first branch reads. Returns false on IO errors, and
     * saveMagazineResponse ignores the result.
     */
    private fun saveMagazineCache(location: String, response: MagazineResponse?): Boolean {
        return try {
            // Images are cleared on the object returned by duplicate(), so the saved copy leaves
            // out the image list.
            val responseClone = response?.duplicate()
            responseClone?.mMagazineImages?.clear()
            val folderPath = File(location).parent
            val folder = File(folderPath!!)
            // mkdirs creates the missing parent folders. A location with no parent makes the !!
            // above throw, and that error is not an IOException.
            if (!folder.exists()) folder.mkdirs()
            val fileOutputStream = FileOutputStream(location)
            val objectOutputStream = ObjectOutputStream(fileOutputStream)
            val json = Gson().toJson(responseClone)
            // Gson serializes the JSON first, so the file holds one serialized object wrapping a
            // JSON string.
            objectOutputStream.writeObject(MagazineSerializable(json))
            objectOutputStream.close()
            true
        } catch (e: IOException) {
            false
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // PDF operations
    // ──────────────────────────────────────────────────────────────────────────

    private fun openPdfViewer(pageNumber: Int) {
        // Without storage permission this returns after the request and opens nothing.
        if (!checkStoragePermission()) return
        val pdfFilePath = resolvePdfPath()
        val output = File(pdfFilePath)
        // A resolved path with no file shows a toast. The PDF is not downloaded again here.
        if (!output.exists()) {
            showShortToast(this, "Unable to open pdf file, Please delete and download it again.")
            return
        }
        val i = Intent(this, DocumentActivity::class.java)
        i.action = Intent.ACTION_VIEW
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        i.data = Uri.fromFile(File(pdfFilePath))
        // computePdfPassword returns "" on failure, and the viewer then receives an empty
        // password.
        i.putExtra("password", computePdfPassword())
        i.putExtra("linkhighlight", true)
        i.putExtra("idleenabled", false)
        i.putExtra("magazine_name", "" + magazineResponse?.mCollectionResponse?.name)
        i.putExtra("horizontalscrolling", true)
        i.putExtra("docname", "PDF document name")
        i.putExtra("from", "Webviewpager")
        i.putExtra("PageNum", pageNumber.toString())
        i.putExtra("PageNum", pageNumber)
        i.putExtra("deviceId", getAndroidId(this))
        i.putExtra("magazineId", magazineId)
        i.putExtra("IssueId", issueId.toString())
        i.putExtra("userId", RequestParams.getUserDetail().userId)
        i.putExtra("userType", RequestParams.getUserDetail().userType)
        if (RequestParams.getUserDetail().referralCode != null) {
            i.putExtra("referral_code", RequestParams.getUserDetail().referralCode)
        }
        // The stored value is JSON with "ping" and "base_url" keys. For example,
        // {"ping":"Y","base_url":"…"} passes the base URL on, while "N" or an empty URL leaves it
        // out.
        val mobilePingBaseUrl = AppUtils.getStringPref(this, "vikatan_ping_base_url")
        var ping = ""
        var baseUrl = ""
        val jsonObject: JsonObject? = if (!mobilePingBaseUrl.isNullOrEmpty()) {
            Gson().fromJson(mobilePingBaseUrl, object : TypeToken<JsonObject>() {}.type)
        } else {
            null
        }
        if (jsonObject != null) {
            ping = jsonObject.get("ping")!!.asString
            baseUrl = jsonObject.get("base_url")!!.asString
        }
        // Both values start empty, so a missing preference leaves this extra out.
        if (ping == "Y" && baseUrl.isNotEmpty()) {
            i.putExtra("vikatan_ping_base_url", baseUrl)
        }
        val publicIP = AppUtils.getStringPref(this, "pulbic_ip_address")
        val rfmScoreReading = AppUtils.getStringPref(this, "user_rfm_score")
        i.putExtra("CollectionID", magazineResponse?.mCollectionResponse?.id.toString())
        i.putExtra("ip", publicIP)
        i.putExtra("SessionID", AppUtils.getStringPref(this, "app_session_id"))
        i.putExtra("rfm", rfmScoreReading)
        i.putExtra("issueDate", AppUtils().formatDateMillis(magazineResponse?.mCollectionResponse?.collectionDate!!))
        i.putExtra("entityname", entityName)
        // Started with result code 5000, which onActivityResult does not act on.
        startActivityForResult(i, 5000)
    }

    /**
     * Called only after the server allows the download. Without a loaded response, analytics are
     * still sent but no download starts.
     */
    private fun trackDownloadStart() {
        val params = Bundle()
        params.putString("action", "StartedDownload")
        trackEvent(
            applicationContext,
            TrackingSource.EVENT,
            "[Magazine] ",
            params,
            magazineId + "-" + issueId
        )
        params.putString("Magazine_Id", magazineId)
        params.putInt("Issue_Id", issueId)
        AnalyticsTracker.getInstance().logFirebaseEvent("StartedDownload", params)
        // On success the progress dialog from requestDownloadLimit stays open until
        // startPdfDownload's doOnTerminate closes it.
        if (magazineResponse != null) {
            startPdfDownload(magazineResponse!!)
        }
    }

    /**
     * Asks the server whether this user may download the issue. The progress dialog appears on
     * subscribe and closes on error or in the next step.
     */
    private fun requestDownloadLimit(id: String, name: String) {
        disposables.add(
            mdownloadLimitViewModel.updateDownloadLimit(
                RequestParams.getUserDetail().userId!!,
                id,
                name,
                "issue"
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showProgressDialog("Preparing the download......") }
                .doOnError { progressDialog?.dismiss() }
                .subscribe(
                    { response ->
                        if ("1" == response.allowed) {
                            // Only the exact string "1" allows the download. Any other value shows
                            // the server's message, which must not be null.
                            trackDownloadStart()
                        } else {
                            showErrorDialog(response.message!!)
                        }
                    },
                    { showErrorDialog(getString(R.string.err_downloading_magazine)) }
                )
        )
    }

    /**
     * Runs on the computation scheduler. The isBookDownloaded branch fetches images, caches the
     * response and downloads the PDF. The other branch downloads the issue zip. Both record a
     * MagazineEntity.
     */
    private fun startPdfDownload(response: MagazineResponse) {
        val cdnUrl = preferences?.getString("SP_CDN_IMAGE_NAME")
        disposables.add(
            Observable.create<Boolean> { emitter ->
                logdExt("DA Download Start")
                // A migrated row means the issue's PDF flow is used instead of the zip.
                if (isDownloadDisabled() || isBookDownloaded) {
                    val magazineImages = response.mMagazineImages
                    if (magazineImages != null) {
                        for (image in magazineImages) {
                            val absoluteUrl = cdnUrl + image.imageS3Key
                            if (image.imageS3Key != null && absoluteUrl.isNotEmpty()) {
                                // Every image is saved into the issue folder under its URL's file
                                // name. An image without a key is skipped.
                                val folderPath = preferences?.storageOption?.magazinesRoot + buildMagazineFolderPath()
                                val fileName = File(URL(absoluteUrl).path).name
                                mAppDownloadManager.downloadFile(absoluteUrl, folderPath, fileName)
                            }
                        }
                    }
                    // Writes the serialized cache file that readCachedMagazine reads first.
                    saveMagazineResponse(response)
                    // The PDF is fetched only if it is not already on disk. The null file name
                    // leaves the name to the download manager.
                    if (!hasPdfFile()) {
                        val id = mAppDownloadManager.downloadFile(
                            pdfSrcKey!!,
                            preferences?.storageOption?.magazinesRoot + buildMagazineFolderPath(),
                            null
                        )
                        // Only non-negative ids are recorded, which is what startDownloadProgress
                        // and the receiver rely on to find this download.
                        if (id > -1) {
                            downloadTracker?.addDownloadInfo(id, issueId.toString(), "pdf", "magazine", null, "")
                        }
                        logdExt("download Id for Pdf :$id")
                    }
                    // A missing row is inserted with the converted collection date, the same
                    // conversion the slug branch applies to issueDate. An existing row only gets
                    // its JSON path updated.
                    if (magBookEntity == null) {
                        val magazineEntity = MagazineEntity(
                            RequestParams.getUserDetail().userId!!,
                            magazineId!!,
                            getGmtTimeMillis(this@MagazinePreviewActivity, response.mCollectionResponse?.collectionDate!!.toLong()).toString(),
                            issueId.toString(),
                            entityTitle!!,
                            buildIssueFolderName(),
                            pdfSrcKey!!,
                            response.mCollectionResponse?.collectionMetadata?.coverImage?.coverImageS3Key!!,
                            false,
                            System.currentTimeMillis()
                        )
                        logdExt("magazineEntity after download is " + magazineEntity.downloadedDate)
                        mMagBookDao.insertMagazines(magazineEntity)
                    } else {
                        // The row is written back with insertMagazines after its path changes.
                        magBookEntity?.magazineJsonPath = buildIssueFolderName()
                        mMagBookDao.insertMagazines(magBookEntity!!)
                    }
                } else {
                    // The zip URL is the configured prefix plus the issue id. For example, issue 7
                    // fetches "<prefix>7.zip" into the root as "/main_M1_<date>.zip".
                    if (!hasPdfFile()) {
                        // The saved file name is the folder path without its trailing slash, plus
                        // ".zip".
                        val id = mAppDownloadManager.downloadFile(
                            getString(R.string.magazine_zip_path) + issueId + ".zip",
                            preferences?.storageOption?.magazinesRoot.toString(),
                            buildMagazineFolderPath().removeSuffix("/") + ".zip"
                        )
                        // The tracker entry records the "mag_zip" type, the zip's name and the
                        // upload key, tied to this issue's group id.
                        if (id > -1) {
                            downloadTracker?.addDownloadInfo(
                                id,
                                issueId.toString(),
                                "mag_zip",
                                "magazine",
                                "main_" + magazineId + "_" + issueDate + ".zip",
                                buildPdfUploadKey()
                            )
                        }
                        logdExt("download Id for zip file :$id")
                    }
                    // This branch always inserts a new row, even when magBookEntity exists.
                    val magazineEntity = MagazineEntity(
                        RequestParams.getUserDetail().userId!!,
                        magazineId!!,
                        getGmtTimeMillis(this@MagazinePreviewActivity, response.mCollectionResponse?.collectionDate!!.toLong()).toString(),
                        issueId.toString(),
                        entityTitle!!,
                        buildIssueFolderName(),
                        pdfSrcKey!!,
                        response.mCollectionResponse?.collectionMetadata?.coverImage?.coverImageS3Key!!,
                        false,
                        System.currentTimeMillis()
                    )
                    logdExt("magazineEntity after download is " + magazineEntity.downloadedDate)
                    mMagBookDao.insertMagazines(magazineEntity)
                }
                emitter.onNext(true)
                emitter.onComplete()
            }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // The PDF flow shows the book icon as soon as the work is queued. The zip flow
                    // shows progress until DownloadCompletedReceiver fires.
                    if (isBookDownloaded) {
                        optionMenuItem?.setImageDrawable(ContextCompat.getDrawable(this@MagazinePreviewActivity, R.drawable.ic_pdf_book_white))
                        optionMenuItem?.tag = "book"
                        shouldRefresh = true
                    } else {
                        startDownloadProgress()
                    }
                }
                .doOnTerminate { progressDialog?.dismiss() }
                .subscribe({ }, { showErrorDialog(getString(R.string.err_downloading_magazine)) })
        )
    }

    /**
     * Logged-in users go through the limit check. Everyone else is sent to login with code 9999.
     */
    private fun downloadMagazine() {
        if (GarveFen.instance.isUserLoggedIn) {
            val srcKey = magazineResponse?.mCollectionResponse?.collectionMetadata?.pdfSrcKey
            // Without a PDF source in the metadata no request is made.
            if (srcKey == null) {
                showErrorDialog(getString(R.string.err_downloading_magazine))
                return
            }
            // The request is asynchronous, so the tap analytics below are sent before the server
            // answers.
            requestDownloadLimit(
                "" + magazineResponse?.mCollectionResponse?.id,
                "" + magazineId
            )
            val params = Bundle()
            params.putString("action", "TapDownload")
            trackEvent(
                applicationContext,
                TrackingSource.EVENT,
                "[Magazine] ",
                params,
                magazineId + "-" + issueId
            )
            params.putString("Magazine_Id", magazineId)
            params.putInt("Issue_Id", issueId)
            AnalyticsTracker.getInstance().logFirebaseEvent("TapDownload", params)
        } else {
            // A successful login reloads the data in onActivityResult, which refreshes the icon.
            LoginActivity.LAUNCHER.launch(this, 9999)
        }
    }

    /**
     * Sends the star count to analytics, attaching the user id when logged in.
     */
    override fun onRatingSubmitted(starCount: Int) {
        val params = Bundle()
        params.putInt("starcount", starCount)
        if (GarveFen.instance.isUserLoggedIn) {
            params.putString(getUserIdKey(), RequestParams.getUserDetail().userId)
        }
        AnalyticsTracker.getInstance().logFirebaseEvent("rating_count", params)
        AnalyticsTracker.getInstance().trackSimpleEvent("rating_count")

        // Three stars or fewer open FeedbackFragment. Four or more open the store listing for this
        // package.
        if (starCount <= 3) {
            val feedbackFragment = FeedbackFragment.newInstance()
            openFragment(feedbackFragment, feedbackFragment.screenName, "slide_left")
        } else {
            val marketUri = Uri.parse("market://details?id=${packageName}")
            val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, marketUri)
            myAppLinkToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            // Without a store app the market URI throws ActivityNotFoundException, and the listing
            // opens through an http URL instead.
            try {
                startActivity(myAppLinkToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
        }
    }

    /**
     * Shows the app bar only while FeedbackFragment occupies home_container.
     */
    override fun noOp() {
        val fragment = supportFragmentManager.findFragmentById(R.id.home_container)
        if (fragment is FeedbackFragment) {
            appBarLayout?.visibility = View.VISIBLE
        } else {
            appBarLayout?.visibility = View.GONE
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Inner classes
    // ──────────────────────────────────────────────────────────────────────────

    inner class DownloadCompletedReceiver : BroadcastReceiver() {
        /**
         * Only broadcasts for a "magazine" download whose group id matches this issue change the
         * screen. Others are ignored, and any exception is only logged.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            logdExt("Magazine, completed the download :$intent")
            try {
                val downloadInfo = intent!!.getParcelableExtra<AppDownloadInfo>(DownloadReceiver.EXTRA_DOWNLOAD_INFO)
                // A broadcast without download info, with another feature type, or without a group
                // id is ignored.
                if (downloadInfo != null &&
                    "magazine" == downloadInfo.mFeatureType &&
                    downloadInfo.mGroupId != null
                ) {
                    // The group id is compared with the same issue id string that startPdfDownload
                    // records with addDownloadInfo.
                    if (downloadInfo.mGroupId!! == "" + issueId) {
                        val params = Bundle()
                        params.putString("action", "DownloadCompleted")
                        trackEvent(
                            applicationContext,
                            TrackingSource.EVENT,
                            "[Magazine] ",
                            params,
                            magazineId + "-" + issueId
                        )
                        params.putString("Magazine_Id", magazineId)
                        params.putInt("Issue_Id", issueId)
                        AnalyticsTracker.getInstance().logFirebaseEvent("DownloadCompleted", params)
                        progressContainer?.visibility = View.GONE
                        downloadProgressBar?.visibility = View.GONE
                        optionMenuItem?.visibility = View.VISIBLE
                        updateShouldRefresh(true)
                        optionMenuItem?.setImageDrawable(
                            ContextCompat.getDrawable(this@MagazinePreviewActivity, R.drawable.ic_pdf_book_white)
                        )
                        optionMenuItem?.tag = "book"
                        // Clearing this lets hasLocalIssueFiles report the finished files on the
                        // next check.
                        downloadInProgress = false
                        showRateUsDialog()
                        // Reports the completed download with the collection id and magazine id.
                        // Both are concatenated, so a missing value is sent as "null".
                        fetchDownloadLimit(
                            "" + magazineResponse?.mCollectionResponse?.id,
                            "" + magazineId
                        )
                    }
                }
            } catch (e: Exception) {
                logeExt("Magazine download Receive Error :" + e.localizedMessage)
            }
        }
    }
}
