/*
 * Drives a compact audio player bar that controls playback running in a bound MusicService and
 * records listening progress. On resume it takes the current story list from StoryStack, binds to
 * the service and restores the last played story from preferences. Once onServiceConnected runs,
 * the service, its ExoPlayer and the player view are linked, and the play/pause icons are set from
 * the player's state. The play, pause, next and close actions update the icons and the
 * notification, report the new state to playbackCallback, save progress on a background thread and
 * send analytics. Progress rows go to the local database, and analytics goes both to
 * AnalyticsTracker and, when enabled, to a remote ping endpoint.
 */
package app.audiobook.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.showShortToast
import app.data.remote.AccountService
import app.dialogs.ImageUrlBuilder2
import app.playback.HomeSectionListener
import app.playback.PlayerControls
import app.preferences.LocalPreferenceManager
import app.progress.PlayedSeriesEntity
import app.state.RequestParams
import app.stories.StoryStack
import app.ui.binding.MiniPlayerFragmentBinding
import app.ui.fragments.BaseFragment
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlayer
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.services.audio.MusicService
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The fragment is its own ServiceConnection for MusicService and, as PlayerControls, is handed to
 * the service through setPlaybackControllerHome. Much of its state is therefore read on the main
 * thread and also by saves running on the io scheduler.
 */
@Suppress("DEPRECATION")
class AudioMiniPlayerFragment : BaseFragment(), ServiceConnection, PlayerControls {

    /**
     * Set in onCreateView. Every view access goes through ?., so calls made while no view exists
     * change nothing on screen.
     */
    private var binding: MiniPlayerFragmentBinding? = null
    /**
     * Set by the host. It receives (isPlaying, story, collectionId, service) after every play,
     * pause, close or connect.
     */
    var playbackCallback: HomeSectionListener? = null
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. While it is null, the play
     * and pause paths skip the service and the progress save.
     */
    private var musicService: MusicService? = null

    /**
     * Gives the host the bound service. This is null before the connection and after a disconnect.
     */
    fun getMusicService(): MusicService? = musicService
    /**
     * Taken from the service's player on connect. It is the player whose position, duration and
     * isPlaying drive the notification and the reported state.
     */
    private var exoPlayer: ExoPlayer? = null
    /**
     * Becomes true only in onServiceConnected and false on unbind or disconnect. It guards against
     * binding twice and against unbinding when nothing is bound.
     */
    private var serviceBound = false
    /**
     * Created in onCreate and released in onDestroy.
     */
    lateinit var mediaSession: MediaSessionCompat
    private var currentStory: Story? = null
    /**
     * Replaced in onResume by the list on top of StoryStack. onNextClick walks it, and it supplies
     * the index passed to playStoryAt.
     */
    private var storyList: ArrayList<Story> = ArrayList()
    /**
     * Index of currentStory in storyList. It becomes -1 when the story restored from preferences
     * is not in the list.
     */
    private var currentStoryIndex: Int = 0
    /**
     * Restored from preferences in showStory. onNextClick is blocked while this is false.
     */
    private var hasAudioAccess :Boolean = false
    private var collectionId:String? =null
    /**
     * Scratch slot filled by hasReadRecord and read straight after by saveReadRecord.
     */
    private var lastReadRecord: PlayedSeriesEntity? = null
    private var database: AppDatabase? = null
    /**
     * Last value from getProgressPercent, kept as an Int and passed on as a string.
     */
    private var playedPercentage:Int=0
    /**
     * Left empty unless the user is logged in at onCreate.
     */
    private var userId:String =""

