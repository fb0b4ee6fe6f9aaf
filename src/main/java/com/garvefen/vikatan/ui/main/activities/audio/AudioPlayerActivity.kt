/*
 * Shows a full-screen audio player for one list of stories (episodes) and drives playback through
 * MusicService, which owns the ExoPlayer that gets attached to the player view. The list comes
 * either from StoryStack in onCreate or, when a slug is passed, from CollectionLoader through
 * notifyChange; a logged-in user then has collection access checked before startPlayback runs.
 * startPlayback binds the current story to the views, starts and binds the service once the
 * audio/storage permission is held, and sends tracking events. Previous, next, pause, back and
 * close first save the outgoing story's progress to the read-progress table on an IO thread, then
 * change state. Downloads are handed to AppDownloadManager and finish through a broadcast handled
 * by DownloadCompleteReceiver.
 */
package com.garvefen.vikatan.ui.main.activities.audio

import app.collection.CollectionDetail
import app.collection.CollectionLoader
import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.preferences.LocalPreferenceManager
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlayer
import com.garvefen.R
import com.garvefen.oxygen.models.UserAccessModel
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.models.story.StoryElement
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.filemanager.AppDownloadInfo
import com.garvefen.vikatan.filemanager.AppDownloadManager
import com.garvefen.vikatan.filemanager.AppDownloadTracker
import com.garvefen.vikatan.filemanager.DownloadReceiver
import com.garvefen.vikatan.services.audio.MusicService
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import app.ui.binding.ActivityAudioPlayerBinding
import app.ui.binding.OtherAudioDialogLayoutBinding
import analytics.AppUtils
import analytics.showShortToast
import app.library.adapters.StoryTitleListAdapter as StoryListAdapter
import app.stories.StoryStack
import io.reactivex.schedulers.Schedulers
import base.BaseActivity
import app.dialogs.ImageUrlBuilder2
import app.playback.PlayerControls
import app.viewmodels.AccountViewModel
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import app.state.RequestParams
import app.state.UiDispatcher
import io.reactivex.android.schedulers.AndroidSchedulers
import app.storage.MagBookDao
import app.progress.AudioCollectionEntity
import app.progress.AudioStoryEntity
import app.progress.PlayedSeriesEntity

