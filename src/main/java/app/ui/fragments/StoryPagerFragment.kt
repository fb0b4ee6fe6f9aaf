/*
 * Shows a horizontal pager of story detail pages and keeps one ExoPlayer audio chain (player,
 * media notification, media session) alive for it. onCreate takes the story list from the top of
 * StoryStack and reads the start position and other values from the arguments. onCreateView builds
 * the audio chain, and onViewCreated sets the toolbar and calls setupPager. After that, page
 * changes drive everything: onPageScrolled rebuilds the audio chain and sends a depth event for
 * the page being left, and onPageSelected records that page's read progress, then tracks and loads
 * the new page. Read progress reaches the database on an io thread and is written only above 10
 * percent and above any stored value; onDestroy pops the stack entry that onCreate peeked.
 */
package app.ui.fragments

import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.TrackingSource
import analytics.trackEvent
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.adapters.StoryPagerAdapter
import app.progress.ReadSeriesEntity
import app.stories.StoryStack
import app.state.RequestParams
import app.viewmodels.StoryViewModel
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.utils.indefinitepagerindicator.IndefinitePagerIndicator
import com.webengage.sdk.android.WebEngage
import kotlin.UninitializedPropertyAccessException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import io.reactivex.schedulers.Schedulers
import com.google.gson.JsonObject
import io.reactivex.Observable

class StoryPagerFragment : BaseFragment(){

    /**
     * Replaced in onCreate by the list at the top of StoryStack. If that fails it stays empty, and
     * onViewCreated then finishes a StoryPagerActivity host instead of building the pager.
     */
    private var storyList: ArrayList<Story> = ArrayList()
    /**
     * Start page from args_story_position. Used for the first setCurrentItem, and while
     * pagerSettled is true it decides whether the first onPageSelected loads its page.
     */
    private var storyPosition: Int = 0
    private var magazineId: Int = 0
    private var entityId: String? = null
    private var story: Story? = null
    private var collectionAccess: Boolean = false
    var storyPager: ViewPager2? = null
    private var pagerAdapter: StoryPagerAdapter? = null
    /**
     * Page fragment last matched by tag "f<position>" in onPageSelected or loadFragment. Its read
     * progress is recorded when the user leaves it and on pause.
     */
    var currentFragment: StoryDetailFragment? = null
    /**
     * Index into storyList for currentFragment. recordPageRead uses it rather than
     * currentPosition, because onPageScrolled moves currentPosition before onPageSelected runs.
     */
    private var currentFragmentPosition: Int = 0
    /**
     * Position from the latest onPageScrolled call. When a new position differs, the story at the
     * old value goes to trackArticleDepth before the value is overwritten.
     */
    var currentPosition: Int = 0
    /**
     * This class only reads it: onPageScrolled passes it to trackArticleDepth as the
     * ScrollPercentage of the page being left.
     */
    var scrollPercentage: Int = 0
    private var scrollPosition: Long = 0
    /**
     * Built in onCreateView and replaced in rebuildPlayer. releasePlayer sets it to null, and its
     * null check there makes a second release call skip the audio teardown.
     */
    var exoPlayer: ExoPlayer? = null

    /**
     * rebuildPlayer replaces this, mediaSession and mediaSessionConnector together with exoPlayer,
     * so all four are built against the same player.
     */
    var playerNotificationManager: PlayerNotificationManager? = null
    var mediaSession: MediaSessionCompat? = null
    var mediaSessionConnector: MediaSessionConnector? = null

    /**
     * Assigned in onCreateView and read in setupPager, so setupPager must not run before the view
     * exists.
     */
    private lateinit var indicatorLayout: IndefinitePagerIndicator
    private var lastReadRecord: ReadSeriesEntity? = null
    private var viewModel: StoryViewModel? = null
    private var database: AppDatabase? = null
    /**
     * Taken from args_collection_id with a "" default. This field, not the story's series ids, is
     * what recordPageRead stores.
     */
    private var collectionId: String? = null

    /**
     * Starts true and is cleared by the first onPageScrolled or onPageSelected. While it is true,
     * onPageSelected tracks and loads only the storyPosition page, so an early selection of
     * another page before the posted jump is skipped.
     */
    var pagerSettled = true

    /**
     * Cleared on every page selection.
     */
    var pageTag = ""

