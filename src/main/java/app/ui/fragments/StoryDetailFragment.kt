package app.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import app.adapters.StoryAdapter2
import app.adapters.StoryListener
import app.state.RequestParams
import app.stories.StoryStack
import app.story.holders.StoryTextViewHolder
import app.viewmodels.StoryViewModel
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.subscribe.SubscriptionHomeActivity
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.ui.main.models.PaywallResponseModel
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import viewmodels.UserAccessViewModel

/**
 * One page of the story pager: the story passed as "ARG_STORY_ITEM", shown element by element.
 * A subscription story is shown in full only to a paid reader ("P") or when the pager says the
 * reader has access to its collection ("arg_collection_access"); anyone else gets the paywall
 * block with a subscribe button instead of the story.
 *
 * The pager drives the page: it waits for [isViewReady] (the page is ready), then calls [loadStory].
 * The views are built in code because the app has no layout for this page.
 */
class StoryDetailFragment : BaseFragment() {

    /** Index of this page in the pager. */
    var pagerIndex: Int = 0

    /** True once the page's views exist, so the pager may load the story into them. */
    var isViewReady: Boolean = false
        private set

    var currentStory: Story? = null
        private set

    /** How far the reader has scrolled through the story, 0 to 100. */
    var readPercentage: Int = 0
        private set

    /** Display name of the story's first section, or null when it has none. */
    val sectionName: String?
        get() = currentStory?.sections?.firstOrNull()?.displayName

    /** Shows [title], usually the section name, as the host toolbar's title. */
    fun setToolbarTitle(title: String?) {
        callback?.getToolbar()?.title = title
    }

    /** When this page was created, in milliseconds. */
    val startTimeMillis: Long = System.currentTimeMillis()

    val mUserAccessViewModel: UserAccessViewModel by lazy { UserAccessViewModel() }

    var loaderView: AVLoadingIndicatorView? = null
        private set
    var actionsLayout: View? = null
        private set
    var subscribeButton: View? = null
        private set
    /** The comment count row and its text. */
    var commentCountRow: View? = null
        private set
    var commentCountView: TextView? = null
        private set
    lateinit var payWallMainContainer: View
        private set

    private var storyRecycler: RecyclerView? = null
    private var paywallMessage: TextView? = null
    private var storyAdapter: StoryAdapter2? = null
    private var shownStory: Story? = null
    private var slugLoad: Disposable? = null
    private var ttsPaused = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentStory = arguments?.getParcelable<Story>("ARG_STORY_ITEM")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = inflater.context
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val root = FrameLayout(context)

        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(content, FrameLayout.LayoutParams(MATCH, MATCH))

