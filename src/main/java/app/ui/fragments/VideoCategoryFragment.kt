/*
 * Shows one video story in an inline player, with a headline and author bar above it and a paged
 * list of stories from a collection below. onActivityCreated picks the collection slug and may
 * parse a story passed in the arguments. It then requests page 0, and the loader results are
 * appended to the inherited collectionInnerList. If no story was passed, notifyComplete loads the
 * first list item as the playing story and removes it from the list. loadStory fills the title
 * bar, sends analytics and hands the story's first element to playElement. playElement uses the
 * Dailymotion web player for Dailymotion embeds and the YouTube player for plain URLs. onDestroy
 * releases both players and logs how long the fragment was alive.
 */
package app.ui.fragments

import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.RecyclerScrollListener
import analytics.TrackingSource
import analytics.createVerticalLayoutManager
import analytics.isMainThread
import analytics.isNetworkAvailable
import analytics.trackEvent
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CollectionAdapter2
import app.adapters.SubMenuAdapter
import app.collection.CollectionDetail
import app.collection.CollectionLoader
import app.collection.InnerCollectionItemModel
import app.collection.ui.VipAudioViewHolder
import converters.DateConverter
import app.dialogs.VideoDescriptionSheet
import app.handlers.ClickHandler
import app.progress.BookmarkEntity
import app.state.UiDispatcher
import app.ui.viewholder.WebContentViewHolder
import app.viewmodels.VideoViewModel
import com.dailymotion.android.player.sdk.PlayerWebView
import com.facebook.drawee.view.SimpleDraweeView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.garvefen.R
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.StoryCollection
import com.garvefen.oxygen.models.story.SlugStory
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.models.story.StoryElement
import com.garvefen.oxygen.models.storypresenter.StoryPresenter
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.activities.DailyMotionPlayerActivity
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.activities.VideoCategoryActivity
import com.garvefen.vikatan.utils.widgets.EndLessScrollProgressBar
import com.wang.avi.AVLoadingIndicatorView
import com.webengage.sdk.android.WebEngage
import java.util.Calendar
import java.util.Date
import java.util.regex.Matcher
import java.util.regex.Pattern
import com.dailymotion.android.player.sdk.events.ControlChangeEvent
import com.dailymotion.android.player.sdk.events.FullScreenToggleRequestedEvent
import com.dailymotion.android.player.sdk.events.SeekedEvent
import com.dailymotion.android.player.sdk.events.TimeUpdateEvent
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import com.google.gson.Gson
import org.joda.time.Interval
import org.joda.time.PeriodType
import org.joda.time.format.PeriodFormatterBuilder
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions

/**
 * Of the listener callbacks implemented here, notifyChange, notifyComplete, onItemSelected and
 * onSectionChanged do real work. onPaymentClick, onUrlClick, onSubMenuSelected and onBeforeAction
 * have empty bodies.
 */