class AudioPlayerActivity : BaseActivity(), ServiceConnection, PlayerControls,
    StoryListAdapter.OnStorySelectedListener, CollectionLoader.CollectionListener {
    private lateinit var mMagBookDao: MagBookDao
    private var mCollectionLoader: CollectionLoader? = null
    /**
     * -1 and 0 both mean "no explicit start position": onServiceConnected then restores the saved
     * position from the database; any other value is sought to 300 ms after connecting.
     */
    private var mPlayPosition: Long = -1
    /**
     * Gates next/previous and the download of stories whose access is "subscription". Set from the
     * launch bundle, from preferences when opened from the mini player, or from the remote check
     * in fetchCollectionAccess.
     */
    private var mHasCollectionAccess: Boolean = false
    private lateinit var mLoginViewModel: AccountViewModel
    /**
     * When true, onDestroy pauses and releases the service's player. Close and back set it to
     * false so audio keeps playing after the activity finishes; the hide arrow sets it to true.
     */
    private var mStopServiceOnDestroy = true
    private var mAudioLength: Int = 0 // Length of the selected episode
    private var mTotalAudioLength: Int = 0 // Sum of the lengths of all episodes
    /**
     * Cycles 1.0 → 1.2 → 1.5 → 1.0 in changePlaybackSpeed and is reapplied to the player each time
     * the service connects.
     */
    private var mPlaybackSpeed: Float = 1.0f
    private var mEpisodeDialog: Dialog? = null
    private var binding: ActivityAudioPlayerBinding? = null //View binding
    /**
     * Replaced, never appended to. Most methods index it with mSelectedPosition directly, so that
     * index must stay inside 0 until size - 1 whenever this list is non-empty.
     */
    private var storyList = ArrayList<Story>()
    private var mSelectedPosition: Int = 0 //Position of story in the story list
    private var mPlayingStory: Story? = null // Story object
    private var mPlayer: ExoPlayer? = null // Player taken from the music service
    private var mMusicService: MusicService? = null // Music playing service
    private var mCollectionId: String? = null // Collection ID
    private var mSlug: String? = null // Slug
    private var mStoryId: String? = null // story ID
    private var mFromMiniPlayer: Boolean = false // Mini player Flag
    /**
     * Scratch slot written by isStoryPlayed and read right after it in storePlayedDetails; both
     * run inside the synchronized storePlayedDetails.
     */
    private var mPlayedSeries: PlayedSeriesEntity? = null
    private var mDatabase: AppDatabase? = null
    private var mPlayedPercentage: Int = 0 //played Percentage
    /**
     * Stays empty unless the user is logged in. It is set at the end of onCreate and saved into
     * each progress row.
     */
    private var mUserId = ""
    /**
     * Starts true so onResume binds at once. onCreate clears it on the slug path so nothing binds
     * until the collection has loaded, and notifyChange or fetchCollectionAccess sets it again
     * when they bind. onDestroy unbinds only while it is true.
     */
    private var mServiceBound = true
    private var mDownloadManager: AppDownloadManager? = null
    lateinit var mLocalPreferenceInstance: LocalPreferenceManager
    private var mDownloadPath: String? = null
    /**
     * Registered in onCreate and unregistered in onDestroy, so download broadcasts reach it only
     * while the activity exists.
     */
    private var mDownloadReceiver = DownloadCompleteReceiver()
    private val mDownloadTracker = AppDownloadTracker.newInstance()
    /**
     * Holds the id of the last download that AppDownloadManager accepted (any id above -1).
     */
    private var mDownloadId = -1L
    /**
     * Launch arguments. They are read once in onCreate, and later for the "uicomponent" value that
     * sendTrackEvent forwards.
     */
    private var mBundle: Bundle? = null // Launch arguments bundle
    private var mStoryListAdapter: StoryListAdapter? = null

    companion object {
        val TAG: String = AudioPlayerActivity::class.java.simpleName
    }

    /**
     * The speed change itself is posted through UiDispatcher. Here and in the other handlers, the
     * loader is hidden if it is still showing so that a blocking overlay left from the access
     * check does not stay over the controls.
     */
    private fun onSpeedClick(v: View) {
        UiDispatcher.schedule({ applySpeedChange() })
        val needToHide = binding?.progressBarContainer?.visibility == View.VISIBLE
        if (needToHide) {
            hideLoader()
        }
    }
    /**
     * Shares the story at mSelectedPosition, so storyList must not be empty when the share button
     * is tapped.
     */
    private fun onShareClick(v: View) {
        logdExt( "====sharesetOnClickListener")
        val story = storyList[mSelectedPosition]
        val appUtils = AppUtils()
        appUtils.shareStory(story, this, mCollectionId)
        sendTrackEvent("audiobookshare", false)
        val needToHide = binding?.progressBarContainer?.visibility == View.VISIBLE
        if (needToHide) {
            hideLoader()
        }
    }
    private fun onPlayClick(v: View) {
        onPlayClicked()
        val needToHide = binding?.progressBarContainer?.visibility == View.VISIBLE
        if (needToHide) {
            hideLoader()
        }
    }
    private fun onPauseClick(v: View) {
        onPauseClicked()
    }
    private fun onPreviousClick(v: View) {
        onPreviousClicked()
    }
    private fun onNextClick(v: View) {
        onNextClicked()
    }

    /**
     * Cycles the speed first, so the tracking event sent after it carries the position reported by
     * the player at that moment.
     */
    private fun applySpeedChange() {
        changePlaybackSpeed()
        sendTrackEvent("audiobookspeed", false)
    }

    /**
     * Opens the episode list through UiDispatcher instead of building the dialog inside the click
     * callback.
     */
    private fun onMoreClick(v: View) {
        UiDispatcher.schedule({ showMoreOptions() })
    }

    private fun showMoreOptions() {
        sendTrackEvent("audiobookmoreview", false)
        showEpisodeDialog()
        val needToHide = binding?.progressBarContainer?.visibility == View.VISIBLE
        if (needToHide) {
            hideLoader()
        }
    }

    private fun onRewindClick(v: View) {
        UiDispatcher.schedule({ seekBackward() })
    }

    /**
     * Moves 30,000 ms back from the player's current position; for example, at 45,000 ms it seeks
     * to 15,000 ms. The whole call is skipped while the view has no player.
     */
    private fun seekBackward() {
        binding?.playerView?.player?.seekTo(
            if (binding == null || binding?.playerView?.player == null) 0L else binding?.playerView?.player!!.currentPosition - 30_000
        )
        sendTrackEvent("audiobookseekbackword", false)
        val needToHide = binding?.progressBarContainer?.visibility == View.VISIBLE
        if (needToHide) {
            hideLoader()
        }
    }

    private fun onForwardClick(v: View) {
        UiDispatcher.schedule({ seekForward() })
    }

    /**
     * Mirror of seekBackward: moves 30,000 ms ahead, so 45,000 ms becomes 75,000 ms.
     */
    private fun seekForward() {

        binding?.playerView?.player?.seekTo(
            if (binding == null || binding?.playerView?.player == null) 0L else binding?.playerView?.player!!.currentPosition + 30_000
        )
        sendTrackEvent("audiobookseekforward", false)
        val needToHide = binding?.progressBarContainer?.visibility == View.VISIBLE
        if (needToHide) {
            hideLoader()
        }
    }

    /**
     * The story is the one captured when bindStory set this listener.
     */
    private fun onDownloadClick(story: Story, v: View) {
        UiDispatcher.schedule({ handleDownloadClick(story) })
    }

    /**
     * Checks run in order: network, then access for "subscription" stories, then whether the story
     * already has an encrypted offline URL, then whether the audio file is already on disk. Only
     * when all of them pass does downloadAudio start.
     */
    private fun handleDownloadClick(story: Story) {
        if (NetworkUtils.isConnected(this)) {
            if (!mHasCollectionAccess && story.access == "subscription") {
                val message = resources.getString(R.string.txt_access_denied)
                showShortToast(this, message)
            } else {
                if (story.enc_downloadurl == null) {
                    // The file name is Base64-decoded from embedJs of the first element of the
                    // first card of the story at mSelectedPosition, not of the story parameter.
                    // That story needs at least one card with at least one StoryElement.
                    val encFileName = AppUtils.decodeBase64(
                        (storyList[mSelectedPosition].cards()[0].getStoryElements()[0] as StoryElement).embedJs()
                    )
                    if (AppUtils().audioFileExists(encFileName, mLocalPreferenceInstance, mPlayingStory?.id())) {
                        showShortToast(
                            this,
                            "Already downloaded. Please check at My Library"
                        )
                    } else {
                        downloadAudio()
                    }
                } else {
                    showShortToast(this, "Episode already Downloaded. You can listen this in offline")
                }
            }
        } else {
            val message = resources.getString(R.string.no_internet)
            showShortToast(this, message)
        }
    }

    override fun onPlayerReady() {
    }

    /**
     * Progress is saved for the outgoing story before the index moves, so the row belongs to the
     * episode that was playing. At index 0 the save still happens, but nothing else changes.
     */
    override fun onPreviousClicked() {
        val hide = binding?.progressBarContainer?.visibility == View.VISIBLE
        if (hide) {
            hideLoader()
        }
        if (mHasCollectionAccess) {
            sendTrackEvent("audiobookprevious", false)
            // All four values must be present before saving, because the DAO row needs the story
            // id, slug and collection id. The percentage comes from the service and falls back to
            // 0.
            if (mMusicService != null && mCollectionId != null && mPlayingStory?.id != null && mPlayingStory?.slug != null) {
                logdExt("====call:nextBtnClicked")
                mPlayedPercentage = mMusicService?.progressPercent ?: 0
                saveAudioPlayedDetails(mPlayingStory?.id!!, mUserId, mPlayedPercentage.toString(), mCollectionId!!, mPlayingStory?.slug!!, mMusicService?.playedPosition() ?: 0L)
            }
            // The story fields, the views, the service index and the notification are moved
            // together, so the screen, the service and the notification all show the same episode.
            val previous = mSelectedPosition > 0
            if (previous) {
                mSelectedPosition--
                mPlayingStory = storyList[mSelectedPosition]
                mStoryId = storyList[mSelectedPosition].id
                bindStory(storyList[mSelectedPosition])
                mMusicService?.playStory(mSelectedPosition)

                // The notification shows the pause icon because the new episode starts playing.
                mMusicService?.run {
                    updateNotification(
                        R.drawable.ic_audio_pause_green,
                        mPlayer?.currentPosition,
                        mPlayer?.duration
                    )
                }
            }
        } else {
            val message = resources.getString(R.string.txt_access_denied)
            showShortToast(this, message)
        }
    }

    /**
     * PlayerControls callback from the service when an episode ends; it only records the event.
     */
    override fun onPlaybackCompleted() {
        sendTrackEvent("audiobookcompleted", false)
    }

    /**
     * Called by the episode list adapter. Positions at or past the list size are ignored. Unlike
     * next and previous, no progress is saved for the story being left.
     */
    override fun onStorySelected(position: Int) {

        if (position < storyList.size) {

            // The current episode is paused before the new index is handed to the service, then
            // the adapter row is refreshed and the dialog is closed.
            mMusicService?.pausePlayback()
            mSelectedPosition = position
            mPlayingStory = storyList[mSelectedPosition]
            mStoryId = storyList[mSelectedPosition].id
            bindStory(storyList[mSelectedPosition])
            mMusicService?.playStory(mSelectedPosition)
            mStoryListAdapter?.notifyItemChanged(mSelectedPosition)
            mEpisodeDialog?.dismiss()
        }
    }

    fun getSelectedPosition(): Int {
        return mSelectedPosition
    }

    fun getBinding(): ActivityAudioPlayerBinding? {
        return binding
    }

    /**
     * At most 50 stories are requested, always starting from offset 0, so only the first 50
     * episodes of a collection can be listed.
     */
    fun getStoryLimit(): Int {
        return 50
    }

    fun getStoryList(): ArrayList<Story> {
        return storyList
    }

    /**
     * Leaves the service running after finishing, because mStopServiceOnDestroy is false.
     */
    override fun onCloseClicked() {
        mStopServiceOnDestroy = false
        finish()
    }

    /**
     * Starts MusicService with the position, collection id and access flag, then binds to it.
     * Starting it before binding lets the service keep running after the activity unbinds. On API
     * 26+ it is started as a foreground service; an IllegalStateException from that start is
     * caught, and binding still goes ahead.
     */
    fun initPlayer() {
        logdExt("===initPlayer")
        Intent(this, MusicService::class.java).also { serviceIntent ->

                val bundle = Bundle().apply {
                    putInt("spa_args_story_position", mSelectedPosition)
                    putString("spa_args_collection_id", mCollectionId)
                    putBoolean("collection_access", mHasCollectionAccess)
                }
                serviceIntent.putExtra("story_pager_activity_bundle", bundle)


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    ContextCompat.startForegroundService(this, serviceIntent)
                } catch (e: IllegalStateException) {
                    val errorMessage = e.message
                    "Failed to start foreground service: $errorMessage"
                }
            } else {
                startService(serviceIntent)
            }
        }
        bindService(Intent(this, MusicService::class.java), this, BIND_AUTO_CREATE)
    }

    fun isServiceBound(): Boolean {
        return mServiceBound
    }

    /**
     * Same save-then-move steps as onPreviousClicked. Here, though, the move sits inside the save
     * condition, so it happens only while the service is connected and mCollectionId, the story id
     * and the slug are all non-null.
     */
    override fun onNextClicked() {
        val needToHide = binding?.progressBarContainer?.visibility == View.VISIBLE
        if (needToHide) {
            hideLoader()
        }
        if (mHasCollectionAccess) {
            sendTrackEvent("audiobooknext", false)
            if (mMusicService != null && mCollectionId != null && mPlayingStory?.id != null && mPlayingStory?.slug != null) {
                logdExt("====call:nextBtnClicked")
                mPlayedPercentage = mMusicService?.progressPercent ?: 0
                saveAudioPlayedDetails(mPlayingStory?.id!!, mUserId, mPlayedPercentage.toString(), mCollectionId!!, mPlayingStory?.slug!!, mMusicService?.playedPosition() ?: 0L)

                // For example, with 5 stories the move is allowed only from indexes 0 to 3; at
                // index 4 the progress is saved but the episode stays.
                val next = mSelectedPosition < storyList.size - 1
                if (next) {
                    mSelectedPosition++
                    mPlayingStory = storyList[mSelectedPosition]
                    mStoryId = storyList[mSelectedPosition].id
                    bindStory(storyList[mSelectedPosition])
                    mMusicService?.playStory(mSelectedPosition)

                    mMusicService?.run {
                        updateNotification(
                            R.drawable.ic_audio_pause_green,
                            mPlayer?.currentPosition,
                            mPlayer?.duration
                        )
                    }
                }
            }
        } else {
            val message = resources.getString(R.string.txt_access_denied)
            showShortToast(this, message)
        }
    }

    /**
     * CollectionLoader callback. Only the first collection is used, and the list is replaced only
     * when that collection's first item has a non-empty story list.
     */
    override fun notifyChange(data: ArrayList<CollectionDetail>) {
        for (bookDetails in data.take(1)) {
            binding?.progressBarContainer?.visibility = View.GONE
            if (bookDetails.title?.isEmpty() == false) {
                bookDetails.title
            }
            if (bookDetails.metadata?.coverImage?.coverImageUrl?.isNotEmpty() == true) {
                bookDetails.metadata?.coverImage?.coverImageUrl
            }

            if (data[0]?.items?.get(0)?.collectionItem?.storyList != null) {
                if (data[0]?.items?.get(0)?.collectionItem?.storyList?.size!! > 0) {
                    storyList = data[0].items?.get(0)?.collectionItem?.storyList!!
                }
            }

            // The cover URL and collection name are blanked for every story, so bindStory falls
            // back to the placeholder image, and saveAudioToLibrary later stores empty strings for
            // them.
            for (story in storyList) {
                story.collectioncoverImageUrl = ""
                story.outerCollectionName = ""
            }
            // The loaded list is pushed onto StoryStack.
            StoryStack.getInstance().push(storyList)

            for (story in storyList) {
                println("Slug: ${story.slug}")
            }

            println("mSlug: $mSlug")

            // indexOfFirst returns -1 when no story has the launch slug. In that case nothing
            // below runs, and the loader stays hidden from the line above.
            mSelectedPosition = storyList.indexOfFirst { it.slug == mSlug }

            if (mSelectedPosition > -1) {
                // A logged-in user gets a loader that ignores clicks while fetchCollectionAccess
                // decides whether to play. A guest is treated as having no access and playback
                // starts at once, binding the service if it is not bound yet.
                if (GarveFen.getInstance().isLoggedIn) {
                    binding?.progressBarContainer?.visibility = View.VISIBLE
                    binding?.progressBarContainer?.isClickable = false
                    binding?.progressBarContainer?.isFocusable = false
                    binding?.progressBarContainer?.isEnabled = false
                    fetchCollectionAccess(RequestParams.userDetail.vuid, mCollectionId)
                } else {
                    mHasCollectionAccess = false
                    startPlayback()
                    if (!mServiceBound) {
                        mServiceBound = true
                        bindService(Intent(this, MusicService::class.java), this, BIND_AUTO_CREATE)
                    }
                }

            }

        }
    }

    /**
     * Called when loading ends; it hides the loader whatever the result.
     */
    override fun notifyComplete() {
        binding?.progressBarContainer?.visibility = View.GONE
    }
    /**
     * super finishes the activity. The flag is then cleared so the service survives onDestroy, and
     * the progress save is scheduled through UiDispatcher.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        mStopServiceOnDestroy = false
        UiDispatcher.schedule({ saveAndFinish() })
    }

    /**
     * The DAO, download manager and preference instance are set up before any path that can reach
     * bindStory, startPlayback or a download, because those read them.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = ActivityAudioPlayerBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        mCollectionLoader = CollectionLoader()
        mLoginViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        val database = AppDatabase.getInstance(this)
        mDatabase = database
        mMagBookDao = database?.magBookDao() as MagBookDao
        mDownloadManager = AppDownloadManager(this)
        val localPreferenceManager = LocalPreferenceManager.getInstance(this)
        mLocalPreferenceInstance = localPreferenceManager as LocalPreferenceManager
        mBundle = intent.getBundleExtra("story_pager_activity_bundle")
        // A previously pushed list is reused when present. If peek throws, storyList stays empty,
        // and it is filled later only on the slug path.
        try {
            val list = StoryStack.getInstance().peek() as ArrayList<Story>?
            if (list != null) {
                storyList = list
            }
        } catch (e: Exception) {
            logdExt("Error Story list empty :" + e.localizedMessage)
        }
        // The download receiver listens for the app's own completion action and is registered as
        // not exported on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(
                mDownloadReceiver,
                IntentFilter("DownloadCompletedReceiver.ACTION_DOWNLOAD_COMPLETD"),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(mDownloadReceiver, IntentFilter("DownloadCompletedReceiver.ACTION_DOWNLOAD_COMPLETD"))
        }
        if (mBundle != null) {
            // Bundle.getInt returns 0 for a missing key, so a launch without a position starts at
            // the first story.
            if (mBundle?.getInt("spa_args_story_position") != null) {
                mSelectedPosition = mBundle?.getInt("spa_args_story_position")!!
            }
            if (mBundle?.getInt("spa_args_play_pos") != null) {
                // getLong also returns 0 when the key is missing, and onServiceConnected treats 0
                // the same as -1, so the saved position is restored in that case.
                mPlayPosition = mBundle?.getLong("spa_args_play_pos")!!
            }
            if (mBundle?.getString("spa_args_collection_id") != null) {
                mCollectionId = mBundle?.getString("spa_args_collection_id", "")
            }
            if (mBundle?.getString("spa_args_slug") != null) {
                mSlug = mBundle?.getString("spa_args_slug", "")
            }
            mHasCollectionAccess = mBundle?.getBoolean("collection_access")!!
            mFromMiniPlayer = mBundle?.getBoolean("from_mini_player")!!
            // From the mini player, the last position, collection id and access flag are read from
            // preferences instead of the bundle. The stored position is parsed with toInt, so it
            // must be a numeric string.
            if (mFromMiniPlayer) {
                if (!AppUtils.getPreference(baseContext, "lasrplaypos").isNullOrBlank()) {
                    mSelectedPosition = AppUtils.getPreference(
                        baseContext, "lasrplaypos"
                    ).toInt()
                }
                if (!AppUtils.getPreference(baseContext, "collectionid").isNullOrBlank()) {
                    mCollectionId = AppUtils.getPreference(
                        baseContext, "collectionid"
                    )
                }
                mHasCollectionAccess = AppUtils.getBooleanPreference(baseContext, "audiolaststoryaccess", false)
            }
        }
        // Without a slug, the list peeked above is played directly. With a slug, binding is held
        // back and the collection is fetched first, and playback starts from notifyChange.
        if (null == mSlug || mSlug?.isEmpty() == true){
            startPlayback()
        }else{
            if (mSlug!=null){
                mServiceBound = false
                fetchCollectionStories()
            }
        }


        if (GarveFen.getInstance().isLoggedIn){
            mUserId = RequestParams.userDetail?.userId!!
        }
    }

    /**
     * The loader is disposed first. The service is unbound only when this activity recorded a
     * binding, and an IllegalArgumentException from unbindService is swallowed. The player is
     * paused and released only when mStopServiceOnDestroy is still true.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCollectionLoader?.dispose()

        try{
            if (mServiceBound) {
                unbindService(this)
                mServiceBound = false
                if (mStopServiceOnDestroy) {
                    logdExt("===Audioplayerkilled$mStopServiceOnDestroy")
                    mMusicService?.pausePlayback()
                    mMusicService?.releasePlayer()
                }
            }

        }catch (e:IllegalArgumentException){

        }
        unregisterReceiver(mDownloadReceiver)
    }



    /**
     * Request code 100 comes from requestStoragePermission. When it is granted, the service is
     * started unless the screen came from the mini player; any other result shows a toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!mFromMiniPlayer) {
                initPlayer()
            }
        } else if (requestCode == 100 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!mFromMiniPlayer) {
                initPlayer()
            }
        } else {
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Binds again on every resume while mServiceBound is true. BIND_AUTO_CREATE creates the
     * service if it is not running yet.
     */
    override fun onResume() {
        super.onResume()

        GarveFen.setCurrentScreen(TAG)

        if (mServiceBound) {
            bindService(Intent(this, MusicService::class.java), this, BIND_AUTO_CREATE)
        }
    }

    /**
     * The binder is cast to MusicService.MyBinder, so the service must return that type. The
     * activity registers itself as the player listener.
     */
    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        val service = (iBinder as MusicService.MyBinder).getService()
        mMusicService = service
        // Set the activity as the listener for updates
        service?.setPlayerListener(this)
        // The service may not have built its player yet; in that case attachServicePlayer tries
        // once more after 300 ms.
        if (mMusicService?.getPlayer() != null) {
            mPlayer = mMusicService?.getPlayer()
            binding?.playerView?.player = mPlayer
        } else {
            Handler(Looper.getMainLooper()).postDelayed({ attachServicePlayer() }, 300L)
        }
        // A saved position is restored only when no explicit position was passed, the screen did
        // not come from the mini player, and the service is not already playing. This keeps a
        // running episode from jumping back.
        if (mPlayPosition.toInt() == -1 || mPlayPosition.toInt() == 0) {
            if (!mFromMiniPlayer) {
                if (!mMusicService?.isPlaying()!!) {
                    restorePlayedPosition()
                }
            }
        } else {
            Handler(Looper.getMainLooper()).postDelayed({ seekToPlayPosition() }, 300L)
        }
        // Re-enables the next control each time the service connects, then logs the event and
        // applies the current speed to the player.
        binding?.playerView?.findViewById<ImageView>(R.id.exo_next)?.isEnabled = true
        sendTrackEvent("audiobookplayed", false)
        binding?.playerView?.player?.playbackParameters = PlaybackParameters(mPlaybackSpeed)
    }

    /**
     * Dropping the reference makes every later mMusicService?. call a no-op until the service
     * connects again.
     */
    override fun onServiceDisconnected(componentName: ComponentName?) {
        logeExt("===onServiceDisconnected" + TAG)
        mMusicService = null
    }

    /**
     * Runs only for logged-in users. The DAO lookup runs on an IO thread and the seek is posted
     * back to the UI. For example, a row at 40 percent resumes at its stored position, while a row
     * at 100 percent starts again from 0.
     */
    private fun restorePlayedPosition() {
        try {
            if (GarveFen.getInstance().isLoggedIn) {
                getCompositeDisposable().add(Observable.fromCallable {
                    if (mPlayingStory?.id != null && RequestParams.userDetail.userId != null) {
                        val playedSeries = mDatabase?.readProgressDao()
                            ?.getByStoryAndUser(mPlayingStory?.id!!, RequestParams.userDetail.userId!!)
                        if (playedSeries != null) {
                            UiDispatcher.schedule({
                                // Resume where the user stopped unless the episode was already finished
                                if (playedSeries.playedPercentage?.toInt()!! < 100) {
                                    binding?.playerView?.player?.seekTo(playedSeries.playedPosition)
                                } else {
                                    binding?.playerView?.player?.seekTo(0L)
                                }
                            })
                        }
                    }
                }.subscribeOn(Schedulers.io()).subscribe())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Saves progress when all identifiers are present, then finishes. Used by the back action
     * after the service has been told to survive.
     */
    private fun saveAndFinish() {
        if (mMusicService != null && mCollectionId != null && mPlayingStory?.id!=null && mPlayingStory?.slug!=null) {
            mPlayedPercentage = mMusicService?.progressPercent ?:0
            saveAudioPlayedDetails(mPlayingStory?.id!!, mUserId, mPlayedPercentage.toString(), mCollectionId!!, mPlayingStory?.slug!!, mMusicService?.playedPosition() ?: 0L)
        }
        finish()
    }

    /**
     * If the service still has no player after the 300 ms delay, the view is given null.
     */
    private fun attachServicePlayer() {
        mPlayer = mMusicService?.getPlayer()
        binding?.playerView?.player = mPlayer
    }

    private fun seekToPlayPosition() {
        binding?.playerView?.player?.seekTo(mPlayPosition)
    }

    /**
     * Undoes the click blocking set in notifyChange as well as hiding the overlay.
     */
    private fun hideLoader() {
        binding?.progressBarContainer?.visibility = View.GONE
        binding?.progressBarContainer?.isClickable = true
        binding?.progressBarContainer?.isFocusable = true
        binding?.progressBarContainer?.isEnabled = true
    }

    /**
     * Asks for READ_MEDIA_AUDIO on API 33+ and WRITE_EXTERNAL_STORAGE on 23–32, both with request
     * code 100. Below API 23 nothing is requested, because hasStoragePermission already returns
     * true there.
     */
    private fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(
                    arrayOf(Manifest.permission.READ_MEDIA_AUDIO), 100
                )
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100
                )
            }
        }
    }

    /**
     * Queues the write on Schedulers.io and returns at once. Callers fire and forget; the
     * disposable goes into the activity's composite.
     */
    fun saveAudioPlayedDetails(
        storyid: String,
        userid: String,
        playedpercentage: String,
        collectionId: String,
        slug: String,
        playedPosition: Long
    ) {
        logdExt("====call:saveAudioPlayedDetails")
        getCompositeDisposable().add(Observable.fromCallable {
            storePlayedDetails(playedpercentage, storyid, collectionId, userid, slug, playedPosition)
        }.subscribeOn(Schedulers.io()).subscribe())
    }

    /**
     * Looks up a row by story id alone, without the user, and leaves the result in mPlayedSeries
     * for the caller to read.
     */
    private fun isStoryPlayed(storyId: String): Boolean {
        if (null != mPlayedSeries) mPlayedSeries = null
        mPlayedSeries = mDatabase?.readProgressDao()?.getByStoryId(storyId)
        return null != mPlayedSeries
    }

    /**
     * An ended player is restarted through playStory at the current index. Otherwise the service
     * resumes where it paused. Both paths swap the play and pause icons and show the pause icon in
     * the notification.
     */
    override fun onPlayClicked() {
        val isStopped = mMusicService?.getPlayer()?.playbackState == Player.STATE_ENDED
        if (isStopped.not()) {
            mMusicService?.updateNotification(
                R.drawable.ic_audio_pause_green, mPlayer?.currentPosition, mPlayer?.duration
            )

            binding?.playerView?.findViewById<ImageView>(R.id.exo_play)?.visibility = View.GONE
            binding?.playerView?.findViewById<ImageView>(R.id.exo_pause)?.visibility = View.VISIBLE
            mMusicService?.resumePlayback()
            sendTrackEvent("audiobookresumed", false)
        } else {
            mMusicService?.updateNotification(
                R.drawable.ic_audio_pause_green, mPlayer?.currentPosition, mPlayer?.duration
            )
            binding?.playerView?.findViewById<ImageView>(R.id.exo_play)?.visibility = View.GONE
            binding?.playerView?.findViewById<ImageView>(R.id.exo_pause)?.visibility = View.VISIBLE
            mMusicService?.playStory(mSelectedPosition)
            sendTrackEvent("audiobookresumed", false)
        }
    }

    /**
     * Synchronized so that two saves running on the IO pool cannot interleave the read of
     * mPlayedSeries with the insert that depends on it.
     */
    @Synchronized
    private fun storePlayedDetails(
        playedpercentage: String,
        storyid: String,
        collectionId: String,
        userid: String,
        slug: String,
        playedPosition: Long
    ) {
        // The percentage arrives as a string and must parse as an integer. The int is compared
        // with 0.05, so 0 saves nothing and 1 or more proceeds.
        val percentage = playedpercentage.toInt()
        if (playedpercentage.toInt() > 0.05) {
            // For an existing row, a new row is inserted only when the new percentage is higher.
            // For example, with 60 stored, 40 is skipped and 75 is written, so saved progress
            // never goes down.
            if (isStoryPlayed(storyid)) {
                val recentlyReadSection = mPlayedSeries
                if (percentage > recentlyReadSection?.playedPercentage?.toInt()!!) {
                    val insertResult = mDatabase?.readProgressDao()
                        ?.insert(
                            PlayedSeriesEntity(
                                collectionId,
                                playedpercentage,
                                userid,
                                storyid,
                                slug,
                                System.currentTimeMillis(),
                                playedPosition
                            )
                        )

                    logeExt("Story Read is inserted === $insertResult === $storyid")
                }
            } else {
                val insertResult = mDatabase?.readProgressDao()?.insert(
                    PlayedSeriesEntity(
                        collectionId,
                        playedpercentage,
                        userid,
                        storyid,
                        slug,
                        System.currentTimeMillis(),
                        playedPosition
                    )
                )
                logeExt("Story Read is inserted === $insertResult ==== $storyid")
            }
        }
    }

    /**
     * Duration is the whole seconds of the current position; for example, 95,400 ms gives "95".
     * With no position, "audiobookplayed" and "audiobookminiplayerclicked" send mAudioLength, and
     * every other event sends an empty string.
     */
    private fun sendTrackEvent(eventType: String, isReplay: Boolean) {
        val story = mPlayingStory
        val player = mPlayer
        var duration = ""
        duration = if (player?.currentPosition != null && player.currentPosition > 0) {
            (player.currentPosition / 1000).toString()
        } else {
            if ((eventType == "audiobookplayed") || (eventType == "audiobookminiplayerclicked")) {
                mAudioLength.toString()
            } else {
                ""
            }
        }

        logdExt("=====duration:$duration")
        var queryParamsValue = ""
        // The "uicomponent" launch argument is passed through as the query-parameter value, or an
        // empty string when it is absent.
        if (mBundle?.getString("uicomponent") != null) {
            queryParamsValue = mBundle?.getString("uicomponent", "") ?: ""
        }
        // The eighth argument is true only for the two view events ("AudioPlayerView" and
        // "AudioBookLibraryView") and false for every playback action.
        if (eventType != "AudioPlayerView" && eventType != "AudioBookLibraryView") {
            AppUtils().trackAudioEvent(
                this,
                story,
                eventType,
                if (mCollectionId != null) mCollectionId as String else "",
                duration,
                "Main_Player",
                queryParamsValue,
                false,
                isReplay,
                ""
            )
        } else {
            AppUtils().trackAudioEvent(
                this,
                story,
                eventType,
                if (mCollectionId != null) mCollectionId as String else "",
                duration,
                "Main_Player",
                queryParamsValue,
                true,
                isReplay,
                "")
        }
    }

    /**
     * The collection slug is built as "audiobooks-" followed by the id; for example, id 123 gives
     * "audiobooks-123". The result comes back through notifyChange and notifyComplete, with this
     * activity as the listener.
     */
    private fun fetchCollectionStories() {
        showLoader()
        val collectionSlug = "audiobooks-$mCollectionId"

        val limit = getStoryLimit()

        // Starts at offset 0 with the fixed field list, so each story carries the cards, metadata
        // and access data that bindStory and the download code read.
        mCollectionLoader?.fetchCollection(
            collectionSlug,
            0,
            limit,
            "id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,story-template,metadata,read-time,cards",
            this
        )
    }

    /**
     * Builds a new dialog on every call, seeded with the current index. A selection then goes to
     * onStorySelected, which dismisses it. With no stories, nothing is shown.
     */
    private fun showEpisodeDialog() {
        val titles = getStoryTitles()
        if (!titles.isNullOrEmpty()) {
            mEpisodeDialog = Dialog(this)
            val dialogBinding = OtherAudioDialogLayoutBinding.inflate(layoutInflater)
            mEpisodeDialog?.setContentView(dialogBinding.root)
            val recyclerView = dialogBinding.recyclerView
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            mStoryListAdapter = StoryListAdapter(this, titles, mSelectedPosition, this)
            recyclerView.adapter = mStoryListAdapter
            mEpisodeDialog?.show()
        }
    }

    /**
     * The next step is chosen from the player's actual speed, not the field. 1.0 becomes 1.2, 1.2
     * becomes 1.5, and any other value, including no player, resets to 1.0. The matching icon is
     * set each time.
     */
    private fun changePlaybackSpeed() {
        val speed = binding?.playerView?.player?.playbackParameters?.speed
        if (speed == 1.0f) {
            mPlaybackSpeed += 0.2f
            val drawable = ContextCompat.getDrawable(this, R.drawable.ic_onepointtwox_gray)
            binding?.speedText?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else if (speed == 1.2f) {
            mPlaybackSpeed += 0.3f
            val drawable = ContextCompat.getDrawable(this, R.drawable.ic_onepointfivex_gray)
            binding?.speedText?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else {
            mPlaybackSpeed = 1.0f
            val drawable = ContextCompat.getDrawable(this, R.drawable.ic_onex_gray)
            binding?.speedText?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
        binding?.playerView?.player?.playbackParameters = PlaybackParameters(mPlaybackSpeed)
    }

    //Start playback service with the Story list
    private fun startPlayback() {
        // With an empty list, only an error is logged and no service is started.
        if (storyList.isNotEmpty()) {
            mPlayingStory = storyList[mSelectedPosition]
            mStoryId = storyList[mSelectedPosition].id
            for (story in storyList) {
                // The total is the sum of the first "audiolength" value of every story that has
                // one; for example, 600, 900 and 300 give 1800. The value is added to the field
                // without clearing it first.
                if(story?.storyMetaData?.storyAttributes!= null) {

                    if(story.storyMetaData?.storyAttributes?.get("audiolength")?.asJsonArray?.get(0)?.asString != null){
                        mTotalAudioLength += story.storyMetaData?.storyAttributes?.get("audiolength")?.asJsonArray
                            ?.get(0)?.asString!!.toInt()
                    }
                }
            }
            val currentStory = storyList[mSelectedPosition]

             bindStory(currentStory)

            // Without the permission, the request is made and onRequestPermissionsResult starts
            // the service later. From the mini player the service is not started here; the binding
            // from onResume attaches to it.
            if (hasStoragePermission()) {
                if (!mFromMiniPlayer) {
                    initPlayer()
                }
            } else {
                requestStoragePermission()
            }
            // The mini-player event and the library-view event (for already downloaded stories)
            // are mutually exclusive, and "AudioPlayerView" is always sent.
            if (mFromMiniPlayer) {
                sendTrackEvent("audiobookminiplayerclicked", false)
            } else {
                if(mPlayingStory?.enc_downloadurl != null){
                    sendTrackEvent("AudioBookLibraryView", false)
                }
            }
            sendTrackEvent("AudioPlayerView", false)
        } else {
            logeExt("error:storyListempty:" + TAG)
        }
    }

    /**
     * mAudioLength is read from mPlayingStory rather than from the story argument, so callers set
     * mPlayingStory first. The cover is chosen in this order: the alternative home hero image,
     * then the story hero image, then the collection cover URL, then the placeholder.
     */
    private fun bindStory(story: Story) {
        val imageUrlBuilder2 = ImageUrlBuilder2(
            LocalPreferenceManager.getInstance(this).getString("SP_CDN_IMAGE_NAME")
        )
        val builder = imageUrlBuilder2.newBuilder()
        if (mPlayingStory?.storyMetaData?.storyAttributes != null) {
            if (mPlayingStory?.storyMetaData?.storyAttributes?.get("audiolength")?.asJsonArray?.get(0)?.asString != null) {
                mAudioLength = Integer.parseInt(
                    mPlayingStory?.storyMetaData?.storyAttributes?.get("audiolength")?.asJsonArray?.get(0)
                        ?.asString!!
                )
            }
        }
        val width = 500
        // Cover images are requested 500 px wide in WebP.
        builder.setWidth(width).useWebp(true)
        val config = ImageSourceDataModel()
        if (story.alternative != null && story.alternative?.getHome()?.getDefault()?.getHeroImage()?.getHeroImageS3Key()?.isNotEmpty() == true) {
            config.setSourceUrl(story.alternative?.getHome()?.getDefault()?.getHeroImage()?.getHeroImageS3Key())
            config.setMetaData(story.alternative?.getHome()?.getDefault()?.getHeroImage()?.getHeroImageMetadata())
            config.setEnabled(builder.isEnabledFor(story.alternative?.getHome()?.getDefault()?.getHeroImage()?.getHeroImageS3Key()!!))
            binding?.coverImage?.let { AppUtils.loadImage(builder, config, it) }
        } else {
            if (!TextUtils.isEmpty(story.heroImageS3Key)) {
                config.setSourceUrl(story.heroImageS3Key)
                config.setMetaData(story.heroImageMeta())
                config.setEnabled(builder.isEnabledFor(story.heroImageS3Key))
                binding?.coverImage?.let { AppUtils.loadImage(builder, config, it) }
            } else {
                if(story.collectioncoverImageUrl == null||story.collectioncoverImageUrl!!.isEmpty()) {
                    binding?.coverImage?.setActualImageResource(R.drawable.placeholder)
                }else {
                    binding?.coverImage?.setImageURI(story.collectioncoverImageUrl)
                }
            }
        }

        // The total duration stays unchanged while no story has a length.
        if (mTotalAudioLength > 0) {
            binding?.totalDurationText?.text =
                AppUtils().formatDurationSeconds(mTotalAudioLength.toString())
        }

        var headline: CharSequence? = ""
        var authorName: String? = ""
        // Prefers the alternative home headline and falls back to the plain headline. The author
        // is the first listed author's name, or authorName when the list is empty.
        if (story.alternative?.getHome()?.getDefault()?.getHeadline().isNullOrEmpty().not()) {
            headline = story.alternative?.getHome()?.getDefault()?.getHeadline()
            binding?.titleText?.text = headline
        } else {
            binding?.titleText?.text = story.headline
        }

        if ((story.authors?.size ?: 0) > 0) {
            val author = story.authors()
            authorName = author?.get(0)?.getName()!!

        } else {
            authorName = story.authorName
        }

        if (authorName != null) {
            binding?.authorText?.text = authorName
        }


        // An encrypted download URL means the story is already stored offline. The button is then
        // shown as "Downloaded" with a green tint and made non-clickable.
        if (story.enc_downloadurl != null) {
            binding?.downloadText?.isClickable = false
            var drawable = getDrawable(R.drawable.ic_download_done)
            binding?.downloadText?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            val color: Int = ContextCompat.getColor(this, R.color.green_color1)

            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(drawable, color)

                // For Set tint to the start images
                binding?.downloadText?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }

            binding?.downloadText?.text = "Downloaded"
        }else {

            // Otherwise the decoded file name is checked on disk. A local file gets the same
            // "Downloaded" state, and a missing one gets a clickable "Download" button with the
            // bookmark colour.
            val encFileName = AppUtils.decodeBase64(
                (storyList[mSelectedPosition].cards()[0].getStoryElements()[0] as StoryElement).embedJs()
            )

            val isAudioExist = AppUtils().audioFileExists(encFileName, mLocalPreferenceInstance, mStoryId)

            if (isAudioExist) {
                binding?.downloadText?.isClickable = false
                var drawable = getDrawable(R.drawable.ic_download_done)
                binding?.downloadText?.setCompoundDrawablesWithIntrinsicBounds(
                    drawable, null, null, null
                )
                val color: Int = ContextCompat.getColor(this, R.color.green_color1)

                if (drawable != null) {
                    drawable = DrawableCompat.wrap(drawable)
                    DrawableCompat.setTint(drawable, color)

                    // For Set tint to the start images
                    binding?.downloadText?.setCompoundDrawablesWithIntrinsicBounds(
                        drawable, null, null, null
                    )
                }

                binding?.downloadText?.text = "Downloaded"
            } else {
                binding?.downloadText?.isClickable = true
                binding?.downloadText?.text = "Download"

                var drawable = getDrawable(R.drawable.ic_round_download_magazine)
                binding?.downloadText?.setCompoundDrawablesWithIntrinsicBounds(
                    drawable, null, null, null
                )
                val color: Int =
                    ContextCompat.getColor(this, R.color.new_magazine_bookmark_color)
                if (drawable != null) {
                    drawable = DrawableCompat.wrap(drawable)
                    DrawableCompat.setTint(drawable, color)

                    // For Set tint to the start images
                    binding?.downloadText?.setCompoundDrawablesWithIntrinsicBounds(
                        drawable, null, null, null
                    )
                }
            }

        }

        // The listeners are set again on every bind, so the download handler always captures the
        // story that was just shown.
        binding?.playerView?.findViewById<ImageView>(R.id.exo_pause)?.setOnClickListener { view ->
            onPauseClick(
                view
            )
        }

        binding?.playerView?.findViewById<ImageView>(R.id.previousButton)?.setOnClickListener { view ->
            onPreviousClick(
                view
            )
        }

        binding?.playerView?.findViewById<ImageView>(R.id.nextButton)?.setOnClickListener { view ->
            onNextClick(
                view
            )
        }

        binding?.closeButton?.setOnClickListener { view -> onCloseButtonClick(view) }

        binding?.hideArrow?.setOnClickListener { view -> onHideArrowClick(view) }

        binding?.shareText?.setOnClickListener { view -> onShareClick(view) }
        binding?.speedText?.setOnClickListener { view -> onSpeedClick(view) }
        binding?.otherEpisodeText?.setOnClickListener { view -> onMoreClick(view) }

        binding?.playerView?.findViewById<ImageView>(R.id.exo_play)?.setOnClickListener { view ->
            onPlayClick(
                view
            )
        }
        binding?.downloadText?.setOnClickListener { view ->
            onDownloadClick(
                story,
                view
            )
        }
        binding?.playerView?.findViewById<ImageView>(R.id.exo_rew)?.setOnClickListener { view ->
            onRewindClick(
                view
            )
        }
        binding?.playerView?.findViewById<ImageView>(R.id.exo_ffwd)?.setOnClickListener { view ->
            onForwardClick(
                view
            )
        }

    }

    /**
     * Keeps the service alive, then saves progress and finishes through UiDispatcher.
     */
    private fun onCloseButtonClick(v: View) {
        mStopServiceOnDestroy = false
        UiDispatcher.schedule({ savePausedAndFinish() })
    }

    /**
     * Only shows the overlay; unlike the access-check path it does not block clicks.
     */
    private fun showLoader() {
        binding?.progressBarContainer?.visibility = View.VISIBLE
    }

    /**
     * The same save-and-finish as saveAndFinish, used by the close button.
     */
    private fun savePausedAndFinish() {
        if (mMusicService != null && mCollectionId != null && mPlayingStory?.id!=null && mPlayingStory?.slug!=null) {
            logdExt("====call:PauseBtn")
            mPlayedPercentage = mMusicService?.progressPercent ?: 0
            saveAudioPlayedDetails(mPlayingStory?.id!!, mUserId, mPlayedPercentage.toString(), mCollectionId!!, mPlayingStory?.slug!!, mMusicService?.playedPosition() ?: 0L)
        }
        finish()
    }

    /**
     * Sets the release flag so onDestroy also frees the player; closePlayer then stops the
     * service's playback.
     */
    private fun onHideArrowClick(v: View) {
        mStopServiceOnDestroy = true
        UiDispatcher.schedule({ closePlayer() })
    }

    /**
     * Clears the "audiolastplay" preference. The save, the close event and the stop happen only
     * when the service and all identifiers are present, but the activity finishes either way.
     */
    private fun closePlayer() {
        AppUtils.savePreference(this, "audiolastplay", "")
        if (mMusicService != null && mCollectionId != null && mPlayingStory?.id!=null && mPlayingStory?.slug!=null) {
            logdExt("====call:onBackPressed")
            mPlayedPercentage = mMusicService?.progressPercent ?: 0
            if (mCollectionId != null) {
                saveAudioPlayedDetails(mPlayingStory?.id!!, mUserId, mPlayedPercentage.toString(), mCollectionId!!, mPlayingStory?.slug!!, mMusicService?.playedPosition() ?: 0L)
            }
            sendTrackEvent("audiobookplayerclosed", false)
            mMusicService?.stopPlayback()
        }
        finish()
    }

    /**
     * The notification switches to the play icon first. The progress save is wrapped in a try so a
     * failure there cannot block the pause, the icon swap or the event.
     */
    override fun onPauseClicked() {
        mMusicService?.run {
            updateNotification(
                R.drawable.ic_audio_play, mPlayer?.currentPosition, mPlayer?.duration
            )
        }

        try {
            if (mMusicService != null && mCollectionId != null && mPlayingStory?.id!=null && mPlayingStory?.slug!=null) {
                logdExt("====call:PauseBtn")

                mPlayedPercentage = mMusicService?.progressPercent ?: 0
                saveAudioPlayedDetails(mPlayingStory?.id!!, mUserId, mPlayedPercentage.toString(), mCollectionId!!, mPlayingStory?.slug!!, mMusicService?.playedPosition() ?: 0L)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        binding?.playerView?.findViewById<ImageView>(R.id.exo_pause)?.visibility = View.GONE
        binding?.playerView?.findViewById<ImageView>(R.id.exo_play)?.visibility = View.VISIBLE
        mMusicService?.pausePlayback()
        sendTrackEvent("audiobookpaused", false)
    }

    /**
     * The URL is Base64-decoded from the first element's embedJs, and the encFileName result
     * replaces it when non-null. The file is saved as the story id plus ".enc" under the audiobook
     * path. On error the loader is hidden; on success it stays until the completion broadcast.
     */
    private fun downloadAudio() {
        showLoader()
        logdExt("====download starded")
        var decodeFileUrl: String =
            AppUtils.decodeBase64(
                (storyList[mSelectedPosition].cards()[0].getStoryElements()[0] as StoryElement).embedJs()
            )

        val urlEncodedString = AppUtils().encFileName(decodeFileUrl)

        if (urlEncodedString != null) {
            decodeFileUrl = urlEncodedString
        }

        mDownloadPath = mLocalPreferenceInstance.getStorageOption().getaudiobookPath()
        val fileName = mStoryId + ".enc"

        getCompositeDisposable().add(Observable.create { emitter: ObservableEmitter<Boolean> ->
            startDownload(decodeFileUrl, fileName, emitter)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext { }
            .subscribe({ }) { throwable: Throwable ->
                logeExt(throwable.localizedMessage)
                hideLoader()
            })

    }

    /**
     * Inserts the collection row and then the story row, with the whole Story serialized by Gson.
     * It needs a logged-in user id, a non-null cover URL, headline and author name; a missing one
     * throws inside create and reaches the error handler, which logs it.
     */
    private fun saveAudioToLibrary(mStory: Story?) {
        getCompositeDisposable().add(Observable.create { emitter: ObservableEmitter<Boolean> ->
            if (mStory != null && mCollectionId != null) {
                val collectionCoverImageUrl = mStory.collectioncoverImageUrl
                val audioCollection = AudioCollectionEntity(
                    mCollectionId!!,
                    RequestParams.userDetail.userId!!,
                    mStory.outerCollectionName,
                    collectionCoverImageUrl!!,
                    false,
                    System.currentTimeMillis()
                )

                val json = Gson().toJson(mStory)
                val audioStory = AudioStoryEntity(
                    mStory.id,
                    RequestParams.userDetail.userId!!,
                    mCollectionId!!,
                    mStory.headline!!,
                    mStory.authorName!!,
                    collectionCoverImageUrl,
                    "",
                    "",
                    (mStory.cards()[0].getStoryElements()[0] as StoryElement).embedJs(),
                    false,
                    System.currentTimeMillis(),
                    mStory.slug,
                    json
                )

                 mMagBookDao.insertAudioCollections(audioCollection)
                 mMagBookDao.insertAudioStories(audioStory)
            }
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ }) { throwable: Throwable ->
            logeExt(throwable.localizedMessage)
        })


    }

    /**
     * The checked id is "999" followed by the collection id; for example, "42" gives "99942". On
     * success the loader is hidden. A "subscription" story without access shows a toast and closes
     * the screen; otherwise playback starts and the service is bound if needed. On error only the
     * loader is hidden, and nothing plays.
     */
    private fun fetchCollectionAccess(vUid: String?, collectionId: String?) {
        val parentId = "999$collectionId"
        getCompositeDisposable().add(mLoginViewModel.checkCollectionAccess(vUid, parentId, this@AudioPlayerActivity)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { model: UserAccessModel ->
                    getBinding()?.progressBarContainer?.visibility = View.GONE

                    mHasCollectionAccess = model.getGranted()!!
                    logdExt("Audio collection Access info === " + mHasCollectionAccess)

                    if (!mHasCollectionAccess && getStoryList()[getSelectedPosition()].access == "subscription") {
                        val message = resources.getString(R.string.txt_access_denied)
                        showShortToast(this@AudioPlayerActivity, message)
                        finish()
                    } else {
                        startPlayback()
                        if (isServiceBound().not()) {
                            setServiceBound(true)
                            Intent(this, MusicService::class.java).also { intent ->
                                bindService(intent, this, BIND_AUTO_CREATE)
                            }
                        }
                    }

                }) { throwable: Throwable ->
                logdExt("eAudio collection Accessinfo === " + throwable.message)
                getBinding()?.progressBarContainer?.visibility = View.GONE
            }
        )


    }

    /**
     * Checks READ_MEDIA_AUDIO on API 33+ and WRITE_EXTERNAL_STORAGE on 23–32. Below 23 it returns
     * true.
     */
    private fun hasStoragePermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.checkSelfPermission(
                Manifest.permission.READ_MEDIA_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.checkSelfPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE"
            ) == PackageManager.PERMISSION_GRANTED
        } else true
    }

    /**
     * The parameter named destinationPath is the file name built in downloadAudio. An id above -1
     * means the manager accepted the download: it is recorded in the tracker under the story id
     * with feature type "audioBook", which the receiver matches, and the library rows are written.
     * True is emitted in every case.
     */
    private fun startDownload(
        decodeFileUrl: String,
        destinationPath: String,
        emitter: ObservableEmitter<Boolean>
    ) {
        val downloadId = mDownloadManager?.downloadFile(
            decodeFileUrl, mDownloadPath as String, destinationPath
        ) as Long
        if (downloadId > -1) {
            mDownloadTracker.addDownloadInfo(
                downloadId,
                mStoryId.toString(),
                "audio",
                "audioBook",
                mDownloadPath,
                "null"
            )
            saveAudioToLibrary(mPlayingStory)
            mDownloadId = downloadId
        }
        emitter.onNext(true)
        emitter.onComplete()
    }

    /**
     * Returns null for an empty list so showEpisodeDialog can skip the dialog. Titles keep the
     * same order as storyList, so adapter positions match story indexes.
     */
    private fun getStoryTitles() : ArrayList<String>?{


        if (storyList.isNotEmpty()) {
           val storyTitles:ArrayList<String> = ArrayList()
            for (story in storyList) {
                storyTitles.add(story.headline)
            }
           return storyTitles
        }
        return null
    }

    /**
     * Used by fetchCollectionAccess to record its own bindService call, so onDestroy unbinds it.
     */
    fun setServiceBound(isBind: Boolean) {
        mServiceBound = isBind
    }

    /**
     * Reacts only to "audioBook" downloads whose group id equals the story shown now; a download
     * that finishes after the user has moved to another episode updates nothing.
     */
    inner class DownloadCompleteReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            logdExt("audioBook, completed the download :$intent")
            try {
                val info = intent!!.getParcelableExtra<AppDownloadInfo>(DownloadReceiver.EXTRA_DOWNLOAD_INFO)
                if (info != null && "audioBook" == info.mFeatureType && info.mGroupId != null) {
                    val groupId = info.mGroupId!!
                    if (groupId == mStoryId) {
                        showShortToast(
                            this@AudioPlayerActivity,
                            "Download Completed. Please check at My Library"
                        )
                        // The tracking event is sent with true after a successful completion and
                        // with false from the catch block below.
                        sendTrackEvent("audiobookdownload", true)
                        val drawableEnd: Drawable? = getDrawable(R.drawable.ic_download_done)
                        getBinding()?.downloadText?.setCompoundDrawablesWithIntrinsicBounds(
                            drawableEnd,
                            null,
                            null,
                            null
                        )
                        getBinding()?.downloadText?.text = "Downloaded"
                        hideLoader()
                    }
                }
            } catch (e: Exception) {
                // Any failure while reading the broadcast still hides the loader, so the screen
                // does not stay blocked.
                sendTrackEvent("audiobookdownload", false)
                hideLoader()
                logeExt("audioBook download receive Error :" + e.localizedMessage)
            }
        }
    }
}
