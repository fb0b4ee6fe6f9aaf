/*
 * Runs story audio as a bound, started foreground service that plays either a locally stored
 * encrypted download or a streamed HLS URL through one ExoPlayer. onStartCommand either forwards a
 * notification button action to the attached PlayerControls or reads the story list and position,
 * then calls playStory. playStory hands off to loadStory, which picks the source, starts playback,
 * posts the media notification and saves last-played details to preferences. The player listener
 * keeps the MediaSessionCompat state in step, moves on when a story ends and retries network
 * errors. Audio focus requests and releases follow play, pause and release.
 */
package com.garvefen.vikatan.services.audio

import android.app.DownloadManager
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat

import app.preferences.LocalPreferenceManager

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.twitter.sdk.android.tweetui.PlayerActivity
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.ui.main.activities.audio.AudioPlayerActivity
import com.garvefen.vikatan.ui.main.receiver.NotificationReceiver

import analytics.AppUtils
import analytics.showShortToast

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import app.stories.StoryStack
import app.playback.AudioFocusManager
import app.playback.PlayerControls
import com.google.gson.Gson

/**
 * Activities get this instance through MyBinder and attach a PlayerControls, which receives the
 * transport commands coming from the notification and the media session.
 */
class MusicService : Service() {
    /**
     * The JVM setter name differs so it does not clash with the explicit setPlaybackController
     * method declared below.
     */
    var playbackController: PlayerControls? = null
        @JvmName("assignPlaybackController") set
    private val binder = MyBinder()
    private var exoPlayer: ExoPlayer? = null
    lateinit var mediaSessionCompat: MediaSessionCompat
    /**
     * Renamed on the JVM so the property getter does not clash with the explicit getPlayer(); the
     * same applies to currentPosition and progressPercent.
     */
    val player: ExoPlayer? @JvmName("playerValue") get() = exoPlayer
    lateinit var mLocalPreferenceInstance: LocalPreferenceManager
    /**
     * Holds the decoded HLS URL of the last streamed story, which is also saved as the last-played
     * address.
     */
    private var decodedFileUrl: String? = null
    val currentPosition: Long?
        @JvmName("currentPositionValue") get() = exoPlayer?.currentPosition
    /**
     * -1 means no story chosen yet. It keeps its value across start commands, so a later command
     * without a bundle replays the same position.
     */
    private var storyPosition: Int = -1
    private var downloadManager: DownloadManager? = null
    private var collectionId: String? = null
    /**
     * True when the opened collection grants access, which lets subscription stories stream.
     */
    private var collectionAccess: Boolean = false
    private var audioFocusManager: AudioFocusManager? = null

    /* ================= Playback ================= */
    val progressPercent: Int
        /**
         * Example: position 30000 ms of a 120000 ms duration gives (30000 / 120000) * 100 = 25.
         * Float division avoids truncation until the final toInt.
         */
        @JvmName("progressPercentValue") get() {
            val player = exoPlayer ?: return 0
            val position = player.currentPosition.toFloat()
            val duration = player.duration.toFloat()
            return ((position / duration) * 100).toInt()
        }

    private val defaultUrl: String = "file:///android_asset/audio.mp3"
    override fun onCreate() {
        super.onCreate()
        // Created once per service life. Its token is attached to every notification's MediaStyle,
        // and onDestroy releases it.
        mediaSessionCompat = MediaSessionCompat(baseContext, "vikatanPod")
        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        mLocalPreferenceInstance =
            LocalPreferenceManager.getInstance(this)
        audioFocusManager = AudioFocusManager(this)
        // loadStory builds a new player if releasePlayer has cleared this one.
        exoPlayer = ExoPlayer.Builder(baseContext).build()
    }