    /**
     * With fromPreferences true, the story, collection id and access flag come from the last saved
     * audio state rather than from the argument. With fromPreferences false, a null story keeps
     * the current one. Views are then filled only if a current story exists, but the click
     * listeners are always re-attached.
     */
    private fun showStory(story: Story?, fromPreferences: Boolean) {
        if (fromPreferences) {
            val name = AppUtils.getStringPref(requireActivity(), "audiolastplayname")
            val json = AppUtils.getStringPref(requireActivity(), "audiolaststory")
            collectionId = AppUtils.getStringPref(requireActivity(), "collectionid")
            hasAudioAccess =
                AppUtils.getBooleanPref(requireActivity(), "audiolaststoryaccess", false)
            // An empty or missing saved JSON leaves currentStory and currentStoryIndex unchanged.
            if (!json.isNullOrEmpty()) {
                currentStory =  Gson().fromJson(json, Story::class.java)
                // indexOfFirst returns -1 when no listed story has this id. For example, a saved
                // id missing from a three-item list gives -1.
                currentStoryIndex = storyList.indexOfFirst { it.id == currentStory?.id }
            }
        } else {
            if (story != null)
                currentStory = story
        }



        // The artwork falls back in order: the home hero image key, then the story's own hero key,
        // then the collection cover URL, and finally the placeholder drawable.
        if (currentStory != null) {
            val manager = LocalPreferenceManager.getInstance(requireActivity())
            val rootPath = manager.getString("SP_CDN_IMAGE_NAME")
            val urlBuilder = ImageUrlBuilder2(rootPath).build()
            // Width 500 and caching apply to both hero-image branches, since both pass this
            // builder to loadCollectionImage.
            urlBuilder.setWidth(500).setCacheEnabled(true)
            val srcData = ImageSourceDataModel()

            val heroImageS3Key = currentStory?.alternative?.home?.default?.heroImage?.getHeroImageS3Key()

            if (!heroImageS3Key.isNullOrEmpty()) {
                srcData.setSourceUrl(currentStory?.alternative?.home?.default?.heroImage?.getHeroImageS3Key())
                srcData.setMetaData(currentStory?.alternative?.home?.default?.heroImage?.getHeroImageMetadata())
                // The !! is reached only after the key was checked non-empty just above.
                srcData.setIsEnabled(urlBuilder.isEnabledFor(currentStory?.alternative?.home?.default?.heroImage?.getHeroImageS3Key()!!))
                binding?.miniPlayerContainer?.findViewById<SimpleDraweeView>(R.id.iv_audio_image)?.let {
                    AppUtils.loadCollectionImage(
                        urlBuilder, srcData, it
                    )
                }
            } else {
                if (!currentStory?.heroImageS3Key.isNullOrEmpty()) {
                    srcData.setSourceUrl(currentStory?.heroImageS3Key)
                    srcData.setMetaData(currentStory?.heroImageMeta())
                    srcData.setIsEnabled(urlBuilder.isEnabledFor(currentStory?.heroImageS3Key!!))
                    binding?.miniPlayerContainer?.findViewById<SimpleDraweeView>(R.id.iv_audio_image)?.let {
                        AppUtils.loadCollectionImage(
                            urlBuilder, srcData, it
                        )
                    }
                } else {
                    if (!currentStory?.collectioncoverImageUrl.isNullOrEmpty())
                        binding?.miniPlayerContainer?.findViewById<SimpleDraweeView>(R.id.iv_audio_image)
                            ?.setImageURI(
                                currentStory?.collectioncoverImageUrl
                            )
                    else
                        binding?.miniPlayerContainer?.findViewById<SimpleDraweeView>(R.id.iv_audio_image)
                            ?.setActualImageResource(
                                R.drawable.placeholder
                            )
                }
            }

            // The home headline is preferred; when it is empty or null, the plain headline is
            // shown, even if that too is null.
            if (!currentStory?.alternative?.home?.default?.headline.isNullOrEmpty()) {
                binding?.miniPlayerContainer?.findViewById<TextView>(R.id.tv_audio_titile)
                    ?.setText(currentStory?.alternative?.home?.default?.headline)
            } else {
                binding?.miniPlayerContainer?.findViewById<TextView>(R.id.tv_audio_titile)?.text =
                    currentStory?.headline
            }
        }

        // Listeners are set on every call, so each new binding of the container views gets working
        // buttons.
        binding?.miniPlayerContainer?.findViewById<ImageView>(R.id.iv_mini_close)?.setOnClickListener {
            onCloseClick(it)
        }

        binding?.miniPlayerContainer?.findViewById<ImageView>(R.id.exo_play)?.setOnClickListener {
            onPlayClick(it)
        }

        binding?.miniPlayerContainer?.findViewById<ImageView>(R.id.exo_pause)?.setOnClickListener {
            onPauseClick(it)
        }

    }

