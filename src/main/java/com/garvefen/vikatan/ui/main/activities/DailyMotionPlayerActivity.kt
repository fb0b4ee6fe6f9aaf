/*
 * Plays a Dailymotion video or playlist in a PlayerWebView, reading the id, type and start offset
 * from intent extras in onCreate and again in onNewIntent. Fullscreen events from the player flip
 * isFullscreen: entering requests picture-in-picture, and leaving locks portrait and resizes the
 * player to fill its parent. A broadcast receiver is registered in onCreate and unregistered in
 * onDestroy. onStop pauses playback and finishes the activity, so the screen closes whenever it
 * stops. The companion exposes the extra key names for callers building the launching intent.
 */
package com.garvefen.vikatan.ui.main.activities

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.dailymotion.android.player.sdk.PlayerWebView
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import base.PipParamsFactory
import base.PipSupport
import events.ClosedEvent
import events.ErrorEvent
import events.FullscreenEvent
import events.PlaybackEvent

class DailyMotionPlayerActivity : AppCompatActivity() {

    /**
     * Callers read these keys to fill the launching intent; the constants stay private.
     */
    companion object {
        private const val EXTRA_VIDEO_URL = "video_url"
        private const val EXTRA_SECOND = "second"
        private const val EXTRA_VIDEO_TYPE = "video_type"

        fun videoUrlKey(): String = EXTRA_VIDEO_URL
        fun secondKey(): String = EXTRA_SECOND
        fun videoTypeKey(): String = EXTRA_VIDEO_TYPE
    }

    /**
     * Seconds from the "second" extra, 0.0 when absent; load() gets it truncated by toInt(), so
     * 12.9 becomes 12.
     */
    private var startSecond: Double = 0.0
    private var playerWebView: PlayerWebView? = null
    /**
     * Set through setFullscreen() and reset to false by StopAudioReceiver; it decides which branch
     * toggleFullscreen takes.
     */
    private var isFullscreen = false

    @SuppressLint("SourceLockedOrientationActivity")
    private fun toggleFullscreen() {
        setFullscreen(!isFullscreen)
        if (isFullscreen) { // We're entering fullscreen
            enterPictureInPicture()
        } else { // We're leaving fullscreen
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            playerWebView?.layoutParams =
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            // setFullscreen(false) has already hidden the button; this sets it to false again
            // after the layout params change.
            playerWebView?.setFullscreenButton(false)
        }
    }

    private fun setFullscreen(isFullscreen: Boolean) {
        this.isFullscreen = isFullscreen
        playerWebView?.setFullscreenButton(isFullscreen)
    }

    /**
     * Does nothing below API 26. An IllegalStateException from the support check or from entering
     * the mode is swallowed, so the activity stays as it was.
     */
    fun enterPictureInPicture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val aspectRatio = Rational(340, 200)
                PipSupport.ensureSupported()
                val params = PipParamsFactory.create()
                    .setAspectRatio(aspectRatio)
                    .build()
                enterPictureInPictureMode(params)
            } catch (e: IllegalStateException) {
            }
        }
    }

    override fun onBackPressed() {
        // pause() runs before the default back handling closes the screen.
        playerWebView?.pause()
        super.onBackPressed()
    }

    /**
     * Landscape hides the player's fullscreen button and portrait shows it; any other orientation
     * changes nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                playerWebView?.setFullscreenButton(false)
                requestedOrientation
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                requestedOrientation
                playerWebView?.setFullscreenButton(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_up_slow, R.anim.slide_down)
        // The layout must be set before findViewById, or playerWebView would be null and every
        // later player call would be skipped.
        setContentView(R.layout.activity_dailymotion_player)
        playerWebView = findViewById(R.id.dm_player_web_view)
        var videoId = intent.getStringExtra(EXTRA_VIDEO_URL)
        val videoType = intent.getStringExtra(EXTRA_VIDEO_TYPE)
        startSecond = intent.getDoubleExtra(EXTRA_SECOND, 0.0)
        // With a null or empty id, no listener is set and nothing is loaded, but the receiver
        // below is still registered.
        if (!videoId.isNullOrEmpty()) {
            playerWebView?.pause()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                enterPictureInPicture()
            }
            // Any type other than "video" or "playlist", including null, hands null to load().
            val videoToLoad = when (videoType) {
                "video" -> mapOf("video" to videoId, "start" to startSecond.toInt())
                "playlist" -> mapOf("playlist" to videoId, "start" to startSecond.toInt())
                else -> null
            }

            // Set before load() so events from this load reach the listener; only FullscreenEvent
            // acts, and every other event is ignored.
            playerWebView?.setEventListener { event ->
                when (event) {
                    is FullscreenEvent -> {
                        toggleFullscreen()
                    }
                    is ClosedEvent -> {
                    }
                    is ErrorEvent -> {
                    }
                    is PlaybackEvent -> {
                    }
                    else -> {
                    }
                }
            }
            playerWebView?.load(videoToLoad)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // On API 26 and above, the flagged overload registers the receiver as not exported, so
            // broadcasts from other apps are not delivered to it.
            registerReceiver(stopAudioReceiver, IntentFilter("STOP_EXO_AUDIO_PLAYER"), RECEIVER_NOT_EXPORTED)
        } else{
            registerReceiver(stopAudioReceiver, IntentFilter("STOP_EXO_AUDIO_PLAYER"))
        }
    }

    override fun onDestroy() {
        try{
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is ignored so super.onDestroy() still runs.
            unregisterReceiver(stopAudioReceiver)
        } catch (_: IllegalArgumentException){

        }

        super.onDestroy()
    }

    /**
     * Reuses the existing player and its listener; unlike onCreate, it neither pauses nor requests
     * picture-in-picture before loading.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        var videoId = intent?.getStringExtra(EXTRA_VIDEO_URL)
        val videoType = intent?.getStringExtra(EXTRA_VIDEO_TYPE)
        if (!videoId.isNullOrEmpty()) {
            // The start offset comes from this intent's "second" extra.
            startSecond = intent?.getDoubleExtra(EXTRA_SECOND, 0.0) ?: 0.0
            val videoToLoad = when (videoType) {
                "video" -> mapOf("video" to videoId, "start" to startSecond.toInt())
                "playlist" -> mapOf("playlist" to videoId, "start" to startSecond.toInt())
                else -> null
            }
            playerWebView?.load(videoToLoad)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        logdExt( "onOptionsItemSelected")

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        playerWebView?.pause()
        // Finishing here means leaving the screen closes it instead of resuming later.
        finish()
    }

    // stops this player and closes the screen when a "STOP_EXO_AUDIO_PLAYER" broadcast with "Y" arrives
    inner class StopAudioReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                // Acts only when the extra is exactly "Y" and isPlayerActive is true; any
                // exception is swallowed.
                if (intent?.getStringExtra("STOP_EXO_AUDIO_PLAYER") == "Y") {
                    if (isPlayerActive) {
                        isFullscreen = false
                        playerWebView?.stopLoading()
                        playerWebView?.setFullscreenButton(isFullscreen)
                        isPlayerActive = false
                        playerWebView?.pause()
                        // The direct onStop() call pauses and finishes; the isFinishing check
                        // below skips a second finish().
                        onStop()
                        if (!this@DailyMotionPlayerActivity.isFinishing) {
                            finish()
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Registration and unregistration must use this same instance.
     */
    private val stopAudioReceiver = StopAudioReceiver()

    /**
     * Read and cleared by StopAudioReceiver, which acts only while it is true.
     */
    private var isPlayerActive = false

}
