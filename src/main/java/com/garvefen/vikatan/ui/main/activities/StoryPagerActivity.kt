/*
 * Shows a swipeable pager of stories, and opens deep links by asking a routing API what kind of
 * page a slug points to. onCreate reads the story list from the shared StoryStack and the position
 * and context values from the intent bundle, then passes them to a StoryPagerFragment in
 * home_container. startStoryPager pushes a one-story list onto StoryStack before it starts a new
 * instance of this activity, and onDestroy pops the stack when it is not empty, so pushes and
 * instances must pair up. updateToolbarForFragment restyles the toolbar and the container margins
 * for whichever fragment is showing. At startup the activity also collects storage root paths and
 * stores them in StorageOption.
 */
package com.garvefen.vikatan.ui.main.activities

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.appbar.AppBarLayout
import com.garvefen.R
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.story.SlugStory
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.filemanager.StorageOption
import analytics.AnalyticsTracker
import analytics.TrackingSource
import app.data.remote.RouteApiClient
import fragments.HomeFragment
import app.home.ReadMoreFragment
import app.ui.fragments.AuthorProfileFragment
import app.ui.fragments.BaseFragment
import app.ui.fragments.BulkTableFragment
import app.ui.fragments.CollectionFragment
import app.ui.fragments.CollectionFragment2
import app.ui.fragments.HomePageFragment
import app.ui.fragments.MagazineListFragment
import app.ui.fragments.StoryPagerFragment
import app.ui.fragments.TagListFragment
import app.viewmodels.CollectionViewModel
import viewmodels.SlugStoryViewModel
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import base.BaseActivity
import observers.SubscriberCallback
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.concurrent.TimeUnit
import app.stories.StoryStack
/**
 * The story list comes from StoryStack, not from the intent, so a caller must push the list before
 * it starts this activity. The public getters below expose the values read from the intent.
 */
class StoryPagerActivity : BaseActivity() {

    /**
     * Assigned in onCreate and returned by the getAppBarLayout override, so it is null before
     * onCreate runs.
     */
    private var appBarLayout: AppBarLayout? = null
    /**
     * Replaced in onCreate by the top entry of StoryStack when there is one; otherwise it stays
     * empty.
     */
    private var storyList = ArrayList<Story>()
    /**
     * Set from the spa_args_* extras in onCreate and passed on to StoryPagerFragment under the
     * matching args_* keys. A missing bundle leaves these at 0, null or false.
     */
    private var storyPosition: Int = 0
    private var magazineId: Int = 0
    private var entityId: String? = null
    private var collectionAccess: Boolean = false
    private var pageFrom: String? = null
    private var collectionId: String? = null
    /**
     * Read from the extra spa_args_scrolly_pos and forwarded as args_story_scroll_pos.
     */
    private var scrollPos: Long = 0
    /**
     * Made visible while a network load or deep-link request runs, and hidden again in each result
     * callback.
     */
    private var progressBar: ProgressBar? = null
    /**
     * Holds a chain of disposals. Each openDeeplink call wraps the previous lambda, so one call
     * here disposes every request started so far. onDestroy calls it so that a pending response
     * does not call back into a destroyed activity.
     */
    private var cancelDeeplink: (() -> Unit)? = null
    // The toolbar lives in BaseActivity, so getToolbar() returns the one set here.
    private var toolbar: Toolbar?
        @JvmName("toolbarValue") get() = getToolbar()
        /**
         * Both accessors are renamed with JvmName because their default JVM names, getToolbar and
         * setToolbar, would clash with the BaseActivity methods they delegate to.
         */
        @JvmName("toolbarValue")
        set(value) { setToolbar(value) }
    /**
     * Used as the screen name when a fallback home page fragment is added.
     */
    final val activityName = StoryPagerActivity::class.java.simpleName

    // lifecycle callbacks
    // ___________________

    override fun onSaveInstanceState(outState: Bundle) {
        // The actual state is deliberately not saved; an empty bundle is passed on
        super.onSaveInstanceState(Bundle())
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_pager)
        appBarLayout = findViewById(R.id.story_page_appBarLayout)
        // Assigning this property calls setToolbar in BaseActivity, so every later read of toolbar
        // returns this view.
        toolbar = findViewById(R.id.story_page_toolbar)
        toolbar?.requestLayout()
        progressBar = findViewById(R.id.page_scroll_progressBar)