    /**
     * Always queries the database and overwrites lastReadRecord, so the caller reads the row for
     * this storyId rather than a leftover one. It runs on whatever thread calls it, here the io
     * scheduler.
     */
    private fun hasReadRecord(storyId: String): Boolean{
        lastReadRecord?.let {
            lastReadRecord = null
        }
        lastReadRecord = database?.playedSeriesDao()?.getReadRecord(storyId)
        return lastReadRecord != null
    }

    /**
     * Synchronized on the fragment, so two background saves cannot interleave their read, compare
     * and insert. Only a rise in percentage is written. With a stored 40, a new 40 is skipped and
     * a new 55 is inserted.
     */
    @Synchronized
    private fun saveReadRecord(
        playedPercentage:String, storyId: String, collectionId:String,userId:String,slug:String,duration:Long){
        // playedPercentage must be decimal integer text; anything else makes toInt throw.
        val playedpercentageInt: Int = playedPercentage.toInt()
        // Comparing the Int with 0.15 means 0 is not saved and any value from 1 upward is. For
        // example, "0" is skipped while "1" goes on.
        if (0.15 < playedpercentageInt) {
            // hasReadRecord must run first because it loads lastReadRecord, which the next line
            // reads.
            if (hasReadRecord(storyId)){
                val percentage = lastReadRecord?.playedPercentage?.toInt()
                if (playedpercentageInt> percentage!!){
                    val res = database?.playedSeriesDao()?.insertRecord(
                        PlayedSeriesEntity(
                            collectionId,
                            playedPercentage,
                            userId,
                            storyId,
                            slug,
                            System.currentTimeMillis(),duration
                        )
                    )
                    "Story Read is inserted === $res === $storyId".logeExt()
                }
            }else{
                // No earlier row for this story exists, so the first listen at 1% or more is
                // stored as is.
                val res = database?.playedSeriesDao()?.insertRecord(
                    PlayedSeriesEntity(
                        collectionId,
                        playedPercentage,
                        userId,
                        storyId,
                        slug,
                        System.currentTimeMillis(),duration
                    )
                )
                "Story Read is inserted === $res ==== $storyId".logeExt()
            }
        }

    }


    /**
     * Binding happens only while MainActivity reports the app in the foreground and nothing is
     * bound yet. serviceBound flips to true later, in onServiceConnected, not here.
     */
    private fun bindMusicService() {
        if (MainActivity.isAppInForeground()) {
            if (!serviceBound) {
                val intent = Intent(requireContext(), MusicService::class.java)
                requireActivity().bindService(intent, this, Context.BIND_AUTO_CREATE)
            }
        } else {
            // In the background no bind is attempted, and the flag is cleared so a later resume
            // will try again.
            serviceBound = false
        }
    }

    private fun onPlayClick(view: View) {
        "===calledplay".logeExt()
        play()
    }

    /**
     * Saves progress first, while the service still holds the current position, then stops
     * playback. The close is reported as stopped to the listener and to MainActivity, and the cast
     * requires the fragment to be hosted by MainActivity.
     */
    private fun onCloseClick(view: View) {
        // All of service, story id, collection id and slug are needed for a progress row; if any
        // is missing the save is skipped but closing still proceeds.
        if (musicService != null && currentStory?.id != null && collectionId!=null && currentStory!!.slug!=null){
            playedPercentage = musicService!!.getProgressPercent()
            saveAudioPlayedDetails(currentStory!!.id!!,userId,playedPercentage.toString(), collectionId!!,currentStory!!.slug!!,musicService!!.currentPosition?:0L)

        }
        musicService?.stopPlayback()

        // The notification shows the play icon with the player's last position and duration.
        musicService?.showNotification(
            R.drawable.ic_audio_play_green,
            exoPlayer?.currentPosition,
            exoPlayer?.duration
        )
        playbackCallback?.onPlaybackStateChanged(
            false,currentStory,collectionId,musicService
        )
        (activity as MainActivity).stopPlayback()
        // Sent after stopping. sendPlaybackEvent uses the current position if it is above zero;
        // otherwise it uses the story's audio length for this event name.
        sendPlaybackEvent("audiobookminiplayerclosed")

    }