    companion object {
        /**
         * Lives in the companion, so it is shared by all instances. Each onCreate overwrites it
         * and trackArticleView reads it through the class name, so the most recently created
         * pager's value is the one used.
         */
        var pageFrom: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // peek leaves the entry on the stack; onDestroy pops it. The unchecked cast and any stack
        // error end in the catches, which only log and leave storyList empty.
        try {
            val stack = StoryStack.getStack().peek()
            val storyStack = stack as ArrayList<Story>?
            storyStack?.let {
                this.storyList = it
            }
        } catch (e: UninitializedPropertyAccessException) {
            logeExt("Error story list empty :" + e.localizedMessage)
        } catch (e: Exception) {
            logeExt("Error story list empty :" + e.localizedMessage)
        }

        // The !! throws when the fragment has no arguments at all; the 0 and false defaults cover
        // only missing keys.
        storyPosition = arguments?.getInt("args_story_position", 0)!!
        magazineId = arguments?.getInt("args_magazine_id", 0)!!
        entityId = arguments?.getString("args_entity_id")
        collectionAccess = arguments?.getBoolean("args_collection_access", false)!!
        pageFrom = arguments?.getString("args_page_from")
        // Bundle.getString with a default returns "" for a missing or null value, so collectionId
        // is non-null once the lines above have passed.
        collectionId = arguments?.getString("args_collection_id", "")
        scrollPosition = arguments?.getLong("args_story_scroll_pos", 0L)!!
        // Starting at storyPosition keeps the first onPageScrolled at the start page from counting
        // as a page change.
        currentPosition = storyPosition

    }