        // When the extra is absent, the fields keep their defaults and the fragment still gets a
        // bundle of those defaults.
        val arguments = intent.getBundleExtra("story_pager_activity_bundle")
        try {
            // peek leaves the entry on the stack; onDestroy is what removes it. Any exception from
            // an empty stack or from the cast is caught and logged, and storyList stays empty.
            val storyList = StoryStack.stack.peek() as ArrayList<Story>?
            storyList?.let {
                this.storyList = it
            }
        } catch (e: Exception) {
            logdExt("Error Story list empty :" + e.localizedMessage)
        }

        if (arguments != null) {
            arguments.getInt("spa_args_story_position")
            storyPosition = arguments.getInt("spa_args_story_position")
            magazineId = arguments.getInt("spa_args_magazine_id", 0)
            entityId = arguments.getString("spa_args_entity_id")
            collectionAccess = arguments.getBoolean("spa_args_collection_access", false)
            pageFrom = arguments.getString("spa_args_page_from")
            // The default "" is returned when the key is absent or holds null, so collectionId is
            // non-null whenever the bundle exists.
            collectionId = arguments.getString("spa_args_collection_id", "")
            scrollPos = arguments.getLong("spa_args_scrolly_pos", 0)
        }

        // The action bar must be set before it is configured. The toolbar!! below throws if the
        // layout has no story_page_toolbar view.
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setLogo(null)
        toolbar!!.setContentInsetStartWithNavigation(0)
        setSupportActionBar(toolbar)
        // Fills the StorageOption root paths before any fragment is created.
        setupStorageOptions()
        val storyPagerFragment = StoryPagerFragment()
        val storyPagerBundle = Bundle()
        storyPagerBundle.putInt("args_story_position", storyPosition)
        storyPagerBundle.putInt("args_magazine_id", magazineId)
        storyPagerBundle.putString("args_entity_id", entityId)
        storyPagerBundle.putBoolean("args_collection_access", collectionAccess)
        storyPagerBundle.putString("args_collection_id", collectionId)
        storyPagerBundle.putLong("args_story_scroll_pos", scrollPos)
        if (pageFrom == null) {
            storyPagerBundle.putString("args_page_from", null)
        } else {
            storyPagerBundle.putString("args_page_from", pageFrom)
        }