    private fun onPauseClick(view: View) {
        pause()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = MiniPlayerFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Unbinds, pauses and stops the service, then releases the media session. Any exception, such
     * as requireActivity failing once detached, is printed, and the remaining steps in the try are
     * skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (serviceBound) {
                requireActivity().unbindService(this)
                serviceBound = false
            }
            musicService?.pausePlayback()
            musicService?.stopService()
            mediaSession.release()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Unbinding on every pause means onResume has to bind again before controls reach the service.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (serviceBound) {
                requireActivity().unbindService(this)
                serviceBound = false
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The database and media session are created here, before any view, so later saves and
     * onDestroy can use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        database = AppDatabase.getOrCreateDatabase(requireActivity())
        mediaSession = MediaSessionCompat(requireActivity(), "acmePod")
        // Logged-in users must have userDetail with a userId, or the !! throws.
        if (GarveFen.getInstance().isUserLoggedIn){
            val user = RequestParams.userDetail
            userId = user?.userId!!
        }
    }

    /**
     * Reads the list on top of StoryStack. If it is null or reading throws, the previous list is
     * kept. Binding and restoring the saved story happen only when a list with items exists.
     */
    override fun onResume() {
        super.onResume()
        try {
            val list: ArrayList<Story>? = StoryStack.getInstance().peek() as ArrayList<Story>?
            if (list != null)
                storyList = list
        } catch (ex: Exception) {
            "Error Story list empty :${ex.localizedMessage}".logdExt()
        }
        if (storyList.isNotEmpty()) {
            bindMusicService()
            showStory(currentStory, true)
            return
        }


    }
    /**
     * The fragment is registered as the service's controller so the service can call back into
     * play, pause, next and completion.
     */
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        musicService = (binder as MusicService.MyBinder).getService()
        musicService?.setPlaybackControllerHome(this)
        exoPlayer = musicService?.player
        // Attaching the player to playerView lets that view show the service's playback.
        binding?.playerView?.player = exoPlayer
        serviceBound = true

        // Icons and listener state follow exoPlayer.isPlaying: true shows pause and reports true,
        // otherwise play is shown and false reported.
        if (exoPlayer?.isPlaying == true) {
            binding?.miniPlayerContainer?.findViewById<ImageView>(R.id.exo_play)?.visibility = View.GONE
            binding?.miniPlayerContainer?.findViewById<ImageView>(R.id.exo_pause)?.visibility = View.VISIBLE
            playbackCallback?.onPlaybackStateChanged(
                true,currentStory,collectionId,musicService
            )

        } else {
            binding?.miniPlayerContainer?.findViewById<ImageView>(R.id.exo_pause)?.visibility = View.GONE
            binding?.miniPlayerContainer?.findViewById<ImageView>(R.id.exo_play)?.visibility = View.VISIBLE
            playbackCallback?.onPlaybackStateChanged(
                false,currentStory,collectionId,musicService
            )
        }

    }

    override fun onServiceDisconnected(name: ComponentName?) {
        "===onServiceDisconnected :miniplayer".logeExt()
        musicService = null
        serviceBound = false
    }

    /**
     * Reports the player's current isPlaying to the listener without touching icons or the
     * notification.
     */
    private fun refreshPlayState() {
        if (exoPlayer?.isPlaying == true) {
            playbackCallback?.onPlaybackStateChanged(
                true,currentStory,collectionId,musicService
            )

        }else{
            playbackCallback?.onPlaybackStateChanged(
                false,currentStory,collectionId,musicService
                    )
        }

    }