    /**
     * Notification extras are handled first and return early, leaving the current story untouched.
     * Every path returns START_STICKY, so the system may restart the service with a null intent.
     * That case skips both branches and replays storyPosition if one was already set.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // These action strings are the same ones showNotification sets on its broadcast
            // intents, so each button press reaches one branch here.
            val action = intent?.getStringExtra("action_name_notification")
            if (action != null) {
                when (action) {
                    "com.google.android.exoplayer.pause" -> playbackController?.pause()
                    "com.google.android.exoplayer.next" -> playbackController?.skipToNext()
                    "com.google.android.exoplayer.play" -> playbackController?.play()
                    "com.google.android.exoplayer.prev" -> playbackController?.skipToPrevious()
                }
                return START_STICKY
            }
            val bundle = intent?.getBundleExtra("story_pager_activity_bundle")
            try {
                // Takes whatever the top of the shared StoryStack holds. If that is null, the
                // previous list is kept; a failed cast or an empty stack is only logged.
                val list = StoryStack.getInstance().peek() as ArrayList<Story>?
                if (list != null) {
                    storyList = list
                }
            } catch (e: Exception) {
                logdExt("Error Story list empty :" + e.localizedMessage)
            }
            if (bundle != null) {
                bundle.getInt("spa_args_story_position")
                storyPosition = bundle.getInt("spa_args_story_position")
                // The collection id is overwritten only when the bundle carries one, so a missing
                // key keeps the earlier id.
                if (bundle.getString("spa_args_collection_id") != null) {
                    collectionId = bundle.getString("spa_args_collection_id", "")
                }
                // A missing key reads as false, which blocks subscription streams in loadStory.
                collectionAccess = bundle.getBoolean("collection_access")
            }
            if (storyPosition != -1) {
                playStory(storyPosition)
            }
            return START_STICKY
        } catch (e: IllegalStateException) {
            logeExt("Exception384:" + e)
        }
        return START_STICKY
    }

    /**
     * Local binding only: clients cast the binder to MyBinder and call getService to reach this
     * instance directly.
     */
    override fun onBind(intent: Intent): IBinder = binder

    inner class MyBinder : Binder() {
        fun getService(): MusicService = this@MusicService
    }

    // The names the players and adapters call the state and controls by.
    fun getPlayer(): ExoPlayer? = player

    fun getCurrentPosition(): Long? = currentPosition

    fun getProgressPercent(): Int = progressPercent

    fun getIsPlaying(): Boolean = isPlaying()

    /** The played position of the current story in milliseconds, 0 without a player. */
    fun playedPosition(): Long = exoPlayer?.currentPosition ?: 0L

    fun playStoryAt(position: Int) = playStory(position)

    fun pausePlayer() = pausePlayback()

    fun setPlaybackController(controller: PlayerControls?) {
        playbackController = controller
    }

    /**
     * Both aliases below attach the same single controller slot, so whichever screen called last
     * receives the transport commands.
     */
    fun setPlaybackControllerHome(controller: PlayerControls?) = setPlaybackController(controller)

    fun setPlayerListener(controller: PlayerControls?) = setPlaybackController(controller)

    /**
     * Lets clients refresh the notification, for example to swap the play and pause icon, by
     * sending the icon to show.
     */
    fun updateNotification(playPauseIcon: Int, currentPosition: Long?, duration: Long?) =
        showNotification(playPauseIcon, currentPosition, duration)

