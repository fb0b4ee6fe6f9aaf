/*
 * Runs a full-screen audiobook player: it plays a list of stories through a bound MusicService,
 * records listening progress and downloads encrypted audio files. onViewCreated takes the story
 * list from StoryStack and reads the position, collection id, slug, access flag and seek offset
 * from the argument bundle. With no slug it binds the current story at once; with a slug it first
 * loads the collection and picks the story whose slug matches, checking access for logged-in
 * users. After permission is granted the service is started and bound, and onServiceConnected
 * attaches its ExoPlayer to the control view. selectedPosition, selectedStory and storyId must
 * move together, because views, notifications and downloads all index storyList with
 * selectedPosition.
 */
package app.audiobook.player

import app.library.adapters.StoryTitleListAdapter as StoryListAdapter
import android.Manifest
import android.app.Dialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProviders
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.fragments.BaseFragment
import app.collection.CollectionDetail
import app.collection.CollectionLoader
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.twitter.sdk.android.tweetui.PlayerActivity
import com.garvefen.R
import com.garvefen.oxygen.models.UserAccessModel
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.filemanager.AppDownloadInfo
import com.garvefen.vikatan.filemanager.AppDownloadManager
import com.garvefen.vikatan.filemanager.AppDownloadTracker
import com.garvefen.vikatan.filemanager.DownloadReceiver
import com.garvefen.vikatan.services.audio.MusicService
import com.garvefen.vikatan.ui.main.receiver.NotificationReceiver
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import app.state.RequestParams
import app.state.UiDispatcher
import app.storage.MagBookDao
import app.ui.binding.AudioPlayerBinding
import app.ui.binding.OtherAudioDialogLayoutBinding
import app.progress.AudioCollectionEntity
import app.progress.AudioStoryEntity
import app.progress.PlayedSeriesEntity
import app.viewext.finishActivity
import app.dialogs.ImageUrlBuilder2
import app.playback.PlayerControls
import app.preferences.LocalPreferenceManager
import app.stories.StoryStack
import analytics.AppUtils
import analytics.showShortToast
import app.viewmodels.AccountViewModel
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The fragment is its own ServiceConnection for bindService and unbindService, its own
 * PlayerControls handed to MusicService through setPlaybackController, the item listener of the
 * story list dialog, and the listener that receives notifyChange and notifyComplete from the
 * CollectionLoader.
 */