    /**
     * A player in STATE_ENDED cannot be resumed, so that case restarts the story at
     * currentStoryIndex. Any other state resumes in place. With no service, ended is false and the
     * resume branch runs with every service call skipped.
     */
    override fun play() {
        var ended : Boolean = musicService?.player?.playbackState == Player.STATE_ENDED
        if (!ended ){

            // The pause icon goes into the notification before resuming, matching the icon swap
            // that follows.
            musicService?.showNotification(
                R.drawable.ic_audio_pause_green,
                exoPlayer?.currentPosition,
                exoPlayer?.duration
            )
            binding?.miniPlayerContainer?.findViewById<ImageView>(R.id.exo_play)?.visibility = View.GONE
            binding?.miniPlayerContainer?.findViewById<ImageView>(R.id.exo_pause)?.visibility = View.VISIBLE
            musicService?.resumePlayback()
            sendPlaybackEvent("audiobookresumed")
            // The state is read right after resumePlayback, so the reported value is whatever the
            // player reports at that instant.
            if (exoPlayer?.isPlaying == true) {
                playbackCallback?.onPlaybackStateChanged(
                    true,currentStory,collectionId,musicService
                )

            }else{
                playbackCallback?.onPlaybackStateChanged(
                    false,currentStory,collectionId,musicService
                      )
            }
        }else{
            musicService?.showNotification(
                R.drawable.ic_audio_pause_green,
                exoPlayer?.currentPosition,
                exoPlayer?.duration
            )
            binding?.miniPlayerContainer?.findViewById<ImageView>(R.id.exo_play)?.visibility = View.GONE
            binding?.miniPlayerContainer?.findViewById<ImageView>(R.id.exo_pause)?.visibility = View.VISIBLE
            // Restarts from the stored index. When the restored story was not in the list, this
            // index is -1.
            musicService?.playStoryAt(currentStoryIndex)
            sendPlaybackEvent("audiobookresumed")

            // the player needs a moment after restarting before its state is reported
            Handler(Looper.getMainLooper()).postDelayed({
                refreshPlayState()
            },100)
        }

    }

    /**
     * Progress is read and saved before pausePlayback, at the point where the user paused. The
     * notification and icons switch to the play state regardless of whether a service is bound.
     */
    override fun pause() {
        musicService?.showNotification(R.drawable.ic_audio_play, exoPlayer?.currentPosition, exoPlayer?.duration)
        if (musicService != null && currentStory?.id != null && collectionId!=null && currentStory!!.slug!=null){
            "====call:PauseBtn".logdExt()
            playedPercentage = musicService!!.getProgressPercent()
            saveAudioPlayedDetails(currentStory!!.id!!,userId,playedPercentage.toString(), collectionId!!,currentStory!!.slug!!,musicService!!.currentPosition?:0L)

        }
        binding?.miniPlayerContainer?.findViewById<ImageView>(R.id.exo_pause)?.visibility = View.GONE
        binding?.miniPlayerContainer?.findViewById<ImageView>(R.id.exo_play)?.visibility =View.VISIBLE
        musicService?.pausePlayback()
        sendPlaybackEvent("audiobookpaused")
        // Reports the player's actual state after the pause call rather than assuming false.
        if (exoPlayer?.isPlaying == true) {
            playbackCallback?.onPlaybackStateChanged(
                true,currentStory,collectionId,musicService
            )

        }else{
            playbackCallback?.onPlaybackStateChanged(
                false,currentStory,collectionId,musicService
                )
        }

    }

    override fun onBufferingStarted() {

    }

    override fun onPreviousClick() {

    }

    /**
     * Called by the service when a story finishes; only analytics is sent.
     */
    override fun onPlaybackCompleted() {
        sendPlaybackEvent("audiobookcompleted")
    }

    /**
     * Without audio access, only a toast is shown. With access, the current story's progress is
     * saved and the next story is played if one exists. An analytics event is sent even when
     * nothing advances.
     */
    override fun onNextClick() {
        if (hasAudioAccess) {
            sendPlaybackEvent("audiobooknext")
            if (musicService != null && currentStory?.id != null && collectionId!=null && currentStory!!.slug!=null){

                "====call:nextBtnClicked".logdExt()
                playedPercentage = musicService!!.getProgressPercent()
                saveAudioPlayedDetails(currentStory!!.id!!,userId,playedPercentage.toString(), collectionId!!,currentStory!!.slug!!,musicService?.currentPosition?:0L)

                // Advances only when a later item exists. With five stories, index 3 moves to 4,
                // and index 4 stays put. An index of -1 moves to 0.
                if (musicService != null && (currentStoryIndex < storyList.size - 1)) {
                    currentStoryIndex++
                    showStory(storyList[currentStoryIndex], fromPreferences = false)
                    // Views are refreshed through showStory before the service is told to play the
                    // new index.
                    musicService?.playStoryAt(currentStoryIndex)
                    musicService?.showNotification(
                        R.drawable.ic_audio_pause_green,
                        exoPlayer?.currentPosition,
                        exoPlayer?.duration
                    )
                }

            }
        } else {
            activity?.let {
                val txt = resources.getString(R.string.txt_access_denied)
                it.showShortToast(txt)
            }

        }
    }