        storyPagerFragment.arguments = storyPagerBundle
        // The pager fragment replaces whatever is in the container, with an empty animation name.
        replaceFragment(storyPagerFragment, storyPagerFragment.getScreenName(), "")
    }

    override fun onResume() {
        super.onResume()
        // Reports this screen on every resume, including a return from another activity.
        GarveFen.setCurrentScreen(TAG)
    }

    override fun onDestroy() {
        // Pops the list that was pushed before this instance started. The isEmpty guard stops a
        // pop on an empty stack when no list was pushed.
        if (!StoryStack.stack.isEmpty()) {
            StoryStack.stack.pop()
        }
        val fragment = supportFragmentManager.findFragmentById(R.id.home_container)
        if (fragment is StoryPagerFragment) {
            println("Story pager fragment ondestroy is called ")
            if (fragment.currentFragment != null) {
                // The !! throws if storyPager is null while a current page exists.
                val pager = fragment.storyPager!!
                println("View pager current frgment is not null  === " + pager.currentItem)
                // The fragment gets the host's destroy only when it has a current page.
                fragment.onHostDestroy()
            }
        }
        println("Story pager activity ondestroy is called ")
        // Disposes every deep-link request still running, then clears the chain so it cannot run
        // twice.
        cancelDeeplink?.invoke()
        cancelDeeplink = null
        super.onDestroy()
    }

    /**
     * Any exception thrown while the directory is checked counts as not readable.
     */
    private fun isReadableDirectory(directory: File): Boolean {
        var result = false
        try {
            result = directory.canRead() && directory.isDirectory
        } catch (e: Exception) {
        }

        return result
    }

    /**
     * A path containing "emulated" becomes the INTERNAL root, and any other non-empty path becomes
     * the EXTERNAL root. When several paths match, the last one wins. Example:
     * ["/storage/emulated/0", "/storage/sdcard1"] sets INTERNAL to the first path and EXTERNAL to
     * the second.
     */
    private fun setupStorageOptions() {
        val options = getStorageOptions()

        logdExt("List of storage options :" + options.size + ", " + options)
        for (path in options) {
            if (!TextUtils.isEmpty(path)) {
                if (path.contains("emulated")) {
                    StorageOption.INTERNAL.mRootPath = path
                } else {
                    StorageOption.EXTERNAL.mRootPath = path
                }
            }
        }
    }

    /**
     * Tries to load the slug as a collection, calling the view model with 0 and 10. If the API
     * fails, it falls back to loading the same slug as a single story.
     */
    private fun loadCollection(slug: String, slugName: String?) {
        progressBar?.visibility = View.VISIBLE
        val application = application
        val factory = CollectionViewModel.CollectionViewModelFactory(application, slug)
        val viewModel = ViewModelProviders.of(this, factory).get(CollectionViewModel::class.java)

        viewModel.loadCollection(0, 10, object : ErrorHandler {
            override fun onAPIFailure() {
                progressBar?.visibility = View.GONE
                loadStoryBySlug(slug)
            }

            override fun onAPISuccess() {
                progressBar?.visibility = View.GONE
                // An empty slug hides the progress bar and adds no fragment.
                if (!TextUtils.isEmpty(slug)) {
                    val collectionFragment = CollectionFragment2()
                    val bundle = Bundle()
                    bundle.putString("HomeFragment.ExtraSlug", slug)
                    bundle.putString("EXTRA_COLLECTION_NAME", slugName)
                    collectionFragment.arguments = bundle
                    // The first fragment of an empty activity is added; otherwise it replaces the
                    // current one.
                    if (topFragment == null) {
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
        })
    }

    /**
     * Fetches the story on an IO thread and handles the result on the main thread. Both paths add
     * a home page when the activity has no fragment, so this activity is never left empty. On
     * success the story then opens in a new pager activity.
     */
    private fun loadStoryBySlug(slug: String) {
        progressBar?.visibility = View.VISIBLE
        ViewModelProviders.of(this)
            .get(SlugStoryViewModel::class.java)
            .getStoryBySlug(slug)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : SubscriberCallback<SlugStory>() {
                override fun onError(e: Throwable) {
                    progressBar?.visibility = View.GONE
                    if (topFragment == null) {
                        addFragment(
                            HomePageFragment(),
                            activityName,
                            "slide_up"
                        )
                    }
                }


                override fun onNext(slugStory: SlugStory) {
                    progressBar?.visibility = View.GONE
                    if (topFragment == null) {
                        addFragment(
                            HomePageFragment(),
                            activityName,
                            "slide_up"
                        )
                    }
                    // Pushes a one-story list and starts a new instance of this activity above
                    // this one.
                    startStoryPager(slugStory.story)
                }
            })
    }

    private fun hasWriteStoragePermission(): Boolean {
        // Treated as granted only when the runtime check returns PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Finds volume roots by trimming each app-specific external directory at "/Android/data".
     * Example: "/storage/emulated/0/Android/data/<package>/files/external" becomes
     * "/storage/emulated/0". Null entries in the array, which stand for volumes that are not
     * available, are skipped. If nothing is found, the fixed path "/storage/sdcard1" is returned.
     */
    @TargetApi(19)
    private fun getExternalStorageRoots(): Array<String> {
        val roots = ArrayList<String>()

        // "external" is the type subdirectory passed to getExternalFilesDirs; only the part of
        // each path before "/Android/data" is used.
        val externalDirs = getExternalFilesDirs("external")
        for (file in externalDirs) {
            if (file != null) {
                val path = file.absolutePath
                val offset = path.indexOf("/Android/data")
                // A directory without the "/Android/data" marker adds no root.
                if (offset < 0) {
                    "Unexpected external file dir: " + file.absolutePath
                } else {
                    var path = file.absolutePath.substring(0, offset)
                    try {
                        // canonicalPath resolves symbolic links. If it throws IOException, the
                        // trimmed path is kept as it was.
                        path = File(path).canonicalPath
                    } catch (ignored: IOException) {
                    }

                    roots.add(path)
                }
            }
        }

        if (roots.isEmpty()) {
            roots.add("/storage/sdcard1")
        }

        return roots.toTypedArray()
    }

    /**
     * Returns the possible storage locations.
     * @return a list of strings, one for each possible storage location
     */
    private fun getStorageOptions(): List<String> {
        val mMounts = ArrayList<String>()
        val rawExternalStorage = System.getenv("EXTERNAL_STORAGE")
        val rawSecondaryStorage = System.getenv("SECONDARY_STORAGE")
        val rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET")
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            // Device has physical external storage; use plain paths.
            if (TextUtils.isEmpty(rawExternalStorage)) {
                // EXTERNAL_STORAGE undefined; falling back to default.
                mMounts.add("/storage/sdcard0")
            } else {
                rawExternalStorage?.let { mMounts.add(it) }
            }
        } else {
            // Device has emulated storage; external storage paths should have
            // userId burned into them.
            val path = Environment.getExternalStorageDirectory().absolutePath
            // Takes the last path segment. For "/storage/emulated/0" the segments are "",
            // "storage", "emulated" and "0", so the last one is "0".
            val folders = path.split(File.separator)
            val lastFolder = folders[folders.size - 1]
            var isDigit = false
            try {
                // A segment that is not an integer, including an empty one, throws
                // NumberFormatException and leaves isDigit false.
                Integer.valueOf(lastFolder)
                isDigit = true
            } catch (ignored: NumberFormatException) {
            }

            val rawUserId = if (isDigit) lastFolder else ""
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId)) {
                // The variable is non-empty in this branch, because the outer check took the else
                // path.
                mMounts.add(rawEmulatedStorageTarget!!)
            } else {
                // With the example above, this adds EMULATED_STORAGE_TARGET + "/0".
                mMounts.add(rawEmulatedStorageTarget + File.separator + rawUserId)
            }
        }

        // Add all secondary storage paths.
        if (!TextUtils.isEmpty(rawSecondaryStorage)) {
            // All Secondary SD-CARDs split into array
            val rawSecondaryStorages = rawSecondaryStorage!!.split(File.pathSeparator.toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            Collections.addAll(mMounts, *rawSecondaryStorages)
        }

        // On API 23 and above, with write permission granted, everything found from environment
        // variables is dropped, so only the volume roots below remain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.hasWriteStoragePermission()) {
            mMounts.clear()
        }

        val strSDCardPaths = getExternalStorageRoots()
        for (strSDCardPath in strSDCardPaths) {
            val f = File(strSDCardPath)
            // A root is added only if it is not already listed and is a readable directory, so
            // duplicates are not added.
            if (!mMounts.contains(strSDCardPath) && isReadableDirectory(f)) {
                mMounts.add(strSDCardPath)
            }
        }

        return mMounts
    }


    private fun startStoryPager(story: Story) {
        progressBar?.visibility = View.GONE
        try {
            packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // The new instance reads this list from StoryStack in onCreate, so the push must happen
        // before startActivity. The position is always 0, because the list holds one story.
        val storyList = ArrayList<Story>()
        storyList.add(story)
        val pagerIntent = Intent(this, StoryPagerActivity::class.java)
        // If an instance of this activity is already in the task, the activities above it are
        // cleared.
        pagerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val arguments = Bundle()
        arguments.putInt("spa_args_story_position", 0)
        StoryStack.stack.push(storyList)
        pagerIntent.putExtra("story_pager_activity_bundle", arguments)
        startActivity(pagerIntent)
    }

    /**
     * Two containers are handled. When home_container1 holds a CollectionFragment2, that container
     * is shown with a fixed white toolbar. Otherwise it is hidden, and the toolbar is styled for
     * the fragment in home_container.
     */
    override fun updateToolbarForFragment() {

        invalidateOptionsMenu()
        val fragment = supportFragmentManager.findFragmentById(R.id.home_container)
        val frameLayout: FrameLayout = findViewById<FrameLayout>(R.id.home_container)
        val fragmentCollection = supportFragmentManager.findFragmentById(R.id.home_container1)
        val frameLayoutCollection: FrameLayout? = findViewById(R.id.home_container1)
        if (fragmentCollection is CollectionFragment2) {
            frameLayoutCollection?.visibility = View.VISIBLE


            progressBar?.visibility = View.GONE
            // Setting the display options to 0 clears every action bar display option, such as
            // title and home.
            supportActionBar?.setDisplayOptions(0)
            toolbar?.visibility = View.VISIBLE
            toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_left_arrow)
            frameLayout.fitsSystemWindows = false
            (toolbar?.getLayoutParams()
                    as AppBarLayout.LayoutParams).scrollFlags = 0
            val layoutParams = frameLayout.layoutParams as ConstraintLayout.LayoutParams
            val tv = TypedValue()
            // The top margin equals the theme's action bar height, so the content starts below the
            // pinned toolbar. If the attribute does not resolve, the margin is left as it was.
            if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
                layoutParams.topMargin = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
            frameLayout.layoutParams = layoutParams
            toolbar?.setTitleMarginStart(0)

            toolbar?.requestLayout()

        } else {


            frameLayoutCollection?.visibility = View.GONE

            // For the story pager, the toolbar title comes from the current page's section name.
            if (fragment is StoryPagerFragment) {
                progressBar?.visibility = View.VISIBLE
                val swipeFragment = fragment
                val sectionName = swipeFragment.currentFragment?.sectionName
                // A null or empty section name shows an empty toolbar title.
                if (sectionName == null || sectionName.length == 0) {
                    swipeFragment.currentFragment?.setToolbarTitle("")
                } else {
                    swipeFragment.currentFragment?.setToolbarTitle(swipeFragment.currentFragment?.sectionName)
                }

            }
            // ReadMoreFragment hides the progress bar and clears all action bar display options.
            // The toolbar still gets the default style below.
            if (fragment is ReadMoreFragment) {
                progressBar?.visibility = View.GONE
                supportActionBar?.setDisplayOptions(0)
            }


            // The tag list and author profile screens hide the toolbar completely.
            if (fragment is TagListFragment) {
                toolbar?.visibility = View.GONE
            } else if (fragment is AuthorProfileFragment) {
                toolbar?.visibility = View.GONE
            } else if (fragment is CollectionFragment2) {
                toolbar?.visibility = View.VISIBLE
                toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_left_arrow)
                frameLayout.fitsSystemWindows = false
                (toolbar?.getLayoutParams()
                        as AppBarLayout.LayoutParams).scrollFlags = 0
                val layoutParams = frameLayout.layoutParams as ConstraintLayout.LayoutParams
                val tv = TypedValue()
                if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
                    layoutParams.topMargin = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
                frameLayout.layoutParams = layoutParams
                toolbar?.setTitleMarginStart(0)
                toolbar?.requestLayout()
            } else {

                toolbar?.visibility = View.VISIBLE
                toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_left_arrow)
                frameLayout.fitsSystemWindows = true
                (toolbar?.getLayoutParams() as AppBarLayout.LayoutParams).scrollFlags =
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                            AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
                            AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                val layoutParams = frameLayout.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = 0
                frameLayout.layoutParams = layoutParams
                // Every TextView directly inside the toolbar, such as the title, is recoloured,
                // made bold and set to 20sp.
                for (k in 0 until toolbar?.childCount!!) {
                    if (toolbar!!.getChildAt(k) is TextView) {
                        val textView = toolbar!!.getChildAt(k) as TextView
                        textView.setTextColor(
                            ContextCompat.getColor(
                                this, R.color
                                    .trending_text_color
                            )
                        )
                        // setTextAppearance(int) exists only from API 23; older versions need the
                        // overload that takes a Context.
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                            textView.setTextAppearance(R.style.RobotoBoldTextAppearance)
                        } else {
                            textView.setTextAppearance(this, R.style.RobotoBoldTextAppearance)
                        }
                        // The size is set after the text appearance, so that the appearance cannot
                        // override it.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    }
                }

                toolbar?.setTitleMarginStart(0)
                toolbar?.requestLayout()
            }
        }
    }

    override fun getAppBarLayout() = appBarLayout;

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is forwarded to every fragment the support fragment manager holds at the top
        // level, after the base class has handled it.
        val activeFrag = supportFragmentManager.fragments
        for (frag in activeFrag) {
            logdExt("Story page activity on activity result is called")
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    override fun onBackPressed() {
        // Runs 200 ms later, after the back navigation has settled, and updates the title of the
        // fragment then in home_container. It is skipped when the activity is finishing.
        toolbar?.postDelayed({
            val isAttachedActivity = !isFinishing
            if (isAttachedActivity) {
                (supportFragmentManager.findFragmentById(R.id.home_container) as BaseFragment).updateToolbarTitle()
            }
        }, TimeUnit.MILLISECONDS.toMillis(200));

        // Broadcasts a request to stop audio playback on every back press, whichever fragment is
        // showing.
        val intent = Intent("STOP_EXO_AUDIO_PLAYER")
        intent.putExtra("STOP_EXO_AUDIO_PLAYER", "Y")
        sendBroadcast(intent)

        val currentFragment = supportFragmentManager.findFragmentById(R.id.home_container)
        // While the story pager is showing, back calls refreshCurrentStory instead of the default
        // back handling.
        if (currentFragment is StoryPagerFragment) {
            val pagerFragment = currentFragment
            pagerFragment.refreshCurrentStory()
        } else {
            super.onBackPressed()
        }
    }

    fun getMagazineId(): Int {

        return magazineId
    }

    fun getEntityId(): String? {

        return entityId
    }

    fun getProgressBar(): ProgressBar? {

        return progressBar
    }

    fun isCollectionAccess(): Boolean {

        return collectionAccess
    }

    /**
     * Returns the activity's own list rather than a copy, so changes a caller makes are seen here.
     */
    fun getStoryList(): ArrayList<Story> {

        return storyList
    }

    companion object {
        /**
         * The simple class name, reported as the current screen in onResume.
         */
        val TAG = StoryPagerActivity::class.java.simpleName
    }

    @SuppressLint("CheckResult")
    fun openDeeplink(slug: String, host: String, uri: Uri) {
        progressBar?.visibility = View.VISIBLE

        val data = HashMap<String, Any>()
        AnalyticsTracker.instance.trackEvent(this, TrackingSource.EVENT, "dynamic_deeplink_click", data)
        val bundle = Bundle()
        AnalyticsTracker.instance.logFirebaseEvent("dynamic_deeplink_click", bundle)

        val routerUrl = "https://$host"
        val deeplinkRequest = RouteApiClient.getInstance().getPageType2(slug, routerUrl).subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ linkDetect ->
                    progressBar?.visibility = View.GONE
                    // Any missing "data", "collection" or "tag" object in the response throws here
                    // and is logged below, where a home page is shown if nothing else is.
                    try {
                        logdExt("Link clicked from text === $linkDetect")
                        // If the response is null or has no pageType, no fragment is added.
                        if (linkDetect != null && linkDetect.get("pageType") != null) {
                            when(linkDetect.get("pageType").asString){
                                "magazine-listing-page" -> {
                                    if (topFragment == null) {
                                        addFragment(
                                            HomePageFragment(),
                                            activityName,
                                            "slide_up"
                                        )
                                    }
                                    supportActionBar?.setDisplayShowTitleEnabled(false)
                                    val magazineListFragment = MagazineListFragment.newInstance()
                                    replaceFragment(magazineListFragment, magazineListFragment.tag,"slide_left")
                                }
                                "magazine-archive-page" -> {
                                    if (topFragment == null) {
                                        addFragment(
                                            HomeFragment(),
                                            activityName,
                                            "slide_up"
                                        )
                                    }
                                    supportActionBar?.setDisplayShowTitleEnabled(false)
                                    val magazineListFragment = MagazineListFragment.newInstance()
                                    replaceFragment(magazineListFragment, magazineListFragment.tag,"slide_left")
                                }
                                "magazine-page" -> {
                                    if (topFragment == null) {
                                        addFragment(
                                            HomePageFragment(),
                                            activityName,
                                            "slide_up"
                                        )
                                    }
                                    supportActionBar?.setDisplayShowTitleEnabled(false)
                                    val magazineListFragment = MagazineListFragment.newInstance()
                                    replaceFragment(magazineListFragment, magazineListFragment.getScreenName(),"slide_left")
                                }
                                "home-page" -> {
                                    if (topFragment == null) {
                                        addFragment(
                                            HomePageFragment(),
                                            activityName,
                                            "slide_up"
                                        )
                                    }
                                }
                                "gurupeyarchi-page" -> {
                                    if (topFragment == null) {
                                        addFragment(
                                            HomePageFragment(),
                                            activityName,
                                            "slide_up"
                                        )
                                    }
                                    // The collection slug from data.collection is passed to
                                    // BulkTableFragment under the HomeFragment.ExtraSlug key.
                                    val collectionInfo = linkDetect.getAsJsonObject("data").getAsJsonObject("collection")
                                    val collectionSlug = collectionInfo.get("slug").asString
                                    val collectionName = collectionInfo.get("name").asString
                                    val bulkTableFragment = BulkTableFragment()
                                    val arguments = Bundle()
                                    arguments.putString("HomeFragment.ExtraSlug", collectionSlug)
                                    bulkTableFragment.arguments = arguments
                                    addFragment(bulkTableFragment, bulkTableFragment.getScreenName(), "slide_left")
                                }
                                "section-page" -> {
                                    // No base fragment is added here. loadCollection shows the
                                    // collection, or on failure falls back to the story flow,
                                    // which adds a home page when needed.
                                    val collectionInfo = linkDetect.getAsJsonObject("data").getAsJsonObject("collection")
                                    val collectionSlug = collectionInfo.get("slug").asString
                                    val collectionName = collectionInfo.get("name").asString
                                    loadCollection(collectionSlug, collectionName)
                                }
                                "bundle-page" -> {
                                    if (topFragment == null) {
                                        addFragment(
                                            HomeFragment(),
                                            activityName,
                                            "slide_up"
                                        )
                                    }
                                    val collectionInfo = linkDetect.getAsJsonObject("data").getAsJsonObject("collection")
                                    val collectionSlug = collectionInfo.get("slug").asString
                                    val collectionName = collectionInfo.get("name").asString
                                    val collectionFragment = CollectionFragment()
                                    val bundle = Bundle()
                                    bundle.putString("HomeFragment.ExtraSlug", collectionSlug)
                                    bundle.putString("EXTRA_COLLECTION_NAME", collectionName)
                                    collectionFragment.arguments = bundle
                                    addFragment(collectionFragment, collectionFragment.getScreenName(), "slide_left")
                                }
                                "tag-page" -> {
                                    if (topFragment == null) {
                                        addFragment(
                                            HomeFragment(),
                                            activityName,
                                            "slide_up"
                                        )
                                    }
                                    // The tag slug comes from data.tag, and an empty string is
                                    // passed as the second argument.
                                    val collectionInfo = linkDetect.getAsJsonObject("data")
                                            .getAsJsonObject("tag")
                                    val tagSlug = collectionInfo["slug"].asString
                                    val tagListFragment = TagListFragment.newInstance(tagSlug, "")
                                    addFragment(tagListFragment, tagListFragment.getScreenName(), "slide_left")
                                }
                                "rasipalan-page" -> {
                                    if (topFragment == null) {
                                        addFragment(
                                            HomeFragment(),
                                            activityName,
                                            "slide_up"
                                        )
                                    }
                                    // Opens the deep link's own slug as a story over a
                                    // HomeFragment base.
                                    loadStoryBySlug(slug)
                                }
                                "story-page" -> {
                                    // loadStoryBySlug adds the home page itself if the activity is
                                    // empty.
                                    loadStoryBySlug(slug)
                                }
                                else -> {
                                    // An unknown page type shows only a home page, and only when
                                    // the activity is empty.
                                    if (topFragment == null) {
                                        addFragment(
                                            HomePageFragment(),
                                            activityName,
                                            "slide_up"
                                        )
                                    }
                                }
                            }


                        }
                    } catch (e: Exception) {
                        logdExt("Deeplink open failed :" + e.localizedMessage)
                        // A home page is added only when no fragment was added before the
                        // exception.
                        if (topFragment == null) {
                            addFragment(
                                HomePageFragment(),
                                activityName,
                                "slide_up"
                            )
                        }
                    }
                }
                ) { _: Throwable ->
                    progressBar?.visibility = View.GONE
                    // When the routing request fails, the original uri opens in a Custom Tab bound
                    // to the Chrome package. If Chrome is not installed, the launch throws, and
                    // the exception is printed and ignored.
                    logdExt("Page clicked ==== failure")
                    try {
                        val builder = CustomTabsIntent.Builder()
                        builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        val customTabsIntent = builder.build()
                        customTabsIntent.intent.setPackage("com.android.chrome")
                        customTabsIntent.launchUrl(this@StoryPagerActivity, uri)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }
        val previousCancel = cancelDeeplink
        // Keeps the previous chain and adds this request's disposal, so one call in onDestroy
        // cancels every deep-link request started so far.
        cancelDeeplink = { previousCancel?.invoke(); deeplinkRequest?.dispose() }
    }
}