    @SuppressLint("WrongConstant")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_story_pager, container, false)

        storyPager = view.findViewById(R.id.story_pager_vp_pager)
        indicatorLayout = view.findViewById(R.id.indicatorLayout)!!

        viewModel = ViewModelProvider(this).get(StoryViewModel::class.java)

        database = AppDatabase.getOrCreateDatabase(view.context)

        // First audio chain. rebuildPlayer repeats these steps, except that it attaches an empty
        // listener instead of PlayerEventListener.
        exoPlayer = ExoPlayer.Builder(requireContext()).build()

        // --- PlayerNotificationManager
        exoPlayer?.addListener(PlayerEventListener())
        // rebuildPlayer uses the same notification id and channel, so the rebuilt manager posts
        // into the same notification slot.
        playerNotificationManager = PlayerNotificationManager.Builder(
            requireContext(),
            7001,
            "playback_channel"
        )
            .setChannelNameResourceId(R.string.playback_channel_name)
            .setMediaDescriptionAdapter(object :
                PlayerNotificationManager.MediaDescriptionAdapter {
                override fun getCurrentContentTitle(player: Player): CharSequence =
                    "NewsApp"

                // On S and later, tapping the notification opens an intent for the host activity's
                // own class, and S requires the immutability flag. On older versions no content
                // intent is given.
                override fun createCurrentContentIntent(player: Player): PendingIntent? {
                    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent.getActivity(
                            requireActivity(),
                            4,
                            Intent(requireActivity(), requireActivity()::class.java),
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    } else null
                }

                override fun getCurrentContentText(player: Player): CharSequence {
                    return "NewsApp Article"
                }

                // Returns the bitmap at once and never uses the async callback. It gives null
                // while the fragment has no context.
                override fun getCurrentLargeIcon(
                    player: Player,
                    callback: PlayerNotificationManager.BitmapCallback,
                ): Bitmap? {
                    return context?.let { loadWaveBitmap(it, R.drawable.audio_wave) }
                }
            })
            .setNotificationListener(playerListener)
            .build()
        // The player is attached last, after priority and actions are configured.
        playerNotificationManager?.apply {
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setUseChronometer(false)
            setUsePlayPauseActions(true)
            setPlayer(exoPlayer)
        }

        // The session is made active and its token handed to the notification, so the
        // notification's media controls go to this session.
        mediaSession = MediaSessionCompat(requireActivity(), "newsapp_audio")
        mediaSession?.isActive = true
        mediaSession?.sessionToken?.let { playerNotificationManager?.setMediaSessionToken(it) }

        mediaSessionConnector = MediaSessionConnector(mediaSession!!)

        // Every window index gets the same fixed description from buildMediaDescription, so all
        // queue entries look identical.
        mediaSessionConnector?.setQueueNavigator(object : TimelineQueueNavigator(mediaSession!!) {

            override fun getMediaDescription(
                player: Player,
                windowIndex: Int
            ): MediaDescriptionCompat {
                return buildMediaDescription(context)
            }
        })
        mediaSessionConnector?.setPlayer(exoPlayer)


        return view
    }

    override fun onDestroy() {
        // Pops the entry that onCreate peeked. The isEmpty check avoids popping an empty stack
        // when onCreate found nothing.
        if (!StoryStack.getStack().isEmpty()) {
            StoryStack.getStack().pop()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        println("Story pager fragment destroyview  is called ")
        super.onDestroyView()
    }

    private fun setupPager() {
        // A new adapter is made only when the pager has none; otherwise the earlier pagerAdapter
        // is reattached.
        if (storyPager?.adapter == null) {
            pagerAdapter = StoryPagerAdapter(
                childFragmentManager,
                storyList,
                magazineId,
                entityId,
                collectionAccess,
                pageFrom,
                context,
                lifecycle,
                storyPosition, scrollPosition, collectionId
            )
        }
        storyPager?.adapter = pagerAdapter
        // Posted so the jump runs after the pager has taken the new adapter. scrollToStoryPosition
        // jumps without animation.
        storyPager?.post {
            scrollToStoryPosition()
        }
        storyPager?.registerOnPageChangeCallback(pageChangeListener)
        logeExt("View pager2 current item === ${storyPager?.currentItem.toString()}")
        // setupPager runs only for a non-empty list, so this hides the indicator for exactly one
        // story.
        if (storyList.size < 2) {
            indicatorLayout.visibility = View.GONE
        } else {
            storyPager?.let { indicatorLayout.attachToViewPager2(it) }
            indicatorLayout.visibility = View.VISIBLE
        }

    }

    /**
     * Both callbacks are empty, so posting or dismissing the notification triggers nothing in this
     * fragment.
     */
    private val playerListener = object : PlayerNotificationManager.NotificationListener {
        override fun onNotificationPosted(
            notificationId: Int,
            notification: android.app.Notification,
            ongoing: Boolean
        ) {
        }

        override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
        }
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
        }

        // Fires many times during a drag. Each call clears pagerSettled and, when there is more
        // than one story, asks the current page to release its players.
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int,
        ) {
            logeExt("maxPercentage : $scrollPercentage")

            pagerSettled = false
            if (currentFragment != null && storyList.size > 1) {
                currentFragment?.releasePlayers()
            }

            // position is the first visible page. Dragging from 3 to 4 reports 3 until page 4 is
            // reached, while dragging from 3 to 2 reports 2 at once. Either way, the first
            // differing value triggers one rebuild, one depth event for the story at
            // currentPosition, and the stop broadcast.
            if (position != currentPosition) {
                rebuildPlayer()
                trackArticleDepth(
                    storyList[currentPosition],
                    scrollPercentage
                )

                // An app-wide broadcast with this action and extra, for whichever receiver is
                // registered for it.
                val audioIntent = Intent("STOP_EXO_AUDIO_PLAYER")
                audioIntent.putExtra("STOP_EXO_AUDIO_PLAYER", "Y")
                activity?.sendBroadcast(audioIntent)
            }
            // Updated on every call, so the block above runs once per change of position.
            currentPosition = position
        }

        override fun onPageSelected(position: Int) {

            // Records the page being left before currentFragment is replaced below.
            if (currentFragment != null)
                recordPageRead(currentFragmentPosition, currentFragment!!)

            pageTag = ""
            story = storyList[position]
            updateToolbarForTemplate()
            // Same tag form as loadFragment. The result is null when the page's fragment has not
            // been created yet, and the loading is then left to loadFragment's polling.
            val fragment = this@StoryPagerFragment.childFragmentManager.findFragmentByTag("f$position")
            fragment?.let { _fragment ->

                logeExt( "====onPageSelected" )
                // Throws ClassCastException if a fragment of another type holds this tag.
                currentFragment = _fragment as StoryDetailFragment
                currentFragmentPosition = position
                currentFragment?.loadMagazineContent(story)
            }

            // Example with storyPosition 5: if a selection of 0 arrives first, it is skipped and
            // clears the flag, and the later jump to 5 loads through the else branch. If 5 arrives
            // first, it loads here.
            if (pagerSettled) {
                if (position == storyPosition) {
                    trackArticleOpen(story)
                    loadFragment(position)
                }
                pagerSettled = false
            } else {
                trackArticleOpen(story)
                loadFragment(position)
            }
        }
    }

    /**
     * Polls every 100 ms on the main thread until the page fragment exists, is attached, and
     * reports isViewReady. There is no retry cap, so the loop ends only on success or an exception.
     */
    private fun loadFragment(position: Int) {
        try {
            val fTag = "f$position"

            val fragment = childFragmentManager.findFragmentByTag(fTag)

            if (fragment == null) {
                // Fragment not created yet, retry shortly
                Handler(Looper.getMainLooper()).postDelayed({
                    loadFragment(position)
                }, 100)
                return
            }

            // The activity null check comes before requireActivity, so that call is reached only
            // while the fragment is attached.
            if (!fragment.isAdded || activity == null || requireActivity().isFinishing) {
                // Fragment not attached or activity finishing, retry shortly
                Handler(Looper.getMainLooper()).postDelayed({
                    loadFragment(position)
                }, 100)
                return
            }
            // A page fragment of another type throws here, and the catch stops polling for this
            // position.
            val storyDetailFragment = fragment as StoryDetailFragment
            currentFragment = storyDetailFragment
            currentFragmentPosition = position

            // Content is loaded only while isViewReady is true. Otherwise the check repeats after
            // another 100 ms.
            if (storyDetailFragment.isViewReady) {
                // loadStory runs before showTapTargetTour, so the tour is shown over loaded
                // content.
                currentFragment?.loadStory()
                currentFragment?.showTapTargetTour()
            } else {
                Handler(Looper.getMainLooper()).postDelayed({
                    loadFragment(position)
                }, 100)
                return
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun scrollToStoryPosition() {
        // smoothScroll false jumps straight to the page.
        storyPager?.setCurrentItem(storyPosition, false)
    }

    /**
     * Acts only when the host is a StoryPagerActivity: white toolbar and left-arrow up icon. The
     * storyPager!! needs the pager view, so this must run after onCreateView.
     */
    private fun applyLightToolbar() {
        if (activity != null && activity is StoryPagerActivity) {
            val storypagerActivity = (activity as StoryPagerActivity)
            storypagerActivity.getToolbar()?.let { toolbar ->
                toolbar.setBackgroundColor(
                    ContextCompat.getColor(
                        storyPager!!.context,
                        R.color.white
                    )
                )
            }
            storypagerActivity.supportActionBar?.apply {
                setHomeAsUpIndicator(R.drawable.ic_left_arrow)
            }

        }
    }

    fun refreshCurrentStory() {
        try {
            // Builds the tag from the adapter's item id for the current item, not from the
            // position. If the pager or adapter is null, the tag reads "fnull", nothing matches,
            // and the cast of null throws into the catch, so no story is closed.
            val fragment =
                childFragmentManager.findFragmentByTag("f${storyPager?.let { pagerAdapter?.getItemId(it.currentItem) }}")
            val loadStoryDetail = fragment as StoryDetailFragment

            loadStoryDetail.closeStory()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Throws ClassCastException when the resource is not a BitmapDrawable, for example a vector
     * drawable.
     */
    fun loadWaveBitmap(
        context: Context,
        drawableId: Int,
    ): Bitmap =
        (context.resources.getDrawable(drawableId) as BitmapDrawable).bitmap

    /**
     * Loads the bitmap through requireContext, so it throws when the fragment is detached. Media
     * id, title and text are fixed, so the description never depends on the story.
     */
    fun buildMediaDescription(context: Context?): MediaDescriptionCompat {
        val extras = Bundle()
        val bitmap = loadWaveBitmap(requireContext(), R.drawable.audio_wave)
        extras.putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
        extras.putParcelable(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap)
        val builder = MediaDescriptionCompat.Builder()
            .setMediaId("audio_id")
            .setIconBitmap(bitmap)
            .setTitle("NewsApp")
            .setDescription("NewsApp Article")
            .setExtras(extras)

        return builder.build()
    }

    /**
     * Recording runs in a main-thread coroutine after onPause returns. The try only covers
     * starting the coroutine; an exception inside recordPageRead goes through the coroutine, not
     * through this catch.
     */
    override fun onPause() {
        try {
            GlobalScope.launch(Dispatchers.Main) {
                currentFragment?.let { recordPageRead(currentFragmentPosition, it) }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // A storyPosition outside the list throws on the next line, and the catch then leaves
            // the pager without an adapter.
            if (storyList.isNotEmpty()) {
                story = storyList[storyPosition]
                updateToolbarForTemplate()
                setupPager()
            } else {
                // An empty list closes a StoryPagerActivity host. Any other host keeps the empty
                // view.
                if (activity != null) {
                    if (activity is StoryPagerActivity) {
                        activity?.finish()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called from onPageScrolled on each page change. The old chain is released and unhooked
     * first, then a new player, notification manager, session and connector are built in the same
     * order as in onCreateView.
     */
    fun rebuildPlayer() {

        // Release old ones
        mediaSession?.release()
        mediaSessionConnector?.setPlayer(null)
        playerNotificationManager?.setPlayer(null)
        exoPlayer?.release()
        exoPlayer = null

        // Rebuild audio
        exoPlayer = ExoPlayer.Builder(requireContext()).build()
        // The new player gets an empty listener, so PlayerEventListener's stop at STATE_ENDED
        // applies only to the player from onCreateView.
        exoPlayer?.addListener(object : Player.Listener {})

        playerNotificationManager = PlayerNotificationManager.Builder(
            requireContext(),
            7001,
            "playback_channel"
        )
            .setChannelNameResourceId(R.string.playback_channel_name)
            .setMediaDescriptionAdapter(object : PlayerNotificationManager.MediaDescriptionAdapter {
                override fun getCurrentContentTitle(player: Player): CharSequence = "NewsApp"
                override fun createCurrentContentIntent(player: Player): PendingIntent? {
                    return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        PendingIntent.getActivity(
                            requireActivity(),
                            4,
                            Intent(requireActivity(), requireActivity()::class.java),
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    } else null
                }

                override fun getCurrentContentText(player: Player): CharSequence = "NewsApp Article"
                // Unlike the adapter in onCreateView, this one uses context!!, so it throws
                // instead of returning null when detached.
                override fun getCurrentLargeIcon(
                    player: Player,
                    callback: PlayerNotificationManager.BitmapCallback
                ): Bitmap? =
                    loadWaveBitmap(context!!, R.drawable.audio_wave)
            })
            .setNotificationListener(playerListener)
            .build()

        playerNotificationManager?.apply {
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setUseChronometer(false)
            setUsePlayPauseActions(true)
            setPlayer(exoPlayer)
        }

        mediaSession = MediaSessionCompat(requireContext(), "newsapp_audio").apply {
            isActive = true
        }
        mediaSession?.sessionToken?.let { playerNotificationManager?.setMediaSessionToken(it) }

        mediaSessionConnector = MediaSessionConnector(mediaSession!!)
        mediaSessionConnector?.setQueueNavigator(object :
            TimelineQueueNavigator(mediaSession!!) {
            override fun getMediaDescription(player: Player, index: Int) =
                buildMediaDescription(context)
        })
        mediaSessionConnector?.setPlayer(exoPlayer)
    }

    /**
     * Posting to the main looper lets any thread ask for a release; releasePlayer then runs on the
     * main thread after the current work.
     */
    fun releasePlayerAsync() {
        Handler(Looper.getMainLooper()).post {
            releasePlayer()
        }
    }

    /** Called from the host activity's onDestroy; releases the pager's players. */
    fun onHostDestroy() {
        releasePlayer()
    }

    /**
     * Page players are released on every call. The audio chain is stopped and released only while
     * exoPlayer is non-null, and mediaSession is released but kept in its field.
     */
    private fun releasePlayer() {
        currentFragment?.releasePlayers()
        if (exoPlayer != null){
            println("Exo Audio Player Release is called")

            mediaSession?.release()
            mediaSessionConnector?.setPlayer(null)
            playerNotificationManager?.setPlayer(null)
            exoPlayer?.stop()
            exoPlayer?.release()
            exoPlayer = null
        }
    }

    /**
     * Attached only to the first player. On STATE_ENDED it calls stop, so the player goes idle at
     * the end of the media.
     */
    inner class PlayerEventListener : Player.Listener {

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_ENDED -> {
                    exoPlayer?.stop()
                }
            }
        }
    }

    /**
     * Every path ends in applyLightToolbar. The template, slug and hero-image checks only pick the
     * branch. A null story gives a null template and lands in the else branch.
     */
    fun updateToolbarForTemplate() {
        val template = story?.template()
        if (!TextUtils.isEmpty(template)) {
            if (!template.equals("photo-album") && !template.equals("video")) {
                if (!TextUtils.isEmpty(template) && !template.equals("text") &&
                    !template.equals("visual-story") && !template.equals("syndicated")
                ) {
                    applyLightToolbar()
                } else if ((story?.slug?.contains("horoscope/rasipalan") == true) or
                    (story?.slug?.contains("horoscope/weekly-rasipalan") == true) or
                    (story?.slug?.contains("horoscope/monthly-rasipalan") == true)
                ) {
                    applyLightToolbar()
                } else if (!TextUtils.isEmpty(story?.heroImageS3Key())) {
                    applyLightToolbar()
                } else {
                    applyLightToolbar()
                }
            } else {
                applyLightToolbar()
            }
        } else {
            // The slug null check comes before the !! calls below. The early return skips the
            // hero-image check.
            if (story?.slug != null) {
                if (story?.slug?.contains("horoscope/rasipalan")!! or
                    story?.slug?.contains("horoscope/weekly-rasipalan")!! or
                    story?.slug?.contains("horoscope/monthly-rasipalan")!!
                ) {
                    applyLightToolbar()
                    return
                }
            }
            if (!TextUtils.isEmpty(story?.heroImageS3Key())) {
                applyLightToolbar()
            } else {
                applyLightToolbar()
            }
        }
    }

    fun recordPageRead(position: Int, fragment: StoryDetailFragment) {
        // story comes from the pager's list, but the gate uses the fragment's own currentStory
        // series ids. Nothing is recorded when those ids are null or empty.
        val story = storyList[position]
        val collectionId = fragment.currentStory?.associatedSeriesCollectionIDs

        if (!collectionId.isNullOrEmpty()) {
            JsonObject().apply {
                addProperty("percentage", fragment.readPercentage.toString())
                var userId = ""
                if (GarveFen.instance.isUserLoggedIn()) {
                    // An empty userId is used when logged out. When logged in, the !! throws if
                    // the user detail or its userId is null.
                    userId = RequestParams.getUserDetail()?.userId!!
                }
                addProperty("userId", userId)
                addProperty("storyId", story.id)
                // The value stored is this fragment's args_collection_id field, "" when absent,
                // not the local series ids. startTimeMillis travels on as pageTimeSpend and
                // becomes the last ReadSeriesEntity argument. A null slug throws at its !!.
                story.id?.let { id ->
                    recordReadPercentage(
                        id,
                        userId,
                        fragment.readPercentage.toString(),
                        this@StoryPagerFragment.collectionId!!,
                        story.slug!!,
                        fragment.startTimeMillis
                    )
                }
            }
        }
    }

    fun recordReadPercentage(
        storyid: String,
        userid: String,
        readpercentage: String,
        collectionId: String,
        slug: String,
        pageTimeSpend: Long,
    ) {
        JsonObject()
        // The arguments are reordered to match recordStoryRead's signature. The database work runs
        // on the io scheduler, and the subscription is kept in disposables.
        Observable.fromCallable {
            recordStoryRead(readpercentage, storyid, collectionId, userid, slug, pageTimeSpend)
        }.subscribeOn(Schedulers.io())
            .subscribe().also {
                disposables.add(it)
            }
    }

    /**
     * readpercentage must be an integer string, since toInt throws otherwise. Example: 35 with a
     * stored 20 inserts; 35 with a stored 40 does nothing; 8 does nothing because it is not above
     * 10; 35 with no stored row inserts.
     */
    @Synchronized
    private fun recordStoryRead(
        readpercentage: String,
        storyid: String,
        collectionId: String,
        userid: String,
        slug: String,
        scrollY: Long
    ) {
        val perValue = readpercentage.toString().toInt()
        if (readpercentage.toString().toInt() > 10) {
            if (loadReadRecord(storyid)) {
                // Throws when the stored row's percentage is null.
                val percentageValue = lastReadRecord?.readPercentage?.toInt()!!
                if (perValue > percentageValue) {
                    logeExt(
                        "Story Read is inserted === " + database?.getSeriesDao()?.insert(
                            ReadSeriesEntity(
                                collectionId,
                                readpercentage,
                                userid,
                                storyid,
                                slug,
                                System.currentTimeMillis(),
                                scrollY
                            )
                        ) + " === " + storyid
                    )
                }
            } else {
                logeExt(
                    "Story Read is inserted === " + database?.getSeriesDao()?.insert(
                        ReadSeriesEntity(
                            collectionId,
                            readpercentage,
                            userid,
                            storyid,
                            slug,
                            System.currentTimeMillis(),
                            scrollY
                        )
                    ) + " ==== " + storyid
                )
            }
        }
    }

    /**
     * Clears the previous result, then looks up the row for this story. Returns whether one exists
     * and leaves it in lastReadRecord for the caller.
     */
    private fun loadReadRecord(storyId: String): Boolean {
        if (lastReadRecord != null)
            lastReadRecord = null
        lastReadRecord = database?.getSeriesDao()?.findByStoryId(storyId)
        return lastReadRecord != null
    }

    private fun trackArticleOpen(article: Story?) {
        // Skips stories whose id is "-1". A null article passes this check and then throws at
        // article!!.
        if (!article?.id.equals("-1")) {
            // articleType is only logged; it does not affect the events below.
            var articleType = ""
            if (this.magazineId != 0) {
                articleType = "MAGAZINE_ARTICLE"
            } else {
                if (article?.template == "photo-album") {
                    articleType = "ALBUM_ARTICLE"
                } else if (article?.template == "video") {
                    articleType = "VIDEO_ARTICLE"
                } else {
                    articleType = "NEWS_ARTICLE"
                }
            }
            logeExt("This article type is $articleType")
            trackArticleView(article!!)
            // Example: entityId "e1", magazineId 12, id "a9" and headline "H" give the label
            // "e1-12-a9-H". Without a magazine the label is headline then id.
            if (this.magazineId != 0) {
                trackEvent(
                    context, TrackingSource.SCREEN,
                    "[MagazineArticle] ", null,
                    "${this.entityId}-${this.magazineId}-${article.id()}-${article.headline}"
                )
            } else {
                trackEvent(
                    context, TrackingSource.SCREEN,
                    "[NewsArticle] ", null,
                    "${article.headline}-${article.id()}"
                )
            }
        }
    }

    /**
     * Builds one property map and sends it as both a screen event and an "Article View" event,
     * then sends a story event and a separate "Page View" with only id and title. requireActivity
     * makes it throw when detached.
     */
    fun trackArticleView(story: Story?) {
        val trackerProperties = HashMap<String, Any>()
        if (story != null) {
            if (story.id != null) {
                trackerProperties[AppConstants.articleIdKey] = story.id()
            }
            if (story.headline != null) {
                trackerProperties[AppConstants.articleTitleKey] = story.headline()!!
            }
            if (story.sections != null && story.sections.size > 0 && story.sections.size > 0) {
                trackerProperties["Category"] = story.sections()[0].name.toString()
            }
            if (story.authorName != null) {
                trackerProperties[AppConstants.authorKey] = story.authorName()
            }

            // Paid only when access is exactly "subscription". Paid articles also carry entityId
            // and magazineId as Magazine_Id and Issue_Id.
            val isPaidArticle = story.access.isNullOrEmpty() == false && story.access!! == "subscription"

            if (isPaidArticle) {
                trackerProperties[AppConstants.articleTypeKey] = "Paid"
                trackerProperties["Magazine_Id"] = entityId.toString()
                trackerProperties["Issue_Id"] = magazineId.toString()
            } else {
                trackerProperties[AppConstants.articleTypeKey] = "Free"
            }

            if (story.template != null)
                trackerProperties["atype"] = story.template
            if (story.tags() != null)
                trackerProperties[AppConstants.tagsKey] = story.tags().toString()


            // For each attribute, only the first string of its JSON array is sent, and empty
            // arrays are skipped. Gson's asJsonArray throws if the attribute is not an array.
            story.storyMetaData?.storyAttributes?.let { attrs ->

                attrs.get("newsneeds")?.asJsonArray
                    ?.takeIf { it.size() != 0 }?.get(0)?.asString?.let {
                        trackerProperties[AppConstants.newsNeedsKey] = it
                    }


                attrs.get("location")?.asJsonArray
                    ?.takeIf { it.size() != 0 }?.get(0)?.asString?.let {
                        trackerProperties[AppConstants.locationKey] = it
                    }

                attrs.get("articletype")?.asJsonArray
                    ?.takeIf { it.size() != 0 }?.get(0)?.asString?.let {
                        trackerProperties[AppConstants.contentTypeKey] = it
                    }


                attrs.get("shortnews")?.asJsonArray
                    ?.takeIf { it.size() != 0 }?.get(0)?.asString?.let {
                        trackerProperties[AppConstants.shortNewsKey] = it
                    }


                attrs.get("cluster")?.asJsonArray
                    ?.takeIf { it.size() != 0 }?.get(0)?.asString?.let {
                        trackerProperties[AppConstants.clusterKey] = it
                    }
            }

            val tracker = AnalyticsTracker.getInstance()
            tracker.logEvent(requireActivity(), TrackingSource.SCREEN, "NewsArticleScreen", trackerProperties)
            tracker.logEvent(requireActivity(), TrackingSource.EVENT, "Article View", trackerProperties)
            // The source is pageFrom unless it is null or "magazine_way"; in those cases it is "".
            tracker.logStoryEvent(
                activity,
                story,
                if (isPaidArticle) "Paid" else "Free",
                "ArticleView",
                if (StoryPagerFragment.pageFrom != null && !StoryPagerFragment.pageFrom.equals("magazine_way")) StoryPagerFragment.pageFrom.toString() else ""
            )

            val pageViewProperties = HashMap<String, Any>()
            if (story.id != null) {
                pageViewProperties[AppConstants.articleIdKey] = story.id()
            }
            if (story.headline != null) {
                pageViewProperties[AppConstants.articleTitleKey] = story.headline()
            }
            tracker.logEvent(requireActivity(), TrackingSource.EVENT, "Page View", pageViewProperties)
        }

    }

    /**
     * Called from onPageScrolled with the story being left. Sends the same core properties as
     * trackArticleView plus ScrollPercentage, once as a map and once as a Bundle, to two analytics
     * sinks. Nothing is sent for a null story.
     */
    fun trackArticleDepth(story: Story?, maxPercentage: Int) {
        val trackerPropertyDepth = HashMap<String, Any>()
        val bundle = Bundle()
        if (story != null) {
            if (story.id != null) {
                trackerPropertyDepth[AppConstants.articleIdKey] = story.id()
                bundle.putString(AppConstants.articleIdKey, story.id())
            }
            if (story.headline != null) {
                trackerPropertyDepth[AppConstants.articleTitleKey] = story.headline()!!
                bundle.putString(AppConstants.articleTitleKey, story.headline()!!)
            }
            if (story.sections != null && story.sections.size > 0 && story.sections.size > 0) {
                trackerPropertyDepth["Category"] = story.sections()[0].name.toString()
                bundle.putString("Category", story.sections()[0].name.toString())
            }
            if (story.authorName != null) {
                trackerPropertyDepth[AppConstants.authorKey] = story.authorName()
                bundle.putString(AppConstants.authorKey, story.authorName())
            }
            val isPaidArticle = story.access.isNullOrEmpty() == false && story.access!! == "subscription"

            if (isPaidArticle) {
                trackerPropertyDepth[AppConstants.articleTypeKey] = "Paid"
                trackerPropertyDepth["Magazine_Id"] = entityId.toString()
                trackerPropertyDepth["Issue_Id"] = magazineId.toString()
                bundle.putString(AppConstants.articleTypeKey, "Paid")
                bundle.putString("Magazine_Id", entityId.toString())
                bundle.putString("Issue_Id", magazineId.toString())
            } else {
                trackerPropertyDepth[AppConstants.articleTypeKey] = "Free"
                bundle.putString(AppConstants.articleTypeKey, "Free")
            }
            if (story.template != null) {
                trackerPropertyDepth["atype"] = story.template
                bundle.putString("atype", story.template)
            }
            if (story.tags() != null) {
                trackerPropertyDepth[AppConstants.tagsKey] = story.tags().toString()
                bundle.putString(AppConstants.tagsKey, story.tags().toString())
            }
            trackerPropertyDepth["ScrollPercentage"] = maxPercentage
            bundle.putInt("ScrollPercentage", maxPercentage)
            WebEngage.get().analytics().track("ArticleDepth", trackerPropertyDepth)
            AnalyticsTracker.getInstance()
                .logFirebaseEvent("ArticleDepth", bundle)
        }

    }

    /**
     * Returns a single space rather than an empty string.
     */
    public override fun getTitle2(): String {
        return " "
    }

}