    /* ================= Audio Focus ================= */

    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            // A transient loss only pauses and keeps the focus request, so regaining focus
            // resumes; a permanent loss gives focus up.
            AudioManager.AUDIOFOCUS_LOSS -> pausePlayback()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> exoPlayer?.pause()
            // Resuming also re-requests focus, so a focus gain after a transient loss starts
            // playback again.
            AudioManager.AUDIOFOCUS_GAIN -> resumePlayback()
        }
    }

    /* ================= Control Methods ================= */

    fun playStory(position: Int) {
        // A freshly chosen story starts with the full retry budget. Retries go through
        // reloadCurrentStory, which does not reset this count.
        retryCount = 0
        loadStory(position)
        // Focus is requested after the source is set; a failed or skipped load still requests
        // focus.
        audioFocusManager?.requestFocus(audioFocusListener)
    }

    fun pausePlayback() {
        // Focus is given up before pausing, so later focus changes no longer resume this player.
        audioFocusManager?.abandonFocus()
        exoPlayer?.pause()
    }

    fun resumePlayback() {
        // Restarts from the current position without preparing again; it relies on loadStory
        // having set a source.
        exoPlayer?.playWhenReady = true
        exoPlayer?.addListener(playerListener)
        audioFocusManager?.requestFocus(audioFocusListener)
    }

    fun stopPlayback() {
        exoPlayer?.stop()
    }

    /**
     * After release the reference is nulled, and the null-safe calls elsewhere become no-ops until
     * loadStory builds a new player.
     */
    fun releasePlayer() {
        exoPlayer?.let {
            it.stop()
            it.release()
            exoPlayer = null
        }
        audioFocusManager?.abandonFocus()
    }

    /**
     * False when there is no player as well as when it is paused or buffering.
     */
    fun isPlaying(): Boolean = exoPlayer?.isPlaying == true

    // comprehensive playback state handling
    private val playerListener = object : Player.Listener {
        // STATE_READY pushes the session state on Android Q and above only; other states are only
        // logged.
        override fun onPlaybackStateChanged(state: Int) {
            super.onPlaybackStateChanged(state)
            when (state) {
                Player.STATE_READY -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mediaSessionCompat.setPlaybackState(buildPlaybackState())
                    }
                }

                // Advancing depends on the controller: it is told the story finished and then
                // asked to skip. Without an attached controller, playback simply stops at the end.
                Player.STATE_ENDED -> {
                    // Handle track completion
                    if (playbackController != null) {
                        playbackController?.apply {
                            onStoryCompleted()
                            skipToNext()
                        }
                    }
                }

                else -> {
                    logdExt("===seekbarinit:onPlaybackStateChanged" + state)
                }
            }
        }

        // Every player error goes through the retry check, which decides from the message text
        // alone.
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            retryOnNetworkError(error)
        }

        // This older combined callback is used here only for logging.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_ENDED) {
                logeExt("===error Not Playing")
            }
        }

        // The duration is published as session metadata only when playback starts on Q and above,
        // because by then the player knows the duration. The state is rebuilt for both play and
        // pause.
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
            if (isPlaying) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mediaSessionCompat.setMetadata(
                        MediaMetadataCompat.Builder()
                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player!!.duration)
                            .build()
                    )
                }
                mediaSessionCompat.setPlaybackState(buildPlaybackState())
            } else {
                mediaSessionCompat.setPlaybackState(buildPlaybackState())
            }
            logdExt("===seekbarinit:onIsPlayingChanged" + isPlaying)
        }

    }

    /**
     * Up to maxRetries (3) reloads run, each 3 s after the error on the main thread. Example:
     * errors 1, 2 and 3 schedule reloads with retryCount 1, 2 and 3; a fourth network error only
     * logs that the limit was reached.
     */
    private fun retryOnNetworkError(error: PlaybackException) {
        if (isNetworkError(error)) {
            if (retryCount < maxRetries) {
                retryCount++
                logdExt("Retry attempt: $retryCount")
                Handler(Looper.getMainLooper()).postDelayed({
                    reloadCurrentStory()
                }, 3000) // 3000ms=3 s delay
            } else {
                logeExt("===errorMS:Max retry attempts reached")
            }
        } else {
            logeExt("===errorMS:Not isNetworkError")
        }
    }

    /**
     * Matching is plain substring search on the exception message, so an error without a message
     * is never treated as a network error.
     */
    private fun isNetworkError(error: PlaybackException): Boolean {
        val msg = error.message ?: ""
        logeExt("===errorMS:" + msg)
        return msg.contains("Source error") || msg.contains("connection") || msg.contains("SocketTimeoutException")
    }

    /**
     * Reloads the last requested position, so a retry rebuilds the full source instead of only
     * calling prepare again.
     */
    private fun reloadCurrentStory() {
        // Reload the story using the current position
        if (storyPosition != -1) {
            loadStory(storyPosition)
        }
    }

    /**
     * The story at position picks the path: an enc_downloadurl means a local encrypted file,
     * otherwise the first story element's embedJs supplies an encoded HLS URL. Both paths prepare
     * the player, start it, post the notification and save the last-played details. Any exception,
     * such as a position outside the list or a story with no cards, is only logged.
     */
    private fun loadStory(position: Int) {
        try {
            storyPosition = position
            // Rebuilt here because releasePlayer may have nulled the player since onCreate.
            if (exoPlayer == null) {
                exoPlayer = ExoPlayer.Builder(baseContext).build()
            }
            storyList?.also { list ->
                // Downloaded encrypted audio (enc_downloadurl != null)
                if (list[position].enc_downloadurl != null) {
                    val encDownloadUrl: String = list[position].enc_downloadurl
                    // The download address is stored Base64 encoded. The decoded value, together
                    // with the preferences and story id, is how AppUtils locates the file.
                    val decodeStory = AppUtils.decodeBase64(encDownloadUrl)
                    // If the file is not on the device, playback pauses and nothing is loaded.
                    if (AppUtils().audioFileExists(
                            decodeStory,
                            mLocalPreferenceInstance,
                            list[position].id
                        )
                    ) {
                        val filePath = AppUtils().getLocalAudioPath(
                            decodeStory,
                            mLocalPreferenceInstance,
                            list[position].id
                        )
                        if (filePath.isNotEmpty()) {
                            val key = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER".toByteArray()
                            // The decrypted copy is cached under the name vik plus the story id.
                            // Playing the same story again reuses that file instead of decrypting
                            // once more.
                            val decryptedfileuri =
                                decryptToFile(
                                    baseContext,
                                    filePath,
                                    key,
                                    "vik${list[position].id}"
                                )
                            logdExt("=====decryptedfileuri" + decryptedfileuri)
                            val dataSourceFactory = DefaultDataSourceFactory(
                                baseContext,
                                Util.getUserAgent(this, "Vikatan")
                            )
                            // The decrypted file is a plain file Uri, so a progressive source is
                            // used instead of HLS.
                            val mediaItem = MediaItem.fromUri(decryptedfileuri)
                            val mediaSource =
                                ProgressiveMediaSource.Factory(dataSourceFactory)
                                    .createMediaSource(mediaItem)

                            // The non-null assertions hold because the player was built at the top
                            // of this method.
                            exoPlayer!!.setMediaSource(mediaSource)
                            exoPlayer!!.prepare()
                            exoPlayer!!.playWhenReady = true
                            exoPlayer!!.addListener(playerListener)
                            logdExt("=======musicserviceexoplayerCreate")
                            // The player has just been prepared, so the position and duration
                            // passed here may not be known yet. The notification is rebuilt later
                            // through updateNotification.
                            showNotification(
                                R.drawable.ic_audio_pause_green,
                                exoPlayer?.currentPosition,
                                exoPlayer?.duration
                            )
                            val story = list[position]
                            val jsonText = Gson().toJson(story)
                            // The preferences record what was played last: the address, title, id,
                            // image key, the whole story as JSON, the list position and the
                            // collection context. Here the address saved is the decrypted file's
                            // Uri.
                            AppUtils.putStringPref(baseContext, "audiolastplay", decryptedfileuri.toString())
                            AppUtils.putStringPref(baseContext, "audiolastplayname", list[position].headline)
                            AppUtils.putStringPref(baseContext, "playstoryid", list[position].id)
                            // The image key is stored only when present. The streaming branch
                            // below stores it without this check.
                            list[position].heroImageS3Key?.let {
                                AppUtils.putStringPref(baseContext, "audiolastplayimage", list[position].heroImageS3Key)
                            }
                            AppUtils.putStringPref(baseContext, "audiolaststory", jsonText)
                            AppUtils.putStringPref(baseContext, "lasrplaypos", position.toString())
                            collectionId?.let {
                                AppUtils.putStringPref(baseContext, "collectionid", it)
                            }
                            AppUtils.putBooleanPref(
                                baseContext,
                                "audiolaststoryaccess",
                                collectionAccess
                            )
                        }
                    } else {
                        // The same call used for pause also gives up audio focus. playStory then
                        // requests it again after this method returns.
                        pausePlayback()
                    }
                } else {
                    // Only the first element of the first card is checked. A story whose audio
                    // sits in a later element takes the else path.
                    if (list[position].cards().get(0).getStoryElements()
                            .get(0).embedJs() != null && list[position].id != null
                    ) {
                        // Streamed HLS audio (embedJs != null)
                        if (!collectionAccess && list[position].access == "subscription") {
                            // Subscription stories need the collection's access flag. On refusal
                            // the user is told, playback pauses and the controller is told so it
                            // can update its screen.
                            showShortToast(
                                this,
                                resources.getString(R.string.txt_access_denied)
                            )
                            pausePlayback()
                            playbackController?.onAccessDenied()
                        } else {
                            val encodedUrl: String =
                                list[position].cards().get(0).getStoryElements().get(0).embedJs()
                            val decodeStoryUrl = AppUtils.decodeBase64(encodedUrl)
                            decodedFileUrl = decodeStoryUrl
                            if (!decodedFileUrl.isNullOrEmpty()) {
                                // A plain HTTP factory is used because the decoded value is a
                                // remote HLS playlist.
                                val dataSourceFactory = DefaultHttpDataSource.Factory()
                                val mediaSource =
                                    HlsMediaSource.Factory(dataSourceFactory).createMediaSource(
                                        MediaItem.fromUri(
                                            Uri.parse(
                                                decodedFileUrl
                                            )
                                        )
                                    )
                                exoPlayer?.setMediaSource(mediaSource)
                                exoPlayer?.prepare()
                                exoPlayer?.playWhenReady = true
                                exoPlayer?.addListener(playerListener)
                                showNotification(
                                    R.drawable.ic_audio_pause_green,
                                    exoPlayer?.currentPosition,
                                    exoPlayer?.duration
                                )
                                val story = list[position]
                                val jsonText = Gson().toJson(story)
                                // Same preference set as the download branch, except the saved
                                // address is the decoded stream URL.
                                AppUtils.putStringPref(
                                    baseContext,
                                    "audiolastplay",
                                    decodedFileUrl.toString()
                                )
                                AppUtils.putStringPref(
                                    baseContext,
                                    "audiolastplayname",
                                    list[position].headline
                                )
                                AppUtils.putStringPref(baseContext, "playstoryid", list[position].id)
                                AppUtils.putStringPref(
                                    baseContext,
                                    "audiolastplayimage",
                                    list[position].heroImageS3Key
                                )
                                AppUtils.putStringPref(baseContext, "audiolaststory", jsonText)
                                AppUtils.putStringPref(
                                    baseContext,
                                    "lasrplaypos",
                                    position.toString()
                                )
                                collectionId?.let {
                                    AppUtils.putStringPref(baseContext, "collectionid", it)
                                }
                                AppUtils.putBooleanPref(
                                    baseContext,
                                    "audiolaststoryaccess",
                                    collectionAccess
                                )
                            } else {
                                // An empty decoded URL leaves the player as it was, still playing
                                // any earlier story.
                                logdExt("====stream url  null or emplty ")
                            }
                        }
                    } else {
                        // Stories with neither a download nor a stream pause playback.
                        pausePlayback()
                        logdExt("====Music service storyelement embedJs null ")
                    }
                }
            }
        } catch (e: Exception) {
            logdExt("===loadmediaException" + e)
        }
    }

    /**
     * Starts empty rather than null, so loadStory's also-block runs and an unset list fails on the
     * index and is logged.
     */
    private var storyList: ArrayList<Story>? = ArrayList()

    /**
     * Builds the media notification from storyList at storyPosition, posts it as the foreground
     * notification, then reposts it with the cover image once that loads. A position outside the
     * list throws inside the try and is only logged, so no notification is posted.
     */
    fun showNotification(playPauseIcon: Int, currentPosition: Long?, duration: Long?) {
        try {
            val intent = Intent(this, PlayerActivity::class.java)
            val pendingIntent = PendingIntent.getActivity(
                this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE
            )

            // The three broadcasts share request code 0 but carry different actions, so Android
            // keeps three separate PendingIntents.
            val previousIntent = Intent(this, NotificationReceiver::class.java)
            previousIntent.action = "com.google.android.exoplayer.prev"
            val previousPendingIntent = PendingIntent.getBroadcast(
                this, 0, previousIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            val nextIntent = Intent(this, NotificationReceiver::class.java)
            nextIntent.action = "com.google.android.exoplayer.next"
            val nextPendingIntent = PendingIntent.getBroadcast(
                this, 0, nextIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            val playPauseIntent = Intent(this, NotificationReceiver::class.java)
            // The action sent is the one the icon stands for: with the play icon shown the button
            // plays, otherwise it pauses.
            playPauseIntent.action =
                if (playPauseIcon == R.drawable.ic_audio_play) "com.google.android.exoplayer.play" else "com.google.android.exoplayer.pause"
            val playPausePendingIntent = PendingIntent.getBroadcast(
                this, 0, playPauseIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            // Tapping the notification reopens the audio player with the same bundle keys that
            // onStartCommand reads. CLEAR_TOP with SINGLE_TOP reuses an existing instance.
            val intentAlbum = Intent(baseContext, AudioPlayerActivity::class.java)
            intentAlbum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            val storyPagerBundle = Bundle()
            storyPagerBundle.putInt("spa_args_story_position", storyPosition)
            storyPagerBundle.putString("spa_args_collection_id", collectionId)
            storyPagerBundle.putBoolean("collection_access", collectionAccess)
            intentAlbum.putExtra("story_pager_activity_bundle", storyPagerBundle)
            val albumPendingIntent = PendingIntent.getActivity(
                baseContext, 0,
                intentAlbum, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )


            // Compact-view indices 0, 1 and 2 refer to the three actions in the order they are
            // added: previous, play/pause, next.
            val builder = NotificationCompat.Builder(this, "audio_all_id")
                .setSmallIcon(playPauseIcon)
                .setContentTitle(storyList!![storyPosition].headline)
                .setContentText(storyList!![storyPosition].authorName)
                .addAction(R.drawable.ic_skip_previous_black_24_dp, "previous", previousPendingIntent) // #0
                .addAction(playPauseIcon, "play", playPausePendingIntent)
                .addAction(R.drawable.ic_skip_next_black_24_dp, "next", nextPendingIntent)  // #2
                .setStyle(
                    androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSessionCompat.sessionToken)
                        .setShowActionsInCompactView(0, 1, 2)
                ) // #0
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setContentIntent(albumPendingIntent)
            // On Q and above, the system media controls read the duration, state and callback from
            // the session. The callback is set again on every call, replacing the earlier one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mediaSessionCompat.setMetadata(
                    MediaMetadataCompat.Builder()
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, exoPlayer!!.duration)
                        .build()
                )
                mediaSessionCompat.setPlaybackState(buildPlaybackState())
                mediaSessionCompat.setCallback(object : MediaSessionCompat.Callback() {
                    override fun onPause() {
                        super.onPause()
                        playbackController?.pause()
                        mediaSessionCompat.setPlaybackState(buildPlaybackState())
                    }

                    override fun onPlay() {
                        super.onPlay()
                        playbackController?.play()
                        mediaSessionCompat.setPlaybackState(buildPlaybackState())
                    }

                    override fun onSeekTo(pos: Long) {
                        super.onSeekTo(pos)
                        // Seeks go straight to the player, while the other commands go through the
                        // controller so the UI stays in step.
                        player?.seekTo(pos.toInt().toLong())
                        mediaSessionCompat.setPlaybackState(buildPlaybackState())
                    }

                    override fun onSkipToNext() {
                        super.onSkipToNext()
                        playbackController?.skipToNext()
                        mediaSessionCompat.setPlaybackState(buildPlaybackState())
                    }

                    override fun onSkipToPrevious() {
                        super.onSkipToPrevious()
                        playbackController?.skipToPrevious()
                        mediaSessionCompat.setPlaybackState(buildPlaybackState())
                    }
                })
            }
            val notification = builder.build()
            // Posting the media notification and starting the foreground service happen in one
            // step.
            startForegroundWith(notification)

            // Then update with image when loaded
            val imageUrl = storyList?.get(storyPosition)?.collectioncoverImageUrl

            // The default large icon is set only on the builder, so it appears only if the bitmap
            // arrives and the notification is reposted. A failed load leaves the first
            // notification without a large icon.
            if (!imageUrl.isNullOrEmpty()) {
                // Set default image first
                builder.setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.ic_vikatan
                    )
                )

                // Load image asynchronously
                loadBitmap(imageUrl)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { bitmap ->
                            builder.setLargeIcon(bitmap)
                            // Reposting with the same id replaces the notification already shown.
                            startForegroundWith(builder.build())
                        },
                        { error ->
                            error.printStackTrace()
                        }
                    )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logdExt("Exception1017:" + e)
        }
    }

    /**
     * Android Q and above take the foreground service type as a third argument; earlier versions
     * use the two-argument overload. The fixed id makes each call replace the current
     * notification.
     */
    private fun startForegroundWith(notification: Notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(101, notification)
        }
    }

    /**
     * Releases the player and focus, removes the notification and ends the service; the media
     * session stays open until onDestroy.
     */
    fun stopService() {
        releasePlayer()
        stopForeground(true)
        stopSelf()

    }

    /**
     * Runs the same teardown as stopService and also releases the media session.
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
        mediaSessionCompat.release()
        stopForeground(true)
        stopSelf()
    }

    // The first 16 bytes of the data hold the IV, the rest is the ciphertext.
    @Throws(Exception::class)
    fun decryptAes(data: ByteArray, keyData: ByteArray): ByteArray {
        // Only AES key sizes of 16, 24 or 32 bytes are accepted.
        val keyLength = keyData.size
        if (keyLength !in intArrayOf(16, 24, 32)) {
            throw Exception("Invalid key length: $keyLength")
        }

        // The buffer is sized to the ciphertext; padding removal makes the real output no larger.
        val decryptedData = ByteArray(data.size - 16)

        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        val key = SecretKeySpec(keyData, "AES")
        val iv = data.copyOfRange(0, 16)

        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
        // Example: 48 bytes of input give a 16 byte IV and 32 bytes of ciphertext. With PKCS7 the
        // plaintext can be at most 31 bytes, and copyOf trims the buffer to the length doFinal
        // returns.
        val outputLength = cipher.doFinal(data, 16, data.size - 16, decryptedData, 0)

        return decryptedData.copyOf(outputLength)
    }

    /**
     * Decrypts the file at filePath once into filesDir/EncAudio/<fileName>.mp3 and returns that
     * file's Uri. If the output already exists, it is returned as is without checking the source
     * or the key. Read, decrypt or write failures propagate to the caller.
     */
    @Throws(Exception::class)
    fun decryptToFile(context: Context, filePath: String, key: ByteArray, fileName: String): Uri {
        // mkdir makes only this one level, which is enough because filesDir already exists.
        val fileWithinMyDir = File(context.filesDir, "EncAudio")
        // Create the folder if it doesn't exist
        if (!fileWithinMyDir.exists()) {
            fileWithinMyDir.mkdir() // This will create the folder
        }
        val outFile = File(fileWithinMyDir, "$fileName.mp3")
        if (!outFile.exists()) {
            val file = File(filePath)
            val stream = FileInputStream(file)
            // The whole encrypted file is read into memory before decrypting.
            val data = stream.readBytes()
            stream.close()
            val decryptedData = decryptAes(data, key)

            outFile.writeBytes(decryptedData)
        }
        return Uri.fromFile(outFile)
    }

    /**
     * Read by retryOnNetworkError as the number of reloads allowed per story.
     */
    private val maxRetries = 3

    /**
     * Reset only by playStory.
     */
    private var retryCount = 0

    /**
     * The download runs on an IO thread when subscribed. Callers choose the thread that receives
     * the bitmap, and showNotification uses the main thread.
     */
    fun loadBitmap(urlString: String): Observable<Bitmap> {
        return Observable.create { emitter: ObservableEmitter<Bitmap> ->
            fetchBitmap(urlString, emitter)
        }
            .subscribeOn(Schedulers.io())
    }

    private fun fetchBitmap(url: String, emitter: ObservableEmitter<Bitmap>) {
        var connection: HttpURLConnection? = null
        try {
            // The connection is wrapped by the Firebase performance monitor before the cast to
            // HttpURLConnection.
            connection = FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpURLConnection
            connection.connect()
            val inputStream = connection.inputStream
            val bitmap = BitmapFactory.decodeStream(inputStream)
            // A single bitmap is emitted and the stream completes; any exception goes to the error
            // callback instead.
            emitter.onNext(bitmap)
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.onError(e)
        } finally {
            // Disconnecting in finally runs on both success and failure.
            connection?.disconnect()
        }
    }

    /**
     * Maps the player onto a session state. playWhenReady true and READY give PLAYING,
     * playWhenReady false and READY give PAUSED, and everything else, including no player or
     * buffering, gives NONE.
     */
    fun buildPlaybackState(): PlaybackStateCompat {
        val player = exoPlayer

        val state = when {
            player?.playWhenReady == true && player.playbackState == Player.STATE_READY ->
                PlaybackStateCompat.STATE_PLAYING

            player?.playWhenReady == false ->
                if (player.playbackState == Player.STATE_READY)
                    PlaybackStateCompat.STATE_PAUSED
                else
                    PlaybackStateCompat.STATE_NONE

            else -> PlaybackStateCompat.STATE_NONE
        }

        // Speed follows playWhenReady alone, so a buffering player reports speed 1 while its state
        // is NONE.
        val speed = if (player?.playWhenReady == true) 1f else 0f
        val position = player?.currentPosition ?: 0L

        // The actions listed here decide which buttons and seek support system media controls
        // offer for this session.
        return PlaybackStateCompat.Builder()
            .setState(state, position, speed)
            .setActions(
                PlaybackStateCompat.ACTION_PLAY_PAUSE // play pause button
                        or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        or PlaybackStateCompat.ACTION_SEEK_TO
            )
            .build()
    }

}