    /**
     * Runs saveReadRecord on the io scheduler and keeps the subscription in disposables. Callers
     * pass the current playback position as the last argument, and it is stored as the entity's
     * final field. No error callback is given to subscribe.
     */
    fun saveAudioPlayedDetails(storyid:String, userid: String,playedpercentage: String,collectionId:String,slug:String,duration: Long){
        "====call:saveAudioPlayedDetails".logdExt()
        disposables.add(
            Observable.fromCallable {
                saveReadRecord(playedpercentage,storyid,collectionId,userid,slug,duration)
            }.subscribeOn(Schedulers.io()).subscribe()
        )

    }

    /**
     * Gives Gson the JsonObject type used to parse the ping settings preference.
     */
    private class RfmScoreTypeToken : TypeToken<JsonObject>()

    /**
     * Builds one JSON payload shaped as data, holding user (cookie and customer), event
     * (timestamp, type and eventattribute) and device. Optional attributes are added only when
     * non-empty. The payload is sent only when the stored ping settings enable it. Any exception,
     * including a !! on missing install or user details, drops the event silently.
     */
    fun sendAnalyticsEvent(eventName:String,screenName:String,AudioBookID:String,AudioBookTitle:String,author:String,previousScreenName:String,AudioID:String,AudioTitle:String,
                           uicomponent:String,section:String,subSection:String,duration:String,player:String,is_data:Boolean){

        try {
            val pulbic_ip_address = AppUtils.getStringPref(requireActivity(),"pulbic_ip_address")
            val rfmscore =  AppUtils.getStringPref(requireActivity(),"user_rfm_score")
            var rfmScoreJson = JsonObject()
            // A stored RFM score is embedded as parsed JSON; without one, an empty object is sent
            // under device.rfm.
            if (!rfmscore.isNullOrEmpty())
                rfmScoreJson = Gson().fromJson(rfmscore, JsonObject::class.java)

            val eventObj = JsonObject()
            val eventAttribObj = JsonObject()
            val timeStamp = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30")).timeInMillis
            eventObj.addProperty("timestamp", timeStamp)
            eventAttribObj.addProperty("pageTitle", "HomeFragment")
            eventAttribObj.addProperty("PagePath", "")
            eventAttribObj.addProperty("source", "app")
            eventAttribObj.addProperty("domain", "androidapp")
            eventAttribObj.addProperty("UtmSource", "acme_androidapp")
            eventAttribObj.addProperty("screenName", screenName)
            if (!AudioBookID.isNullOrEmpty())
                eventAttribObj.addProperty("AudioBookID", AudioBookID)
            if (!AudioBookTitle.isNullOrEmpty())
                eventAttribObj.addProperty("AudioBookTitle", AudioBookTitle)
            if (!author.isNullOrEmpty())
                eventAttribObj.addProperty("author", author)
            if (!author.isNullOrEmpty())
                eventAttribObj.addProperty("author", author)
            if (!previousScreenName.isNullOrEmpty())
                eventAttribObj.addProperty("previousScreenName", previousScreenName)
            if (!AudioID.isNullOrEmpty())
                eventAttribObj.addProperty("AudioID", AudioID)
            if (!AudioTitle.isNullOrEmpty())
                eventAttribObj.addProperty("AudioTitle", AudioTitle)
            if (!uicomponent.isNullOrEmpty())
                eventAttribObj.addProperty("uicomponent", uicomponent)
            if (!section.isNullOrEmpty())
                eventAttribObj.addProperty("section", section)
            if (!subSection.isNullOrEmpty())
                eventAttribObj.addProperty("subSection", subSection)
            if (!duration.isNullOrEmpty())
                eventAttribObj.addProperty("duration", duration)
            if (!player.isNullOrEmpty())
                eventAttribObj.addProperty("player", player)
            // installationDetails must be present, or the !! throws and the catch below drops the
            // whole event.
            val requestParams = RequestParams
            val installationDetails = requestParams.installationDetails
            val UTMCampaign = installationDetails!!.appVersionName

            eventAttribObj.addProperty("UtmCampaign", UTMCampaign)
            eventObj.add("eventattribute", eventAttribObj)
            eventObj.addProperty("type", eventName)

            val deviceObj = JsonObject()
            deviceObj.addProperty("devicetype", "mobile")
            deviceObj.addProperty("CookieID", AppConstants.getAndroidId(requireActivity()))
            deviceObj.addProperty("AppVersion", "5.6.4.3")
            deviceObj.addProperty("AppId", "com.acmeapp")
            val requestParams2 = RequestParams
            val installationDetails2 = requestParams2.installationDetails
            val Platform = installationDetails2?.platform!!
            deviceObj.addProperty("Platform", Platform)
            deviceObj.addProperty("lpId", "")
            deviceObj.addProperty("ip", pulbic_ip_address)
            deviceObj.addProperty("city", "")
            deviceObj.addProperty("country", Locale.getDefault().getCountry())
            deviceObj.addProperty("SessionID",AppUtils.getStringPref(requireActivity(),"app_session_id"))
            deviceObj.add("rfm",rfmScoreJson)

            // This local shadows the field and is filled again from userDetail for the ping call.
            var userId = ""
            val customerObj = JsonObject()
            // Logged-in users send their details; others send the same keys with empty strings, so
            // the payload shape never changes.
            if (GarveFen.getInstance().isUserLoggedIn) {
                val requestParams1 = RequestParams
                val userDetail = requestParams1.userDetail
                userId = userDetail!!.userId!!
                customerObj.addProperty("userId", userDetail.userId)
                customerObj.addProperty("username", userDetail.userName)
                customerObj.addProperty("userType", userDetail.userType)
                customerObj.addProperty("userEmail", userDetail.emailId)
                customerObj.addProperty("userJoinDate", userDetail.joinDate)
            } else {
                customerObj.addProperty("userId", "")
                customerObj.addProperty("username", "")
                customerObj.addProperty("userType", "")
                customerObj.addProperty("userEmail", "")
                customerObj.addProperty("userJoinDate", "")
            }
            customerObj.addProperty("lpId", "")
            customerObj.addProperty("ip", pulbic_ip_address)
            customerObj.addProperty("city", "")
            customerObj.addProperty("country", Locale.getDefault().getCountry())

            val userObj = JsonObject()
            userObj.addProperty("cookie", AppConstants.getAndroidId(requireActivity()))
            userObj.add("customer", customerObj)

            val dataObj = JsonObject()
            dataObj.add("user", userObj)
            dataObj.add("event",eventObj)
            dataObj.add("device",deviceObj)

            val mainObj = JsonObject()
            mainObj.add("data",dataObj)



            var ping = ""
            var pingBaseUrl = ""

            // This preference holds JSON with "ping" and "base_url". Sending happens only when
            // ping equals "Y" and the base URL is non-empty.
            val jscontent = AppUtils.getStringPref(requireActivity(), "vikatan_ping_base_url")

            var pingRfmObj: JsonObject? = null
            if (!jscontent.isNullOrEmpty())
                pingRfmObj = Gson().fromJson(jscontent, RfmScoreTypeToken().type)

            if (pingRfmObj != null) {
                // Both keys must exist once the settings parse, since get on a missing key returns
                // null and the !! then throws.
                ping = pingRfmObj.get("ping")!!.asString
                pingBaseUrl = pingRfmObj.get("base_url")!!.asString
            }
            if (ping == "Y" && pingBaseUrl.isNotEmpty()) {
                // is_data picks the page-view endpoint; otherwise the plain event endpoint is
                // used. Both results and errors go to empty handlers.
                if (is_data) {
                    val call =
                        AccountService().pingEventPageView(userId, mainObj,pingBaseUrl).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                    call.subscribe(::StoryReadConsumer, ::ErrorIgnoringHandler)

                } else {
                    val call =
                        AccountService().pingEvent(userId, mainObj,pingBaseUrl).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                    call.subscribe(::EventConsumer, ::EventErrorIgnoringHandler)
                }
            }

        } catch (ex: Exception) {

        }

    }