class VideoCategoryFragment : CollectionLayoutFragment(),
        CollectionAdapter2.ActionListener,
        CollectionLoader.CollectionListener,
        SubMenuAdapter.SubMenuListener,
        ClickHandler.CollectionObserver,
        WebContentViewHolder.OnUrlClickListener,
        VipAudioViewHolder.PaymentClickListener
{
    // Assigned in onCreateView, so any use before the view is inflated throws.
    private lateinit var recyclerView: RecyclerView

    private lateinit var progressBar: AVLoadingIndicatorView

    // Created only once, in onActivityCreated, and kept on the fragment. When the view is inflated
    // again, onCreateView reattaches this same adapter to the new RecyclerView.
    private var collectionAdapter: CollectionAdapter2? = null
    // Holds the "HomeFragment.ExtraSlug" argument, or "videos" when that argument is empty. It is
    // used for every page request and is passed to the reload listener.
    private var collectionSlug: String = ""
    // Number of items asked for in each page request, for the first page and for every
    // scroll-triggered page.
    private val pageSize = 20
    // Created in onCreate and disposed in onDestroy, so a pending load outlives a view re-creation
    // but not the fragment itself.
    private var storyApi: CollectionLoader? = null
    private var pendingSlug = ""
    // The story now playing. It stays null until it is parsed from the arguments or taken from the
    // first list item. While it is null, notifyChange adds recommendation items and notifyComplete
    // picks a story to play.
    var story: Story? = null
    private var storyCollection : StoryCollection? = null
    private var storyPresenter: StoryPresenter? = null
    // Created lazily by the first loadStory. loadCollections does nothing until it exists.
    private var videoViewModel: VideoViewModel? = null
    private var youTubePlayerView: YouTubePlayerView? = null
    private var apiKey: String? = null
    private var dailyMotionPlayer : PlayerWebView? = null
    // Last time reported by the Dailymotion player's TimeUpdateEvent. It is handed to
    // DailyMotionPlayerActivity so fullscreen playback resumes from that point.
    var playbackPosition: Double = 0.0
    // Latest whole second reported by the YouTube player through setPlaybackSeconds.
    private var playbackSeconds: Int = 0
    // Flipped on every FullScreenToggleRequestedEvent and passed to setFullscreenButton, so it only tracks the state
    // correctly if each FullScreenToggleRequestedEvent is a real toggle.
    private var fullscreenToggled: Boolean = false
    // Whether the title bar is shown. The scroll listener checks it so each hide or show animation
    // runs once per change. loadStory and notifyComplete set it back to true.
    private var controlsVisible: Boolean = true
    private var reloadListener: VideoReloadListener? = null
    // Id of the element last given to playElement. A repeat call with the same id changes nothing.
    private var lastElementId: String? = null
    var headlineView: TextView? = null
        private set
    private var authorView: TextView? = null
    private var publishedTimeView: TextView? = null
    private var brandIconView: ImageView? = null
    private var expandIcon: ImageView? = null
    private var titleLayout: LinearLayout? = null
    private var whatsappIcon : SimpleDraweeView? = null
    private var shareIcon : SimpleDraweeView? = null
    private var bookmarkIcon : SimpleDraweeView? = null
    var sectionNameView: TextView? = null
        private set
    var retryContainer : LinearLayout? = null
        private set
    private var errorMessageView : TextView? = null
    var retryButton : AppCompatButton? = null
        private set
    var fullscreenContainer: FrameLayout? = null
        private set
    // True between the YouTube player's onEnterFullscreen and onExitFullscreen. handleBackPress
    // uses it to decide between leaving fullscreen and finishing the activity.
    private var fullscreenActive: Boolean = false
    // Assigned only inside the first onReady of the initializing listener, and only when the URL
    // had a "v" parameter. onSectionChanged checks isInitialized before pausing it.
    private lateinit var youTubePlayer: YouTubePlayer
    // Keeps YouTubePlayerView.initialize from being called more than once, and keeps the first
    // onReady from being handled twice.
    private var playerInitialized: Boolean = false
    // Obtained in onCreateView. toggleBookmark uses it to insert or delete BookmarkEntity rows.
    private var database: AppDatabase? = null
    // Starts false for every new fragment instance and is flipped on the main thread when the
    // icon changes, before the background database job runs.
    private var bookmarkSaved = false
    // Footer spinner for paged loading. onLoadMore shows it, and notifyComplete and showError hide
    // it.
    private var endlessProgressBar: EndLessScrollProgressBar? = null
    // Set at the end of onCreateView. onDestroy reads it with endTime to measure engage time.
    private var startTime: Long = 0
    private var endTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loader is created once per fragment instance, before any view exists.
        storyApi = CollectionLoader()
        setHasOptionsMenu(true)
    }

    // Receives the first collection found for the story in loadCollections.
    fun setStoryCollection(collectionResponse: StoryCollection) {
        storyCollection = collectionResponse
    }

    // Builds a plain-text share with the subheadline and the story URL (base_url resource plus
    // slug). When the download-link preference is non-empty it is appended, with a blank line
    // between each part. Example: subheadline "A", no link gives "A \n" followed by the URL.
    fun shareStory(story: Story) {
        val sendIntent: Intent = Intent(Intent.ACTION_SEND)
        val title = story.subHeadLine ?: ""
        // Asserts a context, so this throws if it is called while the fragment is detached.
        val webUrl = context!!.getResources().getString(R.string.base_url) + story.slug
        val additionalText = AppUtils.getStringPref(context!!, "APP_DOWNLOAD_LINK_TO_SHARE")
        sendIntent.setType("text/plain")
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, story.headline)
        if (additionalText.length > 0) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, title + " \n\n" + webUrl + " \n\n" + additionalText)
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT, title + " \n" + webUrl)
        }
        // The share is reported with the label "Share via" before the chooser opens, so the event
        // is counted even if the user cancels.
        val mFirebaseAnalytics: QuintypeAnalyticsService? = QuintypeAnalyticsService.getInstance()
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.notifyContentShare(story, "Share via")
        }
        val chooserIntent: Intent = Intent.createChooser(sendIntent, "Share via")
        startActivity(chooserIntent)
    }

    // Hides or shows the title bar depending on scroll direction, and turns a request for another
    // page into a call to loadStoryPage.
    private val scrollListener = object : RecyclerScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            this@VideoCategoryFragment.recyclerView.createVerticalLayoutManager().findFirstVisibleItemPosition()

            // the title bar is only toggled while the list is settling after a fling
            if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                // A positive dy means the list content moves up, which hides the bar. A negative
                // dy shows it again. When dy is 0 the bar is left as it is.
                if (dy > 0) {
                    if(controlsVisible) {
                        titleLayout?.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up_out_anim))
                        titleLayout?.visibility = View.GONE
                        controlsVisible = false
                    }
                } else if (dy < 0) {
                    if(!controlsVisible) {
                        titleLayout?.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_down_in_anim))
                        titleLayout?.visibility = View.VISIBLE
                        controlsVisible = true
                    }
                }
            }
        }

        fun onPositionChanged(npos: Int, i: Int) {

        }

        // The footer progress bar shown here is hidden again in notifyComplete, which also calls
        // onLoadFinished on this listener.
        override fun onLoadMore(currentPage: Int) {
            endlessProgressBar?.showProgressBar()
            // The page number comes from RecyclerScrollListener. Any page other than 0 appends to
            // the list without clearing it.
            loadStoryPage(currentPage)
        }
    }

    // Looks up every view, restores a kept adapter, and wires the icon click handlers. Loading
    // itself starts later, in onActivityCreated.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.video_category_fragment, container, false)
        titleLayout = view.findViewById(R.id.video_category_fragment_title_layout)
        recyclerView = view.findViewById(R.id.video_category_fragment_recycler_view)
        progressBar = view.findViewById(R.id.video_category_fragment_progress_bar)
        youTubePlayerView = view.findViewById(R.id.video_category_youtube_player)
        sectionNameView = view.findViewById(R.id.collection_explorer_section_name)
        apiKey = AppUtils().youtubeApiKey(view.context)
        dailyMotionPlayer = view.findViewById(R.id.dm_player_web_view)
        dailyMotionPlayer?.visibility = View.GONE
        retryContainer = view.findViewById(R.id.retry_container)
        errorMessageView = view.findViewById(R.id.error_message)
        retryButton = view.findViewById(R.id.retry_button)
        headlineView =  view.findViewById(R.id.video_category_fragment_title_tv)
        // Unlike the other lookups, these five are asserted non-null, so a layout without any of
        // these ids throws here.
        authorView = view.findViewById<TextView>(R.id.video_category_fragment_author_tv)!!
        publishedTimeView = view.findViewById<TextView>(R.id.video_category_fragment_published_time)!!
        brandIconView = view.findViewById<ImageView>(R.id.video_category_fragment_row_brand_icon)!!
        expandIcon = view.findViewById<ImageView>(R.id.video_categoty_fragment_expand_icon)!!
        endlessProgressBar = view.findViewById<EndLessScrollProgressBar>(R.id.video_category_fragment_pb_end_progress)!!
        whatsappIcon = view.findViewById(R.id.video_category_fragment_iv_whatsapp_icon)
        shareIcon = view.findViewById(R.id.video_category_fragment_iv_share_icon)
        bookmarkIcon = view.findViewById(R.id.video_category_fragment_iv_bookmark_icon)
        fullscreenContainer = view.findViewById(R.id.full_screen_view_container)
        // With automatic initialization turned off, the player starts only through the initialize
        // call in playElement, which passes the IFramePlayerOptions with controls and fullscreen
        // enabled.
        youTubePlayerView?.enableAutomaticInitialization = false
        database = AppDatabase.getInstance(view.context)

        recyclerView.layoutManager = recyclerView.createVerticalLayoutManager()

        // This branch runs only on a view re-creation, because the adapter is first built in
        // onActivityCreated, which runs after this method.
        if (collectionAdapter != null) {
            // A kept adapter with items is attached to the new RecyclerView and refreshed. A kept
            // adapter with an empty list shows the "oops" error and retry button instead.
            if (collectionInnerList.size != 0) {

                recyclerView.adapter = collectionAdapter
                collectionAdapter?.updateCollectionList(collectionInnerList)
                recyclerView.isNestedScrollingEnabled = false
                ViewCompat.setNestedScrollingEnabled(recyclerView, false)

            } else {
                logdExt(" mCollectionAdapter != null    no data to show")
                showError(getResources().getString(R.string.oops))
            }
        }
        // The title bar gets a click listener that does nothing, so taps on it are consumed.
        titleLayout?.setOnClickListener{onNoOpClick(it)}
        // Opens the description sheet with the current story's subheadline. When the activity is
        // null, there is no fragment manager and nothing is shown.
        expandIcon?.setOnClickListener {
            val ft = activity?.supportFragmentManager
            val bundle: Bundle = Bundle()
            bundle.putString("description", story?.subHeadLine)
            val newFragment: VideoDescriptionSheet = VideoDescriptionSheet.newInstance(bundle)
            if (ft != null) {
                newFragment.show(ft, newFragment.getTag())
            }
        }
        // This handler, the share handler and the bookmark handler each assert story is non-null,
        // so they rely on loadStory having succeeded before the icons are tapped.
        whatsappIcon?.setOnClickListener{
            shareToWhatsApp(story!!)
        }
        shareIcon?.setOnClickListener{
            shareStory(story!!)
        }
        bookmarkIcon?.setOnClickListener{
            toggleBookmark(story!!)
        }
        // Engage-time measurement starts when the view is built, not when the story finishes
        // loading.
        startTime = System.currentTimeMillis()
        return view
    }

    // Called for each fullscreen toggle request from the Dailymotion player, just before the
    // player activity is launched.
    private fun toggleFullscreen() {
        fullscreenToggled = !fullscreenToggled
        dailyMotionPlayer?.setFullscreenButton(fullscreenToggled)
    }


    // Rewrites the embed's width/height attributes so the player fits the screen width.
    private fun scaleEmbedHtml(htmlData : String) : String {
        // For an embed without both a width and a height attribute, this is returned unchanged.
        var styledHTML = htmlData
        var width : String? = null
        var height  : String? = null
        tag
        "Matcher Initial string = $styledHTML"
        var matcher : Matcher = Pattern.compile("width=\"\\d+\"").matcher(styledHTML)
        // The loop walks every match but keeps only the first one. The height loop below works the
        // same way.
        while (matcher.find()) {
            if (width == null) {
                println(matcher.group())
                tag
                "Matcher found width = " + matcher.group()
                width = matcher.group()
            }
        }

        matcher = Pattern.compile("height=\"\\d+\"").matcher(styledHTML)
        while (matcher.find()) {
            if (height == null) {
                println(matcher.group())
                tag
                "Matcher width = " + matcher.group()
                height = matcher.group()
            }
        }
        // Both attributes must be present. The digits are then stripped out of them and parsed as
        // integers.
        if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {

            width = if (width != null) width.replace("[^0-9]".toRegex(), "") else null
            height = if (height != null) height.replace("[^0-9]".toRegex(), "") else null

            val widthInt: Int = Integer.parseInt(width!!)
            val heightInt: Int = Integer.parseInt(height!!)

            // The screen width below is measured in density-independent units: widthPixels divided
            // by density.
            val displaymetrics : DisplayMetrics? = dailyMotionPlayer?.context?.resources?.displayMetrics
            val windowManager = dailyMotionPlayer?.context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(displaymetrics)
            val screenWidth: Int = (if (displaymetrics != null) (displaymetrics.widthPixels / displaymetrics.density).toInt() else null) as Int

            // The new width leaves a margin of 16 units, and the height keeps the embed's aspect
            // ratio. Example: embed 480×270 on a 360-unit screen gives width 344 and height
            // 270/480×344 = 193.5, truncated to 193.
            val scaledWidth = screenWidth - 16
            val scaledHeight = (heightInt.toFloat() / widthInt * scaledWidth).toInt()

            tag
            "height = $scaledHeight , width = $scaledWidth"

            // Only the matched height and width attributes are rewritten, height first and then
            // width; other occurrences of those digits are left alone.
            styledHTML = styledHTML.replace("height=\"$height\"", "height=\"$scaledHeight\"")
            styledHTML = styledHTML.replace("width=\"$width\"", "width=\"$scaledWidth\"")

        }
        return styledHTML
    }

    // Builds the same text as shareStory but sends it only to the WhatsApp package, with the
    // analytics label "WhatsApp". When the package is not found, only a short toast is shown.
    private fun shareToWhatsApp(story: Story) {
        val title = story.subHeadLine ?: ""
        val webUrl = context!!.getResources().getString(R.string.base_url) + story.slug
        val additionalText = AppUtils.getStringPref(context!!, "APP_DOWNLOAD_LINK_TO_SHARE")
        val WHATSAPP_PACKAGE_NAME = "com.whatsapp"

        if (isAppInstalled(WHATSAPP_PACKAGE_NAME)) {
            val shareData = Intent(Intent.ACTION_SEND)
            shareData.setType("text/plain")
            // setPackage restricts the chooser to WhatsApp's own share targets.
            shareData.setPackage(WHATSAPP_PACKAGE_NAME)
            shareData.setAction(Intent.ACTION_SEND)
            if (additionalText != null && additionalText.length > 0) {
                shareData.putExtra(Intent.EXTRA_TEXT, title + " \n\n" + webUrl + " \n\n" + additionalText)
            } else {
                shareData.putExtra(Intent.EXTRA_TEXT, title + " \n" + webUrl)
            }

            val mFirebaseAnalytics: QuintypeAnalyticsService? = QuintypeAnalyticsService.getInstance()
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.notifyContentShare(story, "WhatsApp")
            }
            startActivity(Intent.createChooser(shareData, "WhatsApp"))

        } else {
            Toast.makeText(context!!, "WhatsApp not available", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * helper to determine if an app is installed on android device
     * @param packageName package of the application
     * @return true if specified package already exists else false
     */
    private fun isAppInstalled(packageName: String): Boolean {
        // Scans the installed-application list and compares package names exactly. The first match
        // returns true.
        val pm = context!!.getPackageManager()
        val packages = pm.getInstalledApplications(0)
        for (packageInfo in packages) {
            if (packageInfo.packageName == packageName) {
                return true
            }
        }
        return false
    }

    // Flips bookmarkSaved and the icon right away on the caller's thread. The database insert or
    // delete then runs on Schedulers.io, so the icon does not wait for the write.
    private fun toggleBookmark(story: Story) {
        val currentDate = DateConverter().fromTimestamp(Calendar.getInstance().timeInMillis) as Date
        // Uses the first author's name when the authors list is non-empty, otherwise authorName
        // (or "" when it is null). The first author's name is asserted non-null.
        val authorName = if ((story.authors?.size ?: 0) > 0) story.authors()?.get(0)?.name!! else story.authorName ?: ""
        // Marked "true" only when access equals "subscription". Any other or empty value gives
        // "false".
        val isPremium = if (!TextUtils.isEmpty(story.access) && story.access == "subscription") "true" else "false"

        // Both branches build a BookmarkEntity with the story's slug, headline, author, an image
        // key, the current date, id, premium flag and two empty strings. They cast slug and id to
        // String, which throws inside the callable when either is null.
        if (bookmarkSaved){
            bookmarkSaved = false
            // fromCallable defers the delete until subscription, and subscribeOn moves it onto the
            // io scheduler.
            Observable.fromCallable {
                database?.bookmarkDao()?.delete(BookmarkEntity(
                        story.slug as String,
                        story.headline,
                        authorName,
                        story.heroImageS3Key,
                        currentDate,
                        story.id() as String,
                        isPremium,
                        "",
                        ""
                ))

            }.subscribeOn(Schedulers.io()).subscribe()
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_unselected)
        } else  {
            // The insert subscription is added to the inherited disposables.
            bookmarkSaved = true
            disposables.add(Observable.fromCallable {
                // The hero image key comes from the story's alternative home hero image when it
                // exists, and otherwise from the story's own heroImageS3Key.
                val image_s3_key = story.alternative?.getHome()?.getDefault()?.getHeroImage()?.getHeroImageS3Key() ?: story.heroImageS3Key
                database?.bookmarkDao()?.insert(BookmarkEntity(
                        story.slug as String,
                        story.headline,
                        authorName,
                        image_s3_key,
                        currentDate,
                        story.id() as String,
                        isPremium,
                        "",
                        ""
                ))
            }.subscribeOn(Schedulers.io()).subscribe())
            bookmarkIcon?.setImageResource(R.drawable.ic_bookmark_dark_selected)
        }
    }


    // Stops loader work, releases both players, then reports how long the fragment was alive to
    // WebEngage and Firebase, under the event name "video_player_pg_engage".
    override fun onDestroy() {
        storyApi?.dispose()
        dailyMotionPlayer?.release()
        youTubePlayerView?.release()
        endTime = System.currentTimeMillis()
        // Normalizing to a seconds-only period puts the whole span in the seconds field. Example:
        // 2 minutes 5 seconds becomes 125 seconds.
        val duration = Interval(startTime, endTime).toPeriod().normalizedStandard(PeriodType.seconds()).toPeriod()
        val periodFormatterBuilder = PeriodFormatterBuilder()
        // The formatter prints only the seconds field, so the value above is sent as "125".
        val engageTime = periodFormatterBuilder.appendSeconds()
                .toFormatter()
        engageTime.print(duration)
        val engageParams = HashMap<String, String>()
        val mpEvent = Bundle()
        // Article id and title are added only when the current story has them, so an engage event
        // for a story that never loaded carries just engage_time.
        if (story?.id != null) {
            engageParams.put(AppConstants.articleIdKey, story?.id!!)
            mpEvent.putString(AppConstants.articleIdKey, story?.id)
        }
        if (story?.headline != null) {
            engageParams.put(AppConstants.articleTitleKey, story?.headline()!!)
            mpEvent.putString(AppConstants.articleTitleKey, story?.headline()!!)
        }

        engageParams.put("engage_time", engageTime.print(duration))
        mpEvent.putString("engage_time", engageTime.print(duration))
        // WebEngage is tracked only when its SDK reports it is engaged. The Firebase event below
        // is always logged.
        if (WebEngage.isEngaged()) {
            WebEngage.get().analytics().track("video_player_pg_engage", engageParams)
        }

        val firebaseAnalyticsService = AnalyticsTracker()
        firebaseAnalyticsService.logFirebaseEvent("video_player_pg_engage", mpEvent)

        // super.onDestroy runs last, after the tracking above.
        super.onDestroy()
    }


    // Fetches the collections that contain the story and keeps the first one. Every non-null
    // response then tracks an article view with payWall, which is asserted non-null. Errors go to
    // NoOpThrowableHandler, so a failed fetch tracks nothing.
    private fun loadCollections(story: Story?, payWall: String?) {
        // Nothing happens until loadStory has created the view model, or when the story has no id.
        if (videoViewModel != null) {
            if (story?.id != null) {
                disposables.add(videoViewModel?.getStoryCollections(story?.id)
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({ response ->
                            if (response != null) {
                                if (response.storyCollections.size != 0 && response.storyCollections != null) {
                                    setStoryCollection(response.storyCollections.first())
                                    AnalyticsTracker.getInstance().trackArticleView(activity, this@VideoCategoryFragment.story, payWall!!, "ArticleView", "")
                                } else {
                                    AnalyticsTracker.getInstance().trackArticleView(activity, this@VideoCategoryFragment.story, payWall!!, "ArticleView", "")

                                }
                            } else {
                                AnalyticsTracker.getInstance().trackArticleView(activity, this@VideoCategoryFragment.story, payWall!!, "ArticleView", "")
                            }
                        }, { NoOpThrowableHandler(it) })!!)
            }
        }
    }

    // Sends three analytics calls for a non-null story: a "NewsArticleScreen" screen and an
    // "Article View" event with the full parameters, then a "Page View" event with only id and
    // title. A null story sends nothing.
    fun trackStoryView(story: Story?) {
        val articleParams = HashMap<String, String>()
        if (story != null) {
            if (story.id != null) {
                articleParams.put(AppConstants.articleIdKey, story.id())
            }
            if (story.headline != null) {
                articleParams.put(AppConstants.articleTitleKey, story.headline()!!)
            }
            // The first section's name goes in as "Category" only when the section list is
            // non-empty.
            story.sections?.let {
                if (!it.isEmpty() && story.sections.size > 0) {
                    articleParams.put("Category", story.sections()[0].name.toString())
                }
            }

            if (story.authorName != null) {
                articleParams.put(AppConstants.authorKey, story.authorName())
            }

            // The article type is always reported as "Free", and the same value is passed to
            // loadCollections below.
            articleParams.put(AppConstants.articleTypeKey, "Free")
            story.template?.let {
                articleParams.put("atype", it)
            }
            // Tags are sent as the list's toString text, not as separate values.
            if (story.tags() != null) {
                articleParams.put(AppConstants.tagsKey, story.tags().toString())
            }
            if (story.storyMetaData.getStoryAttributes() != null) {
                // Each of these five story attributes is read as a JSON array, and only its first
                // element's string is sent, under its matching key.
                if (story.storyMetaData?.getStoryAttributes()?.get("newsneeds")?.asJsonArray?.get(0)?.asString != null) {
                    articleParams.put(AppConstants.newsNeedsKey, story.storyMetaData?.getStoryAttributes()?.get("newsneeds")?.asJsonArray?.get(0)?.asString!!)
                }
                if (story.storyMetaData?.getStoryAttributes()?.get("location")?.asJsonArray?.get(0)?.asString != null) {
                    articleParams.put(AppConstants.locationKey, story.storyMetaData?.getStoryAttributes()?.get("location")?.asJsonArray?.get(0)?.asString!!)
                }
                if (story.storyMetaData?.getStoryAttributes()?.get("articletype")?.asJsonArray?.get(0)?.asString != null) {
                    articleParams.put(AppConstants.contentTypeKey, story.storyMetaData?.getStoryAttributes()?.get("articletype")?.asJsonArray?.get(0)?.asString!!)
                }
                if (story.storyMetaData?.getStoryAttributes()?.get("shortnews")?.asJsonArray?.get(0)?.asString != null) {
                    articleParams.put(AppConstants.shortNewsKey, story.storyMetaData?.getStoryAttributes()?.get("shortnews")?.asJsonArray?.get(0)?.asString!!)
                }
                if (story.storyMetaData?.getStoryAttributes()?.get("cluster")?.asJsonArray?.get(0)?.asString != null) {
                    articleParams.put(AppConstants.clusterKey, story.storyMetaData?.getStoryAttributes()?.get("cluster")?.asJsonArray?.get(0)?.asString!!)
                }

            }

            val analytics: AnalyticsTracker = AnalyticsTracker.getInstance()

            analytics.trackEvent(requireActivity(), TrackingSource.SCREEN, "NewsArticleScreen", articleParams)

            analytics.trackEvent(requireActivity(), TrackingSource.EVENT, "Article View", articleParams)

            // Collection lookup and its article-view tracking run between the article event and
            // the page-view event.
            loadCollections(story, "Free")

            val page_view = HashMap<String, String>()
            if (story.id != null) {
                page_view.put(AppConstants.articleIdKey, story.id())
            }
            if (story.headline != null) {
                page_view.put(AppConstants.articleTitleKey, story.headline())
            }
            analytics.trackEvent(requireActivity(), TrackingSource.EVENT, "Page View", page_view)
        }


    }

    // Hides both spinners, shows the retry panel with the message, and installs the retry action.
    // That action is replaced each time this runs.
    private fun showError(error: CharSequence?) {
        endlessProgressBar?.hideProgressBar()
        progressBar.hide()
        retryContainer?.visibility = View.VISIBLE
        errorMessageView?.text = error
        retryButton?.setOnClickListener {
            UiDispatcher.schedule {
                // With a network connection, retry resets the scroll listener's paging and
                // requests page 0, which clears the list. Without one, the no-internet error is
                // shown again, and MainActivity hosts also get the offline dialog.
                if(activity!!.isNetworkAvailable()) {
                    progressBar.show()
                    retryContainer?.visibility = View.GONE
                    scrollListener.reset()
                    loadStoryPage(0)
                } else {
                    showError(activity?.getText(R.string.no_internet))
                    if(activity is MainActivity) {
                        (activity as MainActivity).showOfflineDialog()
                    }
                }
            }
        }
    }

    private fun hideRetryContainer() {
        retryContainer?.visibility = View.GONE
    }

    // Page 0 first clears the inherited list so a first load or a retry replaces it. Later pages
    // append. Both requests ask for the same story field list and pass this fragment as the
    // listener for the results.
    private fun loadStoryPage(page: Int) {
        if (page == 0) {
            collectionInnerList.clear()
            storyApi?.loadCollection2(collectionSlug, page, pageSize, "id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,story-template,metadata,read-time,cards", this)
        } else {
            storyApi?.loadCollection2(collectionSlug, page, pageSize, "id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,story-template,metadata,read-time,cards", this)
        }
    }

    // Shows the description sheet with the collection name as its text. The slug and position are
    // not used.
    override fun onItemSelected(slug: String, collectionName: String, position: Int) {
        val ft = activity?.supportFragmentManager
        val bundle: Bundle = Bundle()
        bundle.putString("description", collectionName)
        val newFragment: VideoDescriptionSheet = VideoDescriptionSheet.newInstance(bundle)
        if (ft != null) {
            newFragment.show(ft, newFragment.getTag())
        }
    }

    // Passes the story at the tapped position to the reload listener with collectionSlug and an
    // empty collection name. The story there is asserted non-null. Without a reload listener, only
    // the pauses below happen.
    override fun onSectionChanged(slug: String, position: Int) {
        reloadListener?.onReloadVideoPage(collectionInnerList[position].story!!, collectionSlug, "")
        // Playback of the story being left is paused; releasing the players and logging engage
        // time are left to onDestroy.
        dailyMotionPlayer?.pause()
        if (::youTubePlayer.isInitialized) youTubePlayer.pause()
    }

    override fun onPaymentClick(collectionId: String, story: Story?, isAuthReq: Boolean, originalPrice: String?, discountedPrice: String?, url: String) {
    }

    override fun onUrlClick(url: String) {}

    override fun onSubMenuSelected(slug: String, position: Int, collectionname: String) {}

    override fun onPositionChanged(slugPosition: Int) {
        TODO("Not yet implemented")
    }

    override fun onBeforeAction() {
    }

    fun onScrollToTop() {
    }

    fun onRefresh() {
    }

    // Ignored once the fragment is detached. After each detail is processed, the whole inherited
    // list is pushed to the adapter again.
    override fun notifyChange(data: ArrayList<CollectionDetail>) {
        if (!isAdded) return
        for (collectionDetail in data) {
            logdExt("level Observed Thread " + isMainThread() + " after Emit:" + collectionDetail.title)

            val itemList = collectionDetail.items

            // A detail with items adds recommendation entries only while no story is playing. Once
            // a story is set, item-based details add nothing.
            if (itemList != null && !itemList.isEmpty()) {
                logdExt("comming inside homefragment prepareLayoutEngine if condition && mLinkedHashMap.values.toList().get(index).outerCollectionInnerItem is === " + collectionDetail.items)
                if (story == null) {
                    val recommendationList = createCurrentStoryRecommendations(
                            collectionDetail.items as ArrayList<InnerCollectionItemModel>,
                            collectionDetail.associatedMetadata,
                            collectionDetail.slug,
                            collectionDetail.title!!, collectionDetail.metadata!!, collectionDetail.totalCount as Int, "")
                    collectionInnerList.addAll(recommendationList)

                }
            } else if (collectionDetail.story != null) {
                // A single-story detail is added unless it is the story already playing. Example:
                // playing id "a" skips a detail with story "a" but adds one with story "b".
                if (story == null || !collectionDetail.story!!.id.equals(story!!.id)) {
                    val associatedMetadata = AssociatedMetadata()
                    associatedMetadata.setAssociatedMetadataLayout("five-story-one-ad-one-widget")
                    associatedMetadata.setAssociatedMetadataTheme("dark")
                    // The story is added with 1048 and a fixed dark "five-story-one-ad-one-widget"
                    // metadata. collectionSlug is passed for both slug arguments.
                    addStoryItemWithSlug(collectionInnerList, 1048, collectionDetail.story as Story, associatedMetadata, collectionSlug, collectionSlug)
                }
            }

            collectionAdapter?.updateCollectionList(collectionInnerList)
        }
    }



    // Runs after a page finishes loading. It clears every loading indicator and tells the scroll
    // listener the next page may be requested.
    override fun notifyComplete() {
        if (!isAdded) return
        hideRetryContainer()
        progressBar.hide()
        endlessProgressBar?.hideProgressBar()
        scrollListener.onLoadFinished()
        controlsVisible = true
        // With no story playing yet, the first list entry becomes the playing story and is removed
        // so it does not appear twice. Example: list [s1, s2, s3] plays s1 and shows [s2, s3].
        // That first entry's slug is asserted non-null.
        if (story == null) {
            if (collectionInnerList != null && !collectionInnerList.isEmpty()) {
                loadStory(collectionInnerList[0].story?.slug!!, false, 0)
                collectionInnerList.removeAt(0)
                collectionAdapter?.updateCollectionList(collectionInnerList)
            }
        }
    }

    // Empty listener: the title bar consumes taps.
    private fun onNoOpClick(view: View) {

    }

    // Picks the player from the element. A non-empty decoded JS embed uses the Dailymotion path.
    // Any other element uses the YouTube path with the element's URL.
    fun playElement(storyElement: StoryElement) {
        if (!lastElementId.equals(storyElement.id())) {
            lastElementId = storyElement.id()
            if (!TextUtils.isEmpty(storyElement.decodedJsEmbed())) {
                val embedHtml = scaleEmbedHtml(storyElement.decodedJsEmbed())
                if (embedHtml.contains("www.dailymotion.com")) {
                    dailyMotionPlayer?.visibility = View.VISIBLE
                    youTubePlayerView?.visibility = View.GONE
                    val urlArray = embedHtml.split("/")
                    val videoIdWithQuotes = urlArray[urlArray.size - 2].split("\"")
                    val videoId = videoIdWithQuotes[0]
                    dailyMotionPlayer?.setEventListener { event ->
                        when (event) {
                            is FullScreenToggleRequestedEvent -> {
                                // A fullscreen request flips the local flag, then the inline
                                // player is paused and playback moves to
                                // DailyMotionPlayerActivity. The activity gets the video id and
                                // the last reported time. NEW_TASK is set because the activity
                                // starts from a plain context.
                                toggleFullscreen()

                                UiDispatcher.schedule {
                                    dailyMotionPlayer?.pause()
                                    val i: Intent = Intent(context, DailyMotionPlayerActivity::class.java)
                                    i.putExtra(DailyMotionPlayerActivity.videoUrlKey(), videoId)
                                    i.putExtra(DailyMotionPlayerActivity.secondKey(), playbackPosition)
                                    i.putExtra(DailyMotionPlayerActivity.videoTypeKey(), "video")
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context?.startActivity(i)
                                }
                            }
                            is SeekedEvent -> {
                            }
                            is TimeUpdateEvent -> {
                                // Keeps the latest playback time so fullscreen playback can resume
                                // from it. A null time throws.
                                playbackPosition = event.time!!.toDouble()
                            }
                            is ControlChangeEvent -> {
                            }
                            else -> {
                            }
                        }
                    }
                    val params = mapOf("video" to videoId)
                    dailyMotionPlayer?.load(params)
                    dailyMotionPlayer?.setPlayWhenReady(false)
                }
            } else {
                // This path needs a URL with a "v" query parameter. With no URL nothing loads.
                // With no "v" parameter the player initializes but no video is loaded.
                dailyMotionPlayer?.visibility = View.GONE
                youTubePlayerView?.visibility = View.VISIBLE
                youTubePlayerView?.invalidate()

                if (storyElement.url() != null) {
                    val videoId = Uri.parse(storyElement.url()).getQueryParameter("v")
                    try {
                        // Player options turn on both the controls and the fullscreen button.
                        val options = IFramePlayerOptions.Builder().controls(1).fullscreen(1).build()
                        // Only the first YouTube element ever initializes the player. The video is
                        // loaded in onReady, where the player reference is also stored for later
                        // pause and fullscreen calls.
                        if (!playerInitialized) {
                            youTubePlayerView?.initialize(object : AbstractYouTubePlayerListener() {
                                override fun onReady(youTubePlayer: YouTubePlayer) {

                                    if (!playerInitialized) {
                                        playerInitialized = true
                                        videoId?.let {
                                            this@VideoCategoryFragment.youTubePlayer = youTubePlayer
                                            youTubePlayer.loadVideo(it, 0.0f)
                                        }
                                    }
                                }
                            }, options)
                        }
                        // Each call that reaches this point adds another state listener. The
                        // listener pauses the player when its state is UNKNOWN and records the
                        // current second.
                        youTubePlayerView?.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                            override fun onReady(youTubePlayer: YouTubePlayer) {
                            }

                            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                                super.onStateChange(youTubePlayer, state)
                                if (state == PlayerConstants.PlayerState.UNKNOWN) {
                                    youTubePlayer.pause()
                                }
                            }

                            override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                                super.onCurrentSecond(youTubePlayer, second)
                                setPlaybackSeconds(second.toInt())
                            }
                        })
                        // In fullscreen, the player's fullscreen view moves into
                        // fullscreenContainer, the activity switches to landscape and the action
                        // bar hides. Exiting reverses each step. Both handlers cast the host to
                        // VideoCategoryActivity.
                        youTubePlayerView?.addFullscreenListener(object : FullscreenListener {
                            override fun onExitFullscreen() {
                                fullscreenActive = false
                                youTubePlayerView?.setVisibility(View.VISIBLE)
                                fullscreenContainer?.setVisibility(View.GONE)
                                fullscreenContainer?.removeAllViews()
                                (activity as VideoCategoryActivity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                val activity = activity
                                if (activity is AppCompatActivity) {
                                    (activity as AppCompatActivity?)?.supportActionBar?.show()
                                }
                            }

                            override fun onEnterFullscreen(fullscreenView: View, exitFullscreen: () -> Unit) {
                                fullscreenActive = true
                                youTubePlayerView?.setVisibility(View.GONE)
                                fullscreenContainer?.setVisibility(View.VISIBLE)
                                fullscreenContainer?.addView(fullscreenView)
                                (activity as VideoCategoryActivity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                                val activity = activity
                                if (activity is AppCompatActivity) {
                                    (activity as AppCompatActivity?)?.supportActionBar?.hide()

                                }
                            }

                        })
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        } else {
            tag
            "Bounded Id is " + lastElementId
        }

    }

    // Fetches the story by slug on the io scheduler and handles it on the main thread. The premium
    // and page arguments are not used.
    private fun loadStory(slug: String, premium: Boolean, page: Int) {

        if (videoViewModel == null) {
            // The view model is scoped to this fragment and created once.
            videoViewModel = ViewModelProviders.of(this).get(VideoViewModel::class.java)
        }
        // Fills the title bar from the story and refreshes analytics, then builds the presenter's
        // video element list and plays element 0. The cast of that element to StoryElement throws
        // when the presenter returns null.
        val onSuccess = { slugStory: SlugStory ->
            story = slugStory.story

            if (story?.lastPublishedAt != null && story?.lastPublishedAt.toString().length > 0) {
                // The published-time text comes from AppUtils.timeAgo on lastPublishedAt, and
                // needs a context.
                publishedTimeView?.let {
                    it.text = AppUtils().timeAgo(story?.lastPublishedAt!!, context!!)
                }
            }
            if (story?.headline != null && story?.headline?.length!! > 0) {

                headlineView?.let {
                    it.text = story?.headline
                }
            }

            if (story?.sections?.get(0)?.displayName != null && story?.sections?.get(0)?.displayName?.length!! > 0) {
                sectionNameView?.let {
                    it.text = story?.sections?.get(0)?.displayName
                }

            }

            if (story?.authors!!.size > 0) {
                // The first author sets the name and a tap handler that opens that author's
                // profile. With no authors, authorName is used instead with the "video" icon. The
                // authors list itself is asserted non-null.
                val author = story?.authors!!.get(0)
                authorView?.let {
                    it.text = author.name?.trim()
                }
                authorView?.setOnClickListener{
                    UiDispatcher.schedule {
                        val authorFragment = AuthorProfileFragment.newInstance(author)
                        callback?.replaceFragment(authorFragment, authorFragment.screenName,"")
                    }
                }
                // contributorIcon is called with "text" when the author has a contributor role
                // name, and with "video" otherwise.
                val brandIcon : Drawable?
                if(!TextUtils.isEmpty(author.contributorRole?.name)) {
                    brandIcon = ContextCompat.getDrawable(brandIconView?.context!!, AppUtils().contributorIcon("videographer", "text"))
                } else {
                    brandIcon = ContextCompat.getDrawable(brandIconView?.context!!, AppUtils().contributorIcon("videographer", "video"))
                }
                brandIconView?.setImageDrawable(brandIcon)

            } else if (!TextUtils.isEmpty(story?.authorName)) {
                authorView?.let {
                    it.text = story?.authorName
                }
                val brandIcon = ContextCompat.getDrawable(brandIconView?.context!!, AppUtils().contributorIcon("videographer", "video"))
                brandIconView?.setImageDrawable(brandIcon)

            }

            titleLayout?.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_down_in_anim))
            titleLayout?.visibility = View.VISIBLE
            controlsVisible = true

            collectionAdapter?.notifyDataSetChanged()
            storyPresenter = StoryPresenter.createDefaultStoryPresenter(story)
            storyPresenter?.updateVideoStoryElementList()

            hideRetryContainer()
            retryButton?.visibility = View.GONE

            QuintypeAnalyticsService.getInstance()?.notifyStoryVisit(story!!)
            trackStoryView(story)

            if (story!!.sections().size > 0) {
                // Logs a section view for the first section on the io scheduler, and needs the
                // fragment to still have a context when it runs.
                disposables.add(Observable.fromCallable {
                    val appUtils = AppUtils()
                    appUtils.logSectionView(context!!.applicationContext, "ArticlePage", story!!.sections().get(0).name.toString())
                }
                        .subscribeOn(Schedulers.io()
                        ).subscribe())
            }
            val element = storyPresenter?.getElement(0)
            playElement(element as StoryElement)

        }
        // On failure, only the retry panel and button are shown.
        val onError: (Throwable) -> Unit = { t: Throwable ->
            tag
            "error " + t.message
            retryContainer?.visibility = View.VISIBLE
            retryButton?.visibility = View.VISIBLE
        }

        // The subscription is added to the inherited disposables.
        disposables.add(videoViewModel?.getStoryBySlug(slug)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ onSuccess(it) }, { onError(it) })!!)

    }

    // Runs after onCreateView, so the RecyclerView already exists when the adapter is first
    // attached here.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity

        // Offline, nothing loads. The error and retry panel appear instead, plus the offline
        // dialog for MainActivity hosts.
        if (NetworkUtils.isConnected(activity?.applicationContext!!)) {
            if (TextUtils.isEmpty(arguments?.getString("HomeFragment.ExtraSlug"))) {
                collectionSlug = "videos"
                QuintypeAnalyticsService.getInstance()?.notifyCollectionVisitPageView(collectionSlug)
            } else {
                // A non-empty slug argument replaces the default "videos". Only the default slug
                // reports a collection visit.
                collectionSlug = arguments?.getString("HomeFragment.ExtraSlug")!!
            }

            if (arguments?.getString("story") != null) {
                val storyJson = arguments?.getString("story")
                if (storyJson != null && storyJson.length != 0) {
                    // The story arrives as JSON and is parsed with StoryTypeToken, so the playing
                    // story is known before any page loads.
                    this.story = Gson().fromJson<Story>(storyJson,
                            StoryTypeToken().type)
                }
            }

            if (story != null) {
                // Starting the story now means notifyComplete finds story non-null and leaves the
                // first list entry in place.
                loadStory(story?.slug!!, false, 0)
            }

            // The adapter and scroll listener are set up only once per fragment. onCreateView
            // handles reattaching on later view re-creations.
            if (collectionAdapter == null) {
                collectionAdapter = CollectionAdapter2(collectionInnerList, callback, this, this, context, this, this, this@VideoCategoryFragment, childFragmentManager)
                recyclerView.adapter?.setHasStableIds(true)
                recyclerView.setHasFixedSize(true)
                recyclerView.adapter = collectionAdapter

                recyclerView.addOnScrollListener(scrollListener)
                collectionAdapter?.setActivity(activity!!)
            }

            // The first page is requested even when a story was passed in, to fill the list below
            // the player.
            loadStoryPage(0)
        } else {
            showError(activity?.getText(R.string.no_internet))
            if(activity is MainActivity) {
                (activity as MainActivity).showOfflineDialog()
            }
        }

        // Screen tracking runs whether or not the network was available.
        trackEvent(activity, TrackingSource.SCREEN, "[videos] ", null, "videos")
        // Casts the context to Activity, so the fragment must be attached to an Activity here.
        AppUtils.trackScreenView(context as Activity, "videos", "")
    }

    // Called from the YouTube listener with each whole second of playback.
    fun setPlaybackSeconds(seconds : Int) {
        this.playbackSeconds = seconds
    }

    // Set by the host. onSectionChanged uses it to switch the page to another story.
    fun setReloadListener(reloadVideoPage: VideoReloadListener) {
        this.reloadListener = reloadVideoPage
    }

    // Lets the host reload the page for a new story, given the story, collection slug and
    // collection name.
    interface VideoReloadListener {
        fun onReloadVideoPage(story : Story, slug : String, collectionName : String)
    }

    // In YouTube fullscreen, back asks the player to leave fullscreen, and the fullscreen listener
    // restores the layout. Otherwise the host, cast to VideoCategoryActivity, is finished.
    fun handleBackPress() {
        if(fullscreenActive) {
            youTubePlayer.toggleFullscreen()
        } else {
            (activity as VideoCategoryActivity).finish()
        }
    }
}