class AudioBookPlayerFragment : BaseFragment(), ServiceConnection,
    PlayerControls,
    StoryListAdapter.OnStorySelectedListener,
    CollectionLoader.CollectionListener {

    companion object {
        /**
         * Reported as the current screen name in onResume.
         */
        private val TAG: String = AudioBookPlayerFragment::class.java.simpleName
    }

    /**
     * Carries the speed picked by cyclePlaybackSpeed into PlaybackParameters; the next choice is
     * made from the player's own speed, not from this field.
     */
    private var playbackSpeed: Float = 1f

    /**
     * Below API 23 nothing is requested, because hasStoragePermission already returns true there.
     * Request code 100 is the value onRequestPermissionsResult checks.
     */
    private fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(arrayOf(Manifest.permission.READ_MEDIA_AUDIO), 100)
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    100
                )
            }

        }
    }

    /**
     * Replaced either by the list at the top of StoryStack or by the first collection page in
     * notifyChange; only this class can assign it.
     */
    var storyList: ArrayList<Story> = arrayListOf()
        private set
    /**
     * Index of the current story in storyList. notifyChange sets it to -1 when no story matches
     * the slug, and in that case no story is loaded.
     */
    var selectedPosition: Int = 0
        private set
    /**
     * Null until loadCurrentStory, playNext, playPrevious or onStorySelected sets it; every save
     * path dereferences its id and slug with !!.
     */
    private var selectedStory: Story? = null

    private var player: ExoPlayer? = null
    private var musicService: MusicService? = null
    private var collectionId: String? = null
    private var slug:String? = null
    private var storyId: String? = null
    /**
     * When true, startPlayerService is skipped and onServiceConnected does not resume from saved
     * progress, so the service's current playback is left as it is.
     */
    private var fromMiniPlayer: Boolean = false
    /**
     * Scratch slot filled by loadStoryReadRecord and read straight after in saveStoryReadStatus;
     * both run inside the synchronized method, so two saves cannot mix their records.
     */
    private var savedReadRecord: PlayedSeriesEntity? = null
    private var database: AppDatabase? = null
    /**
     * Holds the latest percentage from getProgressPercent; it is passed on as a string to
     * saveStoryPlayedDetails.
     */
    private var playbackPosition: Int = 0
    private var downloadManager: AppDownloadManager? = null
    lateinit var localPreference: LocalPreferenceManager
    private var audiobookPath: String? = null
    /**
     * Records each queued download under the story id, so DownloadCompleteReceiver can match the
     * finished broadcast.
     */
    private val downloadTracker: AppDownloadTracker? = AppDownloadTracker.newInstance()
    private lateinit var magBookDao: MagBookDao
    private var storyHelper: CollectionLoader? = null
    /**
     * Created in onViewCreated and released in onDestroyView; its token is put on every
     * notification's MediaStyle.
     */
    lateinit var mediaSession: MediaSessionCompat
    /**
     * Gates next, previous and subscription downloads. It comes from the bundle, from preferences
     * when opened from the mini player, or from the server check in verifyCollectionAccess.
     */
    private var collectionAccess:Boolean = false
    private lateinit var loginViewModel: AccountViewModel
    private var storyBundle:Bundle? = null
    private var storyListAdapter:StoryListAdapter? = null
    private var storyListDialog:Dialog? = null
    var binding:AudioPlayerBinding? = null
        private set
    /**
     * Stays empty for users who are not logged in, and is saved as such in progress rows.
     */
    private var userId:String = ""
    /**
     * Tracks whether the fragment should be bound to MusicService: onResume binds when it is true,
     * and onPause unbinds and clears it. The slug path sets it false until the matching story is
     * chosen, then binds and sets it true again.
     */
    var autoPlay:Boolean = true
    private var downloadReceiver = DownloadCompleteReceiver()
    /**
     * Id returned by the download manager for the last file it queued; -1 means nothing was
     * queued.
     */
    private var downloadId = -1L
    /**
     * Millisecond offset passed in the bundle. -1 (unset) and 0 both make onServiceConnected
     * resume from saved progress instead of seeking here.
     */
    private var seekPosition = -1L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding stays nullable, and every view access below goes through binding?.
        binding = AudioPlayerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Creating a media session object.
        mediaSession = MediaSessionCompat(activity?.baseContext!!, "audioPod")

        storyHelper = CollectionLoader()
        loginViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        database = AppDatabase.getOrCreateDatabase(activity!!)
        // The cast throws if the database was not created.
        magBookDao = database?.magBookDao() as MagBookDao
        downloadManager = AppDownloadManager(activity!!)
        localPreference = LocalPreferenceManager.getInstance(requireContext())
        storyBundle = arguments?.getBundle("story_pager_activity_bundle")

        // The caller pushes its story list onto StoryStack. Any exception from reading or casting
        // the top entry is logged, and storyList keeps its previous value.
        try {
            val stackData = StoryStack.stack.peek() as ArrayList<Story>?
            if (stackData != null) {
                storyList = stackData
            }
        } catch (e: Exception) {
            logdExt("Error Story list empty :" + e.localizedMessage)
        }


        //on download complete
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The flags overload exists from API 26. RECEIVER_NOT_EXPORTED keeps broadcasts from
            // other apps out. The receiver is unregistered in onDestroy.
            requireContext().registerReceiver(
                downloadReceiver,
                IntentFilter("DownloadCompletedReceiver.ACTION_DOWNLOAD_COMPLETD"),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            requireContext().registerReceiver(
                downloadReceiver,
                IntentFilter("DownloadCompletedReceiver.ACTION_DOWNLOAD_COMPLETD")
            )
        }
        if (storyBundle != null) {
            // Bundle.getInt returns 0 for a missing key, so an absent position selects the first
            // story.
            if (storyBundle?.getInt("spa_args_story_position") != null) {
                selectedPosition = storyBundle?.getInt("spa_args_story_position")!!
            }
            // The presence check reads an int while the value is read as a long
            if (storyBundle?.getInt("spa_args_play_pos") != null) {
                // getLong also returns 0 for a missing key, and onServiceConnected treats 0 like
                // -1, so nothing is sought explicitly.
                seekPosition = storyBundle?.getLong("spa_args_play_pos")!!
            }
            // getString gives null for a missing key, so collectionId stays null and progress
            // saves are skipped.
            if (storyBundle?.getString("spa_args_collection_id") != null) {
                collectionId = storyBundle?.getString("spa_args_collection_id", "")
            }

            if (storyBundle?.getString("spa_args_slug") != null) {
                slug = storyBundle?.getString("spa_args_slug", "")
            }

            // getBoolean defaults to false, so a bundle without these keys means no access and not
            // from the mini player.
            collectionAccess = storyBundle?.getBoolean("collection_access")!!
            fromMiniPlayer = storyBundle?.getBoolean("from_mini_player")!!
            // The mini player path takes position, collection and access from preferences instead.
            // toInt throws NumberFormatException if the stored position text is not an integer.
            if (fromMiniPlayer) {
                if (!AppUtils.getStringPref(requireContext(), "lasrplaypos").isNullOrBlank()) {
                    selectedPosition =
                        AppUtils.getStringPref(requireContext(), "lasrplaypos").toInt()
                }
                if (!AppUtils.getStringPref(requireContext(), "collectionid").isNullOrBlank()) {
                    collectionId = AppUtils.getStringPref(requireContext(), "collectionid")
                }
                collectionAccess =
                    AppUtils.getBooleanPref(requireContext(), "audiolaststoryaccess", false)
            }
        }


           logdExt("====collectionAudioAccesget" + collectionAccess)

       // An empty or missing slug means storyList already holds the stories. Otherwise autoPlay is
       // cleared so that onResume, which runs after this, does not bind before fetchStoryList has
       // produced the list and notifyChange has chosen the story.
       if(slug==null||slug?.length==0){
            loadCurrentStory()
        }else{
            if(slug!=null){
                autoPlay = false
                fetchStoryList()
            }
        }



        if (GarveFen.instance.isUserLoggedIn()) {
            // Both !! throw if the logged-in state has no user detail or id.
            userId = RequestParams.userDetail?.userId!!
        }
    }

    /**
     * Binds the story at selectedPosition and starts the service if storage permission is held.
     * get throws IndexOutOfBoundsException when storyList is empty or the position is out of
     * range, for example an empty stack with position 0.
     */
    private fun loadCurrentStory() {
        selectedStory = storyList.get(selectedPosition)
        storyId = storyList[selectedPosition].id
        bindStoryViews(storyList[selectedPosition])
        if (hasStoragePermission()) {
            if (!fromMiniPlayer!!) {
                startPlayerService()
            }
        } else {
            requestStoragePermission()
        }

        // A mini player open and an already downloaded story each log their own event;
        // "AudioPlayerView" is logged every time.
        if (fromMiniPlayer) {
            logPlayerEvent("audiobookminiplayerclicked")
        } else if (selectedStory?.enc_downloadurl != null) {
            logPlayerEvent("AudioBookLibraryView")
        }

        logPlayerEvent("AudioPlayerView")

    }

    /**
     * Below API 23 permissions are granted at install time, so true is returned; API 33 and above
     * checks READ_MEDIA_AUDIO; the versions between check WRITE_EXTERNAL_STORAGE.
     */
    private fun hasStoragePermission(): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED
        } else {
            requireContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The service starts only when the first result for request 100 is granted and the player
        // was not opened from the mini player. Any other result, including other request codes,
        // shows the toast.
        if (requestCode == 100 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!fromMiniPlayer!!) {
                startPlayerService()
            }
        } else if (requestCode == 100 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!fromMiniPlayer!!) {
                startPlayerService()
            }
        } else {
            Toast.makeText(requireContext(), "Permission Denied", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Fills the cover, title, author and download button for one story and rewires every control
     * listener. The cover comes from the first of these that is present: the alternative hero S3
     * key, the story's own hero S3 key, the collection cover URL, and otherwise the placeholder.
     */
    private fun bindStoryViews(story: Story) {
        val cdnhelperName = LocalPreferenceManager.getInstance(requireContext()).getString("SP_CDN_IMAGE_NAME")
        val manager = ImageUrlBuilder2(cdnhelperName).build()
        // Images are asked for 500 pixels wide and progressive.
        manager.setWidth(500).setProgressive(true)
        val sourceItem = ImageSourceDataModel()

        // The alternative home hero image wins over the story's own hero image when its S3 key is
        // not empty.
        if (story.alternative != null &&
            !TextUtils.isEmpty(story.alternative?.home?.default?.heroImage?.heroImageS3Key)
        ) {
            sourceItem.sourceUrl =
                story.alternative?.home?.default?.heroImage?.heroImageS3Key
            sourceItem.metaData =
                story.alternative?.home?.default?.heroImage?.heroImageMetadata
            sourceItem.isEnabled =
                manager.isEnabledFor(story.alternative?.home?.default?.heroImage?.heroImageS3Key!!)

            binding?.coverImage?.let {
                AppUtils.loadCollectionImage(manager,
                    sourceItem,
                    it
                )
            }
        } else if (!TextUtils.isEmpty(story.heroImageS3Key)) {
            sourceItem.sourceUrl =
                story.heroImageS3Key
            sourceItem.metaData =
                story.heroImageMeta()
            sourceItem.isEnabled =
                manager.isEnabledFor(story.heroImageS3Key)

            binding?.coverImage?.let {
                AppUtils.loadCollectionImage(manager,
                    sourceItem,
                    it
                )
            }


        } else if (!story.collectioncoverImageUrl.isNullOrEmpty()) {
            binding?.coverImage?.setImageURI(story.collectioncoverImageUrl)
        } else {
            binding?.coverImage?.setActualImageResource(R.drawable.placeholder)
        }


        // The alternative home headline replaces the plain headline only when it is not empty.
        binding?.titleText?.text =  if (!story.alternative?.home?.default?.headline.isNullOrEmpty()) story.alternative?.home?.default?.headline else story.headline;

        // With at least one author the first one's name is used, and !! throws if that name is
        // null. Otherwise authorName is used. A null result leaves the previous text in the view.
        var authorName: String? = ""
        if ((story.authors?.size ?: 0) > 0) {
            authorName = story.authors()?.get(0)?.name!!
        } else {
            authorName = story.authorName
        }

        if (authorName != null) {
            binding?.authorText?.text = authorName
        }

        // A non-null enc_downloadurl counts as already downloaded: the button is made unclickable
        // and shows the done icon tinted green.
        if (story.enc_downloadurl != null) {
            binding?.downloadButton?.isClickable = false
            val drawable: Drawable? =
                activity?.getDrawable(R.drawable.ic_download_done)
            binding?.downloadButton?.setCompoundDrawablesWithIntrinsicBounds(
                drawable,
                null,
                null,
                null
            )
            val downloadedColor = ContextCompat.getColor(requireContext(), R.color.green_color1)

            if (drawable != null) {
                // The drawable is wrapped before tinting and then set again, so the tinted copy
                // replaces the plain one set just above.
                val wrappedOverlayDrawable: Drawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(wrappedOverlayDrawable, downloadedColor)
                binding?.downloadButton?.setCompoundDrawablesWithIntrinsicBounds(
                    wrappedOverlayDrawable, null, null,
                    null
                )
            }
        } else {
            // The audio URL is Base64-decoded from the first element of the first card of
            // storyList[selectedPosition], not of the story parameter, so callers must update
            // selectedPosition first; each caller in this class does. !! throws if the element has
            // no embedJs.
            val embedJs: String? =
                storyList[selectedPosition].cards()[0].storyElements[0].embedJs()
            val audioUrl: String = AppUtils.decodeBase64(embedJs!!)
            logeExt("===test" + audioUrl)
            logeExt("===test" + storyId)
            // A file already stored for this URL and story id also counts as downloaded.
            if (AppUtils().audioFileExists(
                    audioUrl,
                    localPreference,
                    storyId
                )
            ) {
                //Disable action
                binding?.downloadButton?.isClickable = false
                val drawable: Drawable? =
                    activity?.getDrawable(R.drawable.ic_download_done)
                binding?.downloadButton?.setCompoundDrawablesWithIntrinsicBounds(
                    drawable,
                    null,
                    null,
                    null
                )
                val downloadedColor = ContextCompat.getColor(requireContext(), R.color.green_color1)

                if (drawable != null) {
                    val wrappedOverlayDrawable: Drawable = DrawableCompat.wrap(drawable)
                    DrawableCompat.setTint(wrappedOverlayDrawable, downloadedColor)
                    binding?.downloadButton?.setCompoundDrawablesWithIntrinsicBounds(
                        wrappedOverlayDrawable, null, null,
                        null
                    )
                }
            } else {
                // The button stays clickable, with the download icon in the bookmark color.
                binding?.downloadButton?.isClickable = true
                val drawable: Drawable? =
                    activity?.getDrawable(R.drawable.ic_round_download_magazine)
                binding?.downloadButton?.setCompoundDrawablesWithIntrinsicBounds(
                    drawable,
                    null,
                    null,
                    null
                )
                val downlaodColor = ContextCompat.getColor(requireContext(), R.color.new_magazine_bookmark_color)

                if (drawable != null) {
                    val wrappedOverlayDrawable: Drawable = DrawableCompat.wrap(drawable)
                    DrawableCompat.setTint(wrappedOverlayDrawable, downlaodColor)
                    binding?.downloadButton?.setCompoundDrawablesWithIntrinsicBounds(
                        wrappedOverlayDrawable, null, null,
                        null
                    )
                }
            }

        }

        // Listeners are set again on each bind, so the download click always captures the story
        // bound most recently.
        binding?.playerControlView?.findViewById<ImageView>(R.id.exo_pause)
            ?.setOnClickListener(View.OnClickListener { v -> onPauseButtonClick(v) })

        binding?.playerControlView?.findViewById<ImageView>(R.id.previousButton)
            ?.setOnClickListener(View.OnClickListener { v -> onPreviousClick(v) })

        binding?.playerControlView?.findViewById<ImageView>(R.id.nextButton)
            ?.setOnClickListener(View.OnClickListener { v -> onNextClick(v) })

        binding?.controlsToggle?.setOnClickListener(View.OnClickListener { v -> onPauseClick(v) })

        binding?.closeButton?.setOnClickListener(View.OnClickListener { v -> onBackClick(v) })

        binding?.shareButton?.setOnClickListener(View.OnClickListener { v -> onShareClick(v) })

        binding?.speedButton?.setOnClickListener(View.OnClickListener { v -> onSpeedClick(v) })

        binding?.moreButton?.setOnClickListener(View.OnClickListener { v -> onMoreClick(v) })

        binding?.playerControlView?.findViewById<ImageView>(R.id.exo_play)
            ?.setOnClickListener(View.OnClickListener { v -> onPlayClick(v) })

        binding?.downloadButton?.setOnClickListener(View.OnClickListener { v ->
            onDownloadClick(
                v,
                story
            )
        })

        binding?.playerControlView?.findViewById<ImageView>(R.id.exo_rew)
            ?.setOnClickListener(View.OnClickListener { v -> onRewindClick(v) })

        binding?.playerControlView?.findViewById<ImageView>(R.id.exo_ffwd)
            ?.setOnClickListener(View.OnClickListener { v -> onForwardClick(v) })


    }

    /**
     * Toggles between the expanded and collapsed layouts and saves progress. A null collectionId
     * is passed through, and saveStoryPlayedDetails then drops the save.
     */
    private fun onPauseClick(view:View){
        UiDispatcher.schedule {
            toggleControlsVisibility()

                if (musicService != null) {
                    logdExt("====call:PauseBtn")
                    playbackPosition = musicService?.getProgressPercent() ?: 0
                    saveStoryPlayedDetails(
                        selectedStory?.id!!,
                        userId,
                        playbackPosition.toString(),
                        collectionId,
                        selectedStory?.slug!!,
                        musicService?.getCurrentPosition() ?: 0L
                    )
                }

        }
    }

    private fun onBackClick(view:View){
        UiDispatcher.schedule {
            closePlayer()
        }
    }

    /**
     * Clears the "audiolastplay" preference, saves progress when a collection is known, releases
     * the player and finishes the activity.
     */
    private fun closePlayer(){
        AppUtils.putStringPref(activity!!, "audiolastplay", "")
            if (musicService != null) {
                logdExt("====call:onBackPressed")
                // Progress and position are read before releasePlayer, while the player still
                // exists.
                playbackPosition = musicService?.getProgressPercent() ?: 0

                if (collectionId != null) {
                    saveStoryPlayedDetails(
                        selectedStory?.id!!,
                       userId,
                        playbackPosition.toString(),
                        collectionId!!,
                        selectedStory?.slug!!,
                        musicService?.getCurrentPosition() ?: 0L
                    )
                }
                logPlayerEvent("audiobookplayerclosed")
                musicService?.releasePlayer()
            }

        finishActivity()
    }

    private fun onShareClick(view:View){
        logdExt("====sharesetOnClickListener")
        // Shares storyList[selectedPosition] together with the collection id.
        val story: Story = storyList[selectedPosition]
        val appUtils = AppUtils()
        appUtils.shareStory(story, activity!!, this.collectionId)

        logPlayerEvent("audiobookshare")
    }

    private fun onSpeedClick(view:View){
        UiDispatcher.schedule {
            cyclePlaybackSpeed()
            logPlayerEvent("audiobookspeed")
        }
    }

    private fun onMoreClick(view:View){
        UiDispatcher.schedule {
            showMore()
        }
    }

    private fun showMore(){
        logPlayerEvent("audiobookmoreview")
        showStoryListDialog()
    }

    private fun onPlayClick(view:View){
        logeExt("===calledplay")
        playResume()
    }

    private fun onDownloadClick(view:View,selected:Story){
        UiDispatcher.schedule {
            startDownload(selected)
        }
    }

    /**
     * Subscription stories need collectionAccess. A non-null enc_downloadurl gives the "already
     * downloaded" toast, a file already on disk gives the "Downloading" toast, and only a missing
     * file starts downloadStory.
     */
    private fun startDownload(selected:Story){
        if (!collectionAccess && selected.access == "subscription") {
            activity?.let { showShortToast(it, resources.getString(R.string.txt_access_denied)) }
        }else {

           if(selected.enc_downloadurl == null)
            {
                val embedJs: String? =
                    storyList[selectedPosition].cards()[0].storyElements[0].embedJs()
                val audioUrl: String = AppUtils.decodeBase64(embedJs!!)
                val exist: Boolean = AppUtils().audioFileExists(
                    audioUrl,
                    localPreference,
                    selectedStory?.id()
                )
                if (exist) {
                    activity?.let { showShortToast(it, "Downloading") }
                } else {
                    downloadStory()
                    logPlayerEvent("audiobookdownload")
                }
            }
            else {
                activity?.let { showShortToast(it, "File Already Download, Don't Try again") }
            }
        }

    }


    private fun onRewindClick(view:View){
        UiDispatcher.schedule {
            rewind()
        }
    }

    /**
     * Seeks 30 s back from the current position; with no player attached to the control view,
     * nothing happens.
     */
    private fun rewind(){
        binding?.playerControlView?.player?.seekTo(
            binding?.playerControlView?.player?.currentPosition?.minus(30000) ?: 0L
        )
        logPlayerEvent("audiobookseekbackword")
    }

    private fun onForwardClick(view:View){
        UiDispatcher.schedule {
            forward()
        }
    }

    /**
     * Seeks 30 s ahead from the current position.
     */
    private fun forward(){
        binding?.playerControlView?.player?.seekTo(
            binding?.playerControlView?.player?.currentPosition?.plus(30000) ?: 0L
        )
        logPlayerEvent("audiobookseekforward")
    }

    private fun onPauseButtonClick(view:View){
        pauseAudio()
    }

    private fun onPreviousClick(view:View){
        logeExt("===calledprev")
        playPrevious()
    }

    private fun onNextClick(view:View){
        logeExt("===callednext")
        playNext()
    }


    /**
     * Only logs the completion event; it does not move to the next story.
     */
    override fun onPlaybackCompleted() {

        logPlayerEvent("audiobookcompleted")
    }

    /**
     * Sends an analytics event for selectedStory with the collection id, the player duration as
     * text and the bundle's "uicomponent" value. Duration is sent as an empty string when there is
     * no player or the duration is not positive.
     */
    private fun logPlayerEvent(action: String){
        val story = selectedStory
        val mDuration = if (player?.duration != null) {
            if (player?.duration!! > 0L) player?.duration.toString() else ""
        } else {
            ""
        }

        logdExt("=====duration:" + mDuration)

        var uicomponent = ""
        if (storyBundle?.getString("uicomponent") != null) {
            uicomponent = storyBundle?.getString("uicomponent", "") ?: ""
        }

        // The two view events pass true for the first boolean flag, and all other actions pass
        // false.
        if (action.equals("AudioPlayerView") || action.equals("AudioBookLibraryView")) {
            AppUtils().trackAudioEvent(activity!!, story, action, collectionId ?: "", mDuration,
                "Main_Player", uicomponent,true,false,"")
        }else{
            AppUtils().trackAudioEvent(activity!!, story, action, collectionId ?: "", mDuration,
                "Main_Player", uicomponent,false,false,"")
        }
    }


    /**
     * Posts the media notification with previous, play/pause and next actions sent to
     * NotificationReceiver. Passing the play icon gives the middle button the play action; any
     * other icon gives it pause.
     */
    fun showPlayerNotification(iconId: Int) {

        val intent = Intent(requireContext(), PlayerActivity::class.java)
        PendingIntent.getActivity(requireContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val prev = Intent(requireContext(), NotificationReceiver::class.java)
        prev.action = "com.google.android.exoplayer.prev"
        // All three broadcasts use request code 0; their different actions keep them separate
        // PendingIntents instead of one replacing another.
        val previntent = PendingIntent.getBroadcast(requireContext(), 0, prev, PendingIntent.FLAG_IMMUTABLE)
        val next = Intent(requireContext(), NotificationReceiver::class.java)
        next.action = "com.google.android.exoplayer.next"
        val nextintent = PendingIntent.getBroadcast(requireContext(), 0, next, PendingIntent.FLAG_IMMUTABLE)
        val action = Intent(requireContext(), NotificationReceiver::class.java)
        if (iconId == R.drawable.ic_audio_play) {
            action.action = "com.google.android.exoplayer.play"
        } else {
            action.action = "com.google.android.exoplayer.pause"
        }
        val actionIntent = PendingIntent.getBroadcast(requireContext(), 0, action, PendingIntent.FLAG_IMMUTABLE)
        val icon = BitmapFactory.decodeResource(resources, R.drawable.ic_vikatan)
        // On API 26 and above the "audio_all_id" channel must already exist for the notification
        // to show. Title and text come from storyList[selectedPosition].
        val notification = NotificationCompat.Builder(requireContext(),
            "audio_all_id")
            .setSmallIcon(iconId)
            .setLargeIcon(icon)
            .setContentTitle(storyList[selectedPosition].headline)
            .setContentText(storyList[selectedPosition].authorName)
            .addAction(R.drawable.ic_skip_previous_black_24_dp, "previous", previntent)
            .addAction(iconId, "play", actionIntent)
            .addAction(R.drawable.ic_skip_next_black_24_dp, "next", nextintent)
            .setStyle(
                MediaStyle().setMediaSession(mediaSession.sessionToken))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOnlyAlertOnce(true)
            .build()
        // The cast throws if the fragment has no activity.
        val manager = activity?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification id 0 replaces the notification posted before, so each call updates one
        // entry.
        manager.notify(0, notification)
    }


    /**
     * Handles the collection page loaded by fetchStoryList; only the first detail is used.
     */
    override fun notifyChange(data: ArrayList<CollectionDetail>) {

        for (collectionDetail in data.take(1)) {
            binding?.loadingView?.setVisibility(View.GONE)
            val displayName: String? =
                if (collectionDetail.slug?.isEmpty() == false) {
                    collectionDetail.slug
                } else {
                    null
                }
            val imageLoc: String? =
                if (!collectionDetail.metadata?.coverImage?.coverImageUrl.isNullOrEmpty()) {
                    collectionDetail.metadata?.coverImage?.coverImageUrl
                } else {
                    null
                }

            // storyList is replaced only when the first item holds at least one story; otherwise
            // the list from StoryStack stays.
            if ((data!![0].items?.get(0)?.collectionItem?.storyList?.size ?: 0) > 0) {
               storyList =data!![0].items?.get(0)?.collectionItem?.storyList!!

            }

            // Clearing the cover URL sends bindStoryViews past its collection-cover branch to the
            // placeholder, and saveMagazineRecord stores these empty values.
            for (story in storyList) {
               story.collectioncoverImageUrl = ""
               story.outerCollectionName = ""
            }
            // The loaded list is pushed so StoryStack's top matches storyList.
            StoryStack.stack.push(storyList)


            // Print the slugs
            for (story in storyList) {
                println("Slug: ${story.slug}")
            }

            println("mSlug: $slug")

                // Find the index of the story with the matching slug
                val index = storyList.indexOfFirst { story ->
                    story.slug == slug
                }
            // indexOfFirst gives -1 when no story has the slug, and then nothing below runs. For
            // example, slugs a, b, c with slug "b" select position 1.
            selectedPosition = index

                // Logged-in users go through the server access check, which loads the story
                // itself. Anonymous users get no collection access and load the story at once.
                if(selectedPosition>-1) {
                    if (GarveFen.instance.isUserLoggedIn()) {
                        binding?.loadingView?.setVisibility(View.VISIBLE)
                        verifyCollectionAccess(
                            RequestParams.userDetail.emailId,
                            collectionId
                        )
                    } else {
                        collectionAccess = false
                        loadCurrentStory()
                        // autoPlay was cleared in onViewCreated so onResume skipped binding; the
                        // bind happens here, once the story is chosen.
                        if (!autoPlay) {
                            autoPlay = true
                            val intent = Intent(requireContext(), MusicService::class.java)
                            activity?.bindService(intent, this, Context.BIND_AUTO_CREATE)
                        }
                    }
                }

        }

    }

    /**
     * Called when the load finishes; only hides the spinner.
     */
    override fun notifyComplete() {

        binding?.loadingView?.setVisibility(View.GONE)
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {

        // The cast throws ClassCastException if the binder is not MusicService.MyBinder.
        val binder: MusicService.MyBinder = service as MusicService.MyBinder
        musicService = binder.getService()
        musicService?.setPlaybackController(this)
        player = musicService?.getPlayer()
        binding?.playerControlView?.player = player
        // With no passed offset (-1 or 0), saved progress is restored only when the player was not
        // opened from the mini player and is not already playing. Otherwise the passed offset in
        // milliseconds is sought.
        if(seekPosition.toInt() == -1 || seekPosition.toInt() == 0) {
            if (!fromMiniPlayer) {
                val isPlaying = musicService?.isPlaying()!!
                if (!isPlaying) {
                    resumeFromSavedProgress()  // Resume from saved progress
                }
            }
        }else{
            binding?.playerControlView?.player?.seekTo(seekPosition)
        }
        // The next button is enabled after each connection.
        val nextButton =
            binding?.playerControlView?.findViewById<View>(R.id.exo_next) as ImageView?
        nextButton?.setEnabled(true)
        logPlayerEvent("audiobookplayed")

    }

    override fun onServiceDisconnected(name: ComponentName?) {

        // Both references are cleared, so calls made through musicService?. are skipped until the
        // service connects again.
        musicService = null
        player = null
    }

    /**
     * Progress of the current story is saved before moving, only when a collection id is known.
     * selectedStory must be set here, because !! throws otherwise.
     */
    override fun playNext() {
        // Without collection access, only the denied toast is shown.
        if (collectionAccess) {
            logPlayerEvent("audiobooknext")

            if (musicService != null) {
                logdExt("====call:nextBtnClicked")
                playbackPosition = musicService?.getProgressPercent() ?: 0
                saveStoryPlayedDetails(
                    selectedStory?.id!!,
                    userId,
                    playbackPosition.toString(),
                    collectionId,
                    selectedStory?.slug!!,
                    musicService?.getCurrentPosition() ?: 0L
                )
                // The move happens only while the service is bound, and stops at the last story.
                // For example, with 5 stories and position 4 nothing changes.
                if (selectedPosition < storyList.size - 1) {
                    // The pre-increment changes selectedPosition before it is used as an index, so
                    // selectedStory, storyId, views and service all get the new index.
                    selectedStory = storyList[++selectedPosition]
                    storyId = storyList[selectedPosition].id
                    bindStoryViews(storyList[selectedPosition])
                    musicService?.playStoryAt(selectedPosition)
                    showPlayerNotification(R.drawable.ic_audio_pause_green)
                }
            }
        } else {
            activity?.let { showShortToast(it, resources.getString(R.string.txt_access_denied)) }
        }
    }

    /**
     * Saves progress of the current story and moves one story back. Unlike playNext, the move
     * happens even when the service is not bound; the service call is then skipped through ?.
     */
    override fun playPrevious() {
        if (collectionAccess) {
            logPlayerEvent("audiobookprevious")


            if(musicService!=null){
                logdExt("====call:nextBtnClicked")
                playbackPosition = musicService?.getProgressPercent() ?: 0
                saveStoryPlayedDetails(
                    selectedStory?.id!!,
                    userId,
                    playbackPosition.toString(),
                    collectionId,
                    selectedStory?.slug!!,
                    musicService?.getCurrentPosition() ?: 0L
                )
            }
            // At position 0 nothing moves.
            if (selectedPosition > 0) {
                selectedStory = storyList[--selectedPosition]
                storyId = storyList[selectedPosition].id
                bindStoryViews(storyList[selectedPosition])
                musicService?.playStoryAt(selectedPosition)
                showPlayerNotification(R.drawable.ic_audio_pause_green)
            }
        } else {
            activity?.let { showShortToast(it, resources.getString(R.string.txt_access_denied)) }
        }
    }

    /**
     * Jumps straight to the tapped story from the dialog. Only the upper bound is checked, and the
     * old story's progress is not saved here.
     */
    override fun onStorySelected(position: Int) {
        if (position < storyList.size) {
            selectedPosition = position
            selectedStory = storyList[position]
            storyId = storyList[position].id
            bindStoryViews(storyList[position])
            musicService?.playStoryAt(selectedPosition)
            // Only the new row is refreshed.
            storyListAdapter?.notifyItemChanged(selectedPosition)
            storyListDialog?.dismiss()
        }
    }

    /**
     * Shows the pause state in the notification and controls, then resumes the service.
     */
    override fun playResume() {
        showPlayerNotification(R.drawable.ic_audio_pause_green)
        var pauseButton =
            binding?.playerControlView?.findViewById<View>(R.id.exo_play) as ImageView?
        pauseButton?.setVisibility(View.GONE)
        pauseButton =
            binding?.playerControlView?.findViewById<View>(R.id.exo_pause) as ImageView?
        pauseButton?.setVisibility(View.VISIBLE)
        musicService?.resumePlayback()
        logPlayerEvent("audiobookresumed")
    }

    /**
     * Finishes the host activity.
     */
    override fun onPlayerClosed() {

        finishActivity()
    }

    /**
     * The notification switches to the play icon. Progress is saved only when the service is bound
     * and a collection is known.
     */
    override fun pauseAudio() {
        showPlayerNotification(R.drawable.ic_audio_play)
        if (musicService != null && collectionId != null) {
            logdExt("====call:PauseBtn")
            playbackPosition = musicService?.getProgressPercent() ?: 0
            saveStoryPlayedDetails(
                selectedStory?.id!!,
                userId,
                playbackPosition.toString(),
                collectionId!!,
                selectedStory?.slug!!,
                musicService?.getCurrentPosition() ?: 0L
            )
        }
        var pauseButton =
            binding?.playerControlView?.findViewById<View>(R.id.exo_pause) as ImageView?
        pauseButton?.setVisibility(View.GONE)
        pauseButton =
            binding?.playerControlView?.findViewById<View>(R.id.exo_play) as ImageView?
        pauseButton?.setVisibility(View.VISIBLE)
        musicService?.pausePlayer()
        logPlayerEvent("audiobookpaused")
    }

    /**
     * Drops the save when collectionId is null; otherwise runs saveStoryReadStatus on the io
     * scheduler. subscribe() has no error consumer, so an exception there goes to
     * RxJavaPlugins.onError.
     */
    fun saveStoryPlayedDetails(storyid: String, userid: String, playedpercentage: String, collectionId: String?, slug: String, playbackduration: Long) {
        logdExt("====call:saveAudioPlayedDetails")
        collectionId ?: return

        disposables.add(
            Observable.fromCallable {
                saveStoryReadStatus(
                    playedpercentage,
                    storyid,
                    collectionId,
                    userid,
                    slug,
                    playbackduration
                )

            }.subscribeOn(
                Schedulers.io()).subscribe())

    }

    /**
     * Synchronized so that saves running at the same time on io threads do not interleave their
     * use of savedReadRecord.
     */
    @Synchronized
    private fun saveStoryReadStatus(playedpercentage:String,storyid:String,collectionId:String,userid:String,slug:String,playbackPosition:Long) {

        // toInt throws on text that is not an integer. Percentages are whole numbers, so the 0.15
        // test passes for any value of 1 or more: "0" is skipped and "1" is saved.
        val playedpercentageInt = playedpercentage.toInt()
        val isStoryReadComplete = playedpercentageInt.toDouble() > 0.15
        if (isStoryReadComplete) {
            // The earlier record is looked up by story id alone, while the new row also holds the
            // user id.
            val isPreviousRecordAvailable = loadStoryReadRecord(storyid)
            if (isPreviousRecordAvailable) {
                val previousPlayedPercentage = savedReadRecord?.playedPercentage?.toInt()!!
                // A row is inserted only when the new percentage is strictly higher: with 40
                // stored, 35 is skipped and 60 is inserted.
                if (playedpercentageInt > previousPlayedPercentage) {
                    val inserted = database?.readProgressDao()
                        ?.insert(
                            PlayedSeriesEntity(
                                collectionId,
                                playedpercentage,
                                userid,
                                storyid,
                                slug,
                                System.currentTimeMillis(),
                                playbackPosition
                            )
                        )
                    logeExt("Story Read is inserted === $inserted === $storyid")
                }
            } else {
                val inserted = database?.readProgressDao()
                    ?.insert(
                        PlayedSeriesEntity(
                            collectionId,
                            playedpercentage,
                            userid,
                            storyid,
                            slug,
                            System.currentTimeMillis(),
                            playbackPosition
                        )
                    )
                logeExt("Story Read is inserted === $inserted ==== $storyid")
            }
        }

    }

    /**
     * Returns true when the DAO has a record for the story id; savedReadRecord keeps that record
     * for the caller.
     */
    private fun loadStoryReadRecord(storyId: String): Boolean {
        if (savedReadRecord != null) savedReadRecord = null
        savedReadRecord = database?.readProgressDao()?.getReadRecord(storyId)
        return savedReadRecord != null
    }

    /**
     * Queues the current story's audio for download as "<storyId>.enc" in the audiobook folder.
     * The button stays disabled and the spinner visible until the completion broadcast, unless
     * queueing fails.
     */
    private fun downloadStory() {
        showLoadingView()
        logdExt("====download starded")

        binding?.downloadButton?.isClickable = false

        val embedJs: String? = storyList[selectedPosition].cards()[0].storyElements[0].embedJs()
        var audioUrl: String = AppUtils.decodeBase64(embedJs!!)

        // Try to get the encrypted file name from the decoded audio URL
        val encryptedFileName = AppUtils().encFileName(audioUrl)
        // When encFileName gives a value, it replaces the decoded URL as the address to download.
        if (encryptedFileName != null) {
            // Update the audio URL with the encrypted file name
            audioUrl = encryptedFileName
        }

        audiobookPath = localPreference.storageOption.getaudiobookPath()
        val fileName = "$storyId.enc"

        disposables.add(

            Observable.create<Boolean> { emitter ->
                val id = downloadManager?.downloadFile(
                    audioUrl,
                    audiobookPath as String, fileName
                ) as Long
                // A non-negative id means the file was queued. The tracker records it under group
                // id storyId with feature type "audioBook", the two values
                // DownloadCompleteReceiver checks.
                if (id > -1L) {
                    downloadTracker?.addDownloadInfo(
                        id,
                        storyId.toString(),
                        "audio",
                        "audioBook",
                        audiobookPath,
                        "null"
                    )
                    // The library records are saved in their own subscription while still on the
                    // io thread.
                    saveMagazineRecord(selectedStory)
                    downloadId = id
                }

                emitter.onNext(id > -1L)
                emitter.onComplete()

            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {

            }.subscribe({ queued ->
                if (!queued) {
                    // Only a failed queue restores the button here. On error the spinner is hidden
                    // but the button stays unclickable.
                    hideLoadingView()
                    binding?.downloadButton?.isClickable = true
                }
            }, {
                logeExt(it.localizedMessage)
                hideLoadingView()
            }))
    }

    private fun showLoadingView() {

        binding?.loadingView?.visibility = View.VISIBLE
    }

    /**
     * Swaps the expanded and collapsed layouts with slide animations. The action bar is shown with
     * the collapsed layout and hidden with the expanded one.
     */
    private fun toggleControlsVisibility() {



        val slideUpAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_up)
        val slideDownAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_down)

        if (binding?.expandedLayout?.visibility == View.VISIBLE) {
            binding?.expandedLayout?.startAnimation(slideDownAnimation)
            binding?.expandedLayout?.visibility = View.GONE

            binding?.collapsedLayout?.startAnimation(slideUpAnimation)
            binding?.collapsedLayout?.visibility = View.VISIBLE

            val parent = activity as? AppCompatActivity
            parent?.supportActionBar?.show()

        } else {

            binding?.expandedLayout?.startAnimation(slideUpAnimation)
            binding?.expandedLayout?.visibility = View.VISIBLE

            binding?.collapsedLayout?.startAnimation(slideDownAnimation)
            binding?.collapsedLayout?.visibility = View.GONE
            val parent = activity as? AppCompatActivity
            parent?.supportActionBar?.hide()

        }
    }


    /**
     * Saves the collection and the story into MagBookDao on the io scheduler; nothing is saved
     * without a story and a collection id. The stored story keeps its still-encoded embedJs and
     * its Gson JSON. A !! on a missing user id, headline or author name throws, and the error
     * consumer logs it.
     */
    private fun saveMagazineRecord(story: Story?) {

        disposables.add(Observable.create<Boolean> { emitter ->
            if (story != null && collectionId != null) {
                val magDetail =
                    story.collectioncoverImageUrl
                val curIssue = AudioCollectionEntity(
                    collectionId!!,
                    RequestParams.userDetail.userId!!,
                    story.outerCollectionName,
                    magDetail!!,
                    false,
                    System.currentTimeMillis()
                )
                val jsonStr = Gson().toJson(story)
                val audioStoryEntity = AudioStoryEntity(
                    story.id,
                    RequestParams.userDetail.userId!!,
                    collectionId!!,
                    story.headline!!,
                    story.authorName!!,
                    magDetail,
                    "",
                    "",
                    story.cards()[0].storyElements[0].embedJs(),
                    false,
                    System.currentTimeMillis(),
                    story.slug,
                    jsonStr
                )
                magBookDao.insertCollection(curIssue)
                magBookDao.insertStory(audioStoryEntity)
            }
            emitter.onNext(true)
            emitter.onComplete()


        }.subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe({ }, { logeExt(it.localizedMessage) }))
    }

    /**
     * The access code is "999" followed by the collection id: "42" gives "99942", and a null id
     * gives "999null" through the string template.
     */
    private fun verifyCollectionAccess(email: String?, collectionId: String?) {
        val trackCode: String = "999$collectionId"
        disposables.add(loginViewModel.getUserAccess(email, trackCode, activity!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { userAccessModel: UserAccessModel ->
                    binding?.loadingView?.setVisibility(View.GONE)
                    // !! throws when the response has no granted value; the error then goes to the
                    // error handler below.
                    collectionAccess = userAccessModel.granted!!
                    logdExt("Audio collection Access info === $collectionAccess")
                    // Denied access to a subscription story closes the player. Any other result
                    // loads the story, and binds the service if the slug path delayed it.
                    if (!collectionAccess && storyList[selectedPosition].access == "subscription") {
                        activity?.let { showShortToast(it, resources.getString(R.string.txt_access_denied)) }
                        finishActivity()
                    } else {
                        loadCurrentStory()
                        if(!autoPlay) {
                            autoPlay = true
                            val intent = Intent(requireContext(), MusicService::class.java)
                            activity?.bindService(intent, this, Context.BIND_AUTO_CREATE)
                        }
                    }
                }) { throwable: Throwable ->
                logdExt("eAudio collection Accessinfo === " + throwable.message)
                binding?.loadingView?.setVisibility(View.GONE)
            })
    }

    /**
     * Returns null for an empty storyList, which stops showStoryListDialog from opening.
     */
    private fun buildTitleList(): ArrayList<String>? {
        var titleList: ArrayList<String>? = null
        if (storyList.isNotEmpty()) {
            titleList = arrayListOf()
            for (story in storyList) {
                titleList.add(story.headline)
            }
        }
        return titleList
    }

    /**
     * A new dialog and adapter are built on each call, with the current position passed in;
     * onStorySelected dismisses the dialog.
     */
    private fun showStoryListDialog() {

        val titlesList: ArrayList<String>? = buildTitleList()
        if (titlesList != null && titlesList.size > 0) {
            storyListDialog = Dialog(activity!!)
            val otherAudioDialogLayoutBinding: OtherAudioDialogLayoutBinding =
                OtherAudioDialogLayoutBinding.inflate(layoutInflater)
            storyListDialog?.setContentView(otherAudioDialogLayoutBinding.root)
            val recyclerView: RecyclerView = otherAudioDialogLayoutBinding.recyclerView
            recyclerView.setLayoutManager(LinearLayoutManager(recyclerView.getContext()))
            storyListAdapter = StoryListAdapter(
                activity!!, titlesList, selectedPosition, this
            )
            recyclerView.setAdapter(storyListAdapter)
            storyListDialog?.show()
        }
    }

    /**
     * With no player attached, the speed reads as null, the else branch picks 1x, and
     * setPlaybackParameters is skipped.
     */
    private fun cyclePlaybackSpeed() {
        val playbackParameters =
            binding?.playerControlView?.player?.playbackParameters
        // The speed cycles 1x → 1.2x → 1.5x → 1x. The branch is chosen from the player's current
        // speed. Any
        // speed other than 1 or 1.2 falls back to 1.
        if (playbackParameters?.speed == 1f) {
            // 1.2f is matched exactly by the next press.
            playbackSpeed = 1.2f
            val drawable = ContextCompat.getDrawable(
                activity!!,
                R.drawable.ic_onepointtwox_gray
            )
            binding?.speedButton?.setCompoundDrawablesWithIntrinsicBounds(
                drawable,
                null,
                null,
                null
            )
        } else if (playbackParameters?.speed == 1.2f) {
            playbackSpeed = 1.5f
            val drawable = ContextCompat.getDrawable(
                activity!!,
                R.drawable.ic_onepointfivex_gray
            )
            binding?.speedButton?.setCompoundDrawablesWithIntrinsicBounds(
                drawable,
                null,
                null,
                null
            )
        } else {
            playbackSpeed = 1f
            val drawable = ContextCompat.getDrawable(activity!!, R.drawable.ic_onex_gray)
            binding?.speedButton?.setCompoundDrawablesWithIntrinsicBounds(
                drawable,
                null,
                null,
                null
            )
        }

        // The new speed goes straight to the player attached to the control view.
        val parameters =
            PlaybackParameters(playbackSpeed)
        binding?.playerControlView?.player?.setPlaybackParameters(parameters)
    }

    /**
     * Binding here pairs with the unbind in onPause; the connection callbacks then reattach the
     * player.
     */
    override fun onResume() {
        super.onResume()
        GarveFen.setCurrentScreen(TAG)
       if(autoPlay) {
           val intent = Intent(requireContext(), MusicService::class.java)
           requireContext().bindService(
               intent,
               this,
               Context.BIND_AUTO_CREATE
           )
       }
    }

    override fun onDestroyView() {
        // The session is released with the view; notifications posted afterwards would refer to a
        // released session.
        mediaSession.release()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the collection loader before the download receiver is unregistered through the
        // activity.
        storyHelper?.dispose()

            activity?.unregisterReceiver(downloadReceiver)

    }

    override fun onPause() {
        super.onPause()
        try {
            // Unbinds only when a bind was made through autoPlay, and clears it so the next
            // onResume decides again.
            if(autoPlay) {
                activity?.unbindService(this)
                autoPlay = false
            }
        }
        catch ( iae: IllegalArgumentException)
        {
            // The service was not bound
        }
    }

    /**
     * Starts MusicService with the position, collection id and access flag in the bundle key used
     * by onViewCreated, posts the notification and binds. A started service keeps running after
     * the unbind in onPause until it is stopped.
     */
    fun startPlayerService() {
        logdExt("===initPlayer")
        val intent = Intent(requireContext(), MusicService::class.java)
        val args = Bundle().apply {
            putInt("spa_args_story_position", selectedPosition)
            putString(
                "spa_args_collection_id",
                collectionId
            )
            putBoolean("collection_access", collectionAccess)

        }
        intent.putExtra("story_pager_activity_bundle", args)
        activity?.startService(intent)
        showPlayerNotification(R.drawable.ic_audio_pause_green)
        val intent1 = Intent(requireContext(), MusicService::class.java)
        activity?.bindService(
            intent1,
            this,
            Context.BIND_AUTO_CREATE
        )
        // Set so that onPause unbinds and onResume binds again.
        autoPlay = true

    }

    /**
     * Asks for the first page of the collection named "audiobooks-" plus the id, for example
     * "audiobooks-42", with the field list below. Results come back through notifyChange and
     * notifyComplete.
     */
    private fun fetchStoryList(){

        showLoadingView()
        val collectionName: String? = "audiobooks-"+collectionId

        storyHelper?.loadOtherCollection(
            collectionName!!,
            0,
            getPageSize(),
            "id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,story-template,metadata,read-time,cards",
            this
        )

    }

    /**
     * Number of stories requested in the single page fetchStoryList loads.
     */
    open fun getPageSize(): Int {
        return 50
    }

    private fun hideLoadingView() {

        binding?.loadingView?.visibility = View.GONE
    }

    /**
     * Only logged-in users have saved progress to restore; the lookup runs on the io scheduler.
     */
    private fun resumeFromSavedProgress() {

        try {
            if (GarveFen.instance.isUserLoggedIn()) {
                disposables.add(
                    Observable.fromCallable { fetchSavedProgress() }.subscribeOn(Schedulers.io()).subscribe())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looks up the record for this story and user; when found, the seek is posted back through
     * UiDispatcher.
     */
    private fun fetchSavedProgress() {

        if (selectedStory?.id != null && RequestParams.userDetail.userId != null) {
            val readRecord = database?.readProgressDao()
                ?.getReadRecordFor(
                    selectedStory?.id!!,
                    RequestParams.userDetail.userId!!
                )
            if (readRecord != null) {
                UiDispatcher.schedule {
                    seekToSavedPosition(readRecord)
                }
            }

        }
    }

    /**
     * A percentage below 100 seeks to the stored storyScrollY, used here as a millisecond offset;
     * 100 or more starts again from 0. !! throws when the record or its percentage is null.
     */
    private fun seekToSavedPosition(
        readRecord: PlayedSeriesEntity?
    ) {

        val playedPercentage = readRecord?.playedPercentage?.toInt()!!
        if (playedPercentage < 100) {
            if (readRecord != null) {
                val scrollY: Long = readRecord.storyScrollY
                binding?.playerControlView?.player?.seekTo(scrollY)
            }
        }
        else
        {
            binding?.playerControlView?.player?.seekTo(0L)
        }


    }


    /**
     * Inner class, so it can update this fragment's views when a download finishes. Only
     * broadcasts with feature type "audioBook" and a group id equal to the current storyId change
     * the UI; if the user has moved to another story, an earlier download's completion is ignored.
     */
    inner class DownloadCompleteReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {


            logdExt("audioBook, completed the download :$intent")
            try {
                val downloadInfo: AppDownloadInfo? =
                    intent!!.getParcelableExtra(DownloadReceiver.EXTRA_DOWNLOAD_INFO)
                if (downloadInfo != null) {
                    if ("audioBook" == downloadInfo.mFeatureType) {
                        if (downloadInfo.mGroupId != null &&
                            downloadInfo.mGroupId!!.equals(storyId)
                        ) {
                            activity?.let { showShortToast(it, "Download completed") }
                            // The done icon is set untinted, and the button stays unclickable from
                            // downloadStory.
                            val drawable: Drawable? =
                                activity?.getDrawable(R.drawable.ic_download_done)
                            binding?.downloadButton?.setCompoundDrawablesWithIntrinsicBounds(
                                drawable,
                                null,
                                null,
                                null
                            )
                            hideLoadingView()
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception, such as a null intent, still hides the spinner.
                hideLoadingView()
                logeExt("audioBook download receive Error :" + e.localizedMessage)
            }
        }
    }
}