    /**
     * Does nothing until a story is loaded. Otherwise it builds the story fields and sends the
     * same values both to AnalyticsTracker and to the ping endpoint as a plain event.
     */
    private fun sendPlaybackEvent(name:String){

        if(currentStory!=null){
            val collectionid = collectionId
            val outercollectionName = currentStory?.outerCollectionName
            val authorname = currentStory?.authorName
            val audioid = currentStory?.id
            val audiotitle = currentStory?.headline
            // An empty sections list gives no section.
            val section = currentStory?.sections?.getOrNull(0)?.name
            val duration:String
            // Position is sent in whole seconds. For example, 125400 ms becomes "125".
            if (exoPlayer?.currentPosition!=null && exoPlayer?.currentPosition!! >0){
                duration = (exoPlayer?.currentPosition!!/1000).toString()
            } else{
                if (name=="audiobookminiplayerclosed")
                    // For the close event with no position, the first element of the story's
                    // audiolength attribute is used, or "0" when it is missing.
                    duration = currentStory?.storyMetaData?.storyAttributes?.get("audiolength")?.asJsonArray?.get(0)?.asString?:"0"
                else
                    duration = "0"
            }

            val player = ""

            trackScreenAndEvent(
                name,"AudioPlayer",
                collectionid ?:"",
                outercollectionName ?:"",
                authorname ?:"",
                "",
                audioid?:"",
                audiotitle ?:"",
                "",
                section?:"",
                "",
                duration?:"",
                player
            )
            sendAnalyticsEvent(
                name,"AudioPlayer",
                collectionid ?:"",
                outercollectionName ?:"",
                authorname ?:"",
                "",
                audioid?:"",
                audiotitle ?:"",
                "",
                section?:"",
                "",
                duration?:"",
                player,
                false
            )
        }
    }

    