        val commentRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(padding, padding / 2, padding, padding / 2)
            visibility = View.GONE
        }
        val commentCountText = TextView(context)
        commentRow.addView(commentCountText)
        content.addView(commentRow, LinearLayout.LayoutParams(MATCH, WRAP))
        commentCountRow = commentRow
        commentCountView = commentCountText

        val recycler = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            addOnScrollListener(scrollTracker)
        }
        content.addView(recycler, LinearLayout.LayoutParams(MATCH, 0, 1f))
        storyRecycler = recycler

        val paywall = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
            visibility = View.GONE
        }
        val message = TextView(context).apply { gravity = Gravity.CENTER_HORIZONTAL }
        paywall.addView(message, LinearLayout.LayoutParams(MATCH, WRAP))
        val actions = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        val subscribe = Button(context).apply {
            text = getString(R.string.subscribe)
            setOnClickListener { openSubscription() }
        }
        actions.addView(subscribe)
        paywall.addView(actions, LinearLayout.LayoutParams(MATCH, WRAP))
        content.addView(paywall, LinearLayout.LayoutParams(MATCH, WRAP))
        payWallMainContainer = paywall
        paywallMessage = message
        actionsLayout = actions
        subscribeButton = subscribe

        val loader = AVLoadingIndicatorView(context)
        root.addView(loader, FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER))
        loaderView = loader
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewReady = true
    }

    override fun onDestroyView() {
        isViewReady = false
        storyRecycler?.removeOnScrollListener(scrollTracker)
        storyRecycler?.adapter = null
        storyAdapter = null
        slugLoad?.dispose()
        shownStory = null
        super.onDestroyView()
    }

    fun getStoryRecycler(): RecyclerView? {
        return storyRecycler
    }

    /** The adapter that renders the story's elements, once the story is shown. */
    fun getTextProvider(): StoryAdapter2? {
        return storyAdapter
    }

    /**
     * Shows the page's story, once; later calls leave the page as it is. A story handed in without
     * its cards (a bookmark, a pushed message, a linked story) is first loaded by its slug.
     */
    fun loadStory() {
        val story = currentStory ?: return
        if (shownStory === story) return
        if (story.cards.isEmpty() && !story.slug.isNullOrEmpty()) {
            shownStory = story
            slugLoad = ViewModelProvider(this).get(StoryViewModel::class.java)
                .getStoryBySlug(story.slug)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loaded ->
                    currentStory = loaded.story
                    showStory(loaded.story)
                    sendStoryEvent(loaded.story)
                }, {
                    shownStory = null
                    loaderView?.hide()
                })
            return
        }
        showStory(story)
        sendStoryEvent(story)
    }

    /**
     * Called when the pager selects this page with its story.
     */
    fun loadMagazineContent(story: Story?) {
        if (story == null) return
        currentStory = story
        if (isViewReady) loadStory()
    }

    /**
     * The story page has no guided tour; only the pager's own hints are shown.
     */
    fun showTapTargetTour() {
    }

    /** Rebuilds the page, for example after the reader changed the text size. */
    fun restartStoryPager() {
        val story = shownStory
        if (story != null && story === currentStory && story.cards.isNotEmpty()) {
            showStory(story)
        } else {
            loadStory()
        }
    }

    /** Shows the story again from scratch. */
    fun reloadStoryData() {
        restartStoryPager()
    }

    /** Stops playback on this page when the reader leaves it. */
    fun closeStory() {
        releasePlayers()
    }

    /**
     * Stops the page's audio: read-aloud is paused and the audio player service is asked to stop,
     * as the pager does when a page is left.
     */
    fun releasePlayers() {
        pauseSpeech()
        context?.sendBroadcast(Intent("STOP_EXO_AUDIO_PLAYER").putExtra("STOP_EXO_AUDIO_PLAYER", "Y"))
    }

    fun setTtsPaused(paused: Boolean) {
        ttsPaused = paused
    }

    fun pauseSpeech() {
        ttsPaused = true
    }

    fun setCommentCountText(count: String) {
        commentCountView?.text = count
    }

    /**
     * Records that the reader opened this story: a paid or free article view.
     */
    fun sendStoryEvent(story: Story) {
        val storyType = if (story.access == "subscription") "Paid" else "Free"
        val pageFrom = arguments?.getString("arg_page_from")
        AnalyticsTracker.getInstance().trackArticleView(context, story, storyType, "story_view", pageFrom)
        AnalyticsTracker.getInstance().trackStoryEvent(story, "StoryView")
    }

    /**
     * Reports that the paywall widget [widgetName] was shown for this story.
     */
    fun sendPingBackOf(widgetName: String) {
        val context = context ?: return
        AnalyticsTracker.getInstance().sendPingEvent(widgetName, context, "", "", currentStory?.id ?: "")
    }

    /**
     * Logs that the paywall widget [widgetName] could not be confirmed with the server, so the
     * paywall block stays up.
     */
    fun onPaywallMessage(widgetName: String) {
        val params = Bundle()
        params.putString("widget_name", widgetName)
        params.putString(AppConstants.articleIdKey, currentStory?.id)
        AnalyticsTracker.getInstance().logFirebaseEvent("paywall_message", params)
    }

    /** Redraws the story's elements. */
    fun refreshViewOf() {
        storyAdapter?.notifyDataSetChanged()
    }

    /**
     * The paywall service's answer for an article: a reader without access gets the paywall block
     * (with the widget's text) in place of the story.
     */
    fun onPaywallUpdate(model: PaywallResponseModel) {
        if (hasAccess(currentStory)) return
        showPaywall(model.content)
        sendPingBackOf(model.widgetName)
    }

    /**
     * The paywall service's answer for any other story: the widget's text is shown with the
     * subscribe button, and the story is withheld from a reader without access.
     */
    fun onPaywallModel(model: PaywallResponseModel) {
        if (hasAccess(currentStory)) return
        showPaywall(model.content)
    }

    private fun hasAccess(story: Story?): Boolean {
        if (story == null || story.access != "subscription") return true
        if (RequestParams.userDetail.userType == "P") return true
        return arguments?.getBoolean("arg_collection_access", false) == true
    }

    private fun showStory(story: Story) {
        val activity = activity ?: return
        shownStory = story
        loaderView?.hide()
        if (!hasAccess(story)) {
            showPaywall(null)
            return
        }
        payWallMainContainer.visibility = View.GONE
        val adapter = StoryAdapter2(
            activity,
            story,
            callback,
            arrayListOf(story),
            null,
            0,
            true,
            alsoReadListener,
            null,
            false,
            storyListener,
            activity,
            linkListener,
            null
        )
        storyAdapter = adapter
        storyRecycler?.visibility = View.VISIBLE
        storyRecycler?.adapter = adapter
    }

    private fun showPaywall(html: String?) {
        loaderView?.hide()
        storyRecycler?.visibility = View.GONE
        paywallMessage?.text = if (html.isNullOrEmpty()) "" else AppUtils.fromHtml(html)
        payWallMainContainer.visibility = View.VISIBLE
        actionsLayout?.visibility = View.VISIBLE
        subscribeButton?.visibility = View.VISIBLE
    }

    private fun openSubscription() {
        val activity = activity ?: return
        val intent = Intent(activity, SubscriptionHomeActivity::class.java)
        intent.putExtra("utm_source", "direct_app")
        intent.putExtra("utm_medium", "android")
        intent.putExtra("utm_campaign", "story_paywall")
        startActivity(intent)
    }

    private fun openStory(story: Story) {
        val activity = activity ?: return
        val intent = Intent(activity, StoryPagerActivity::class.java)
        val extras = Bundle()
        extras.putInt("spa_args_story_position", 0)
        StoryStack.getStack().push(arrayListOf(story))
        intent.putExtra("story_pager_activity_bundle", extras)
        startActivity(intent)
    }

    private val scrollTracker = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
            val percent = if (range <= 0) 100 else recyclerView.computeVerticalScrollOffset() * 100 / range
            readPercentage = maxOf(readPercentage, percent.coerceIn(0, 100))
        }
    }

    private val alsoReadListener = object : StoryAdapter2.ItemClickListener {
        override fun onItemClick() {
            releasePlayers()
        }
    }

    private val linkListener = object : StoryTextViewHolder.OnStoryLinkClickListener {
        override fun onStoryLinkClicked(url: Uri?) {
            if (url == null) return
            startActivity(Intent(Intent.ACTION_VIEW, url))
        }
    }

    private val storyListener = object : StoryListener {
        override fun onStoryClick(story: Story?) {
            if (story != null) openStory(story)
        }

        override fun onStoryPositionChange(prev: Int, story: Story?, next: Int) {
        }

        override fun onStoryAction(story: Story?, action: Int?) {
        }

        override fun onRefresh() {
            reloadStoryData()
        }

        override fun onStoryToggle(newState: Boolean, position: Int?, story: Story) {
        }
    }

    companion object {
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        private const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