    /**
     * Tracks a screen view under the page name with no parameters, then the named event with only
     * the non-empty fields.
     */
    private fun trackScreenAndEvent(
        name: String,
        page: String,
        audioBookId: String,
        audioBookTitle: String,
        authorname: String,
        previousScreenName: String,
        audioId: String,
        audioTitle: String,
        uicomponent: String,
        section:String,
        subsection: String,
        duration: String,
        player: String,
    ){
        val eventScreenParams: MutableMap<String, Any?> = HashMap()
        activity?.let {
            AnalyticsTracker.getInstance().trackEvent(
                it, TrackingSource.SCREEN, page, eventScreenParams
            )

        }
        val eventParams2: MutableMap<String, Any?> = HashMap()
        eventParams2["PageTitle"] = page
        if (audioBookId.isNotEmpty())
            eventParams2["AudioBookID"] = audioBookId
        if (audioBookTitle.isNotEmpty()) {
            eventParams2["AudioBookTitle"] = audioBookTitle
        }
        if (authorname.isNotEmpty()) {
            eventParams2[AppConstants.authorKey] = authorname
        }
        if (previousScreenName.isNotEmpty()) {
            eventParams2["previousScreenName"] = previousScreenName
        }
        if (audioId.isNotEmpty()) {
            eventParams2["AudioID"] = audioId
        }
        if (audioTitle.isNotEmpty()) {
            eventParams2["AudioTitle"] = audioTitle
        }
        if (uicomponent.isNotEmpty()) {
            eventParams2["uicomponent"] = uicomponent
        }
        if (section.isNotEmpty()) {
            eventParams2["section"] = section
        }
        if (subsection.isNotEmpty()) {
            eventParams2["subSection"] = subsection
        }
        if (duration.isNotEmpty()) {
            eventParams2["duration"] = duration.toDouble()
        }
        if (player.isNotEmpty()) {
            eventParams2["player"] = player
        }
        AnalyticsTracker.getInstance().trackEvent(
            requireActivity(), TrackingSource.EVENT, name, eventParams2
        )
    }

    /**
     * No-op result and error handlers for the ping calls, so responses and failures are discarded.
     */
    private fun EventConsumer(jsonObject: JsonObject) {}
    private fun EventErrorIgnoringHandler(throwable: Throwable) {}
    private fun StoryReadConsumer(jsonObject: JsonObject) {

    }
    private fun ErrorIgnoringHandler(throwable: Throwable) {}


}
