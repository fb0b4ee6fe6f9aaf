/*
 * Plays one YouTube video full screen through a YouTubePlayerSupportFragment. onCreate reads a URL
 * and a start offset from the launching intent, hides the system bars and starts initializing the
 * fragment with this activity as listener. onInitializationSuccess then takes the video id from
 * the URL's v parameter and loads it. The player kept from that callback lets
 * onConfigurationChanged follow the device orientation, while onFullscreen turns player fullscreen
 * changes into requested orientations.
 */
package com.garvefen.vikatan.ui.main.activities

import analytics.AppUtils
import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import base.BaseActivity
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.garvefen.R
import com.google.android.youtube.player.YouTubeInitializationResult
class YoutubePlayerActivity : BaseActivity(),
    YouTubePlayer.OnInitializedListener,
    YouTubePlayer.OnFullscreenListener {
    private var host: Activity? = this
    /**
     * Read once in onCreate; it decides which fullscreen control flags are set on the player.
     */
    private var autoRotationEnabled: Boolean = false
    private var decorView: View? = null
    /**
     * True between onResume and onPause.
     */
    private var isResumed: Boolean = false
    /**
     * Set only in onInitializationSuccess, so it is null until the player is ready; orientation
     * changes before then do not reach the player.
     */
    private var player: YouTubePlayer? = null
    /**
     * Start offset in seconds from the intent, default 0; it is converted to milliseconds when the
     * video is loaded.
     */
    private var startSeconds: Int = 0
    private var videoUri: Uri? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_youtube_player)
        // The setting is read with default 0, so a missing value counts as off; only exactly 1
        // counts as on.
        autoRotationEnabled =
            Settings.System.getInt(contentResolver, "accelerometer_rotation", 0) == 1
        decorView = window.decorView
        // hideSystemUi dereferences decorView with !!, so it must run after decorView is assigned
        // on the line above.
        hideSystemUi()
        val url = intent.getStringExtra(EXTRA_YOUTUBE_URL)
        startSeconds = intent.getIntExtra(EXTRA_START_SECONDS, 0)
        // isEmpty is true for both a null and an empty URL; then only a toast is shown, the player
        // is never initialized and no visibility listener is installed.
        if (!TextUtils.isEmpty(url)) {
            videoUri = Uri.parse(url)
            (supportFragmentManager.findFragmentById(R.id.activity_youtube_player_youtube_fragment) as YouTubePlayerSupportFragment?)?.initialize(
                AppUtils().youtubeApiKey(this),
                this
            )
            decorView!!.setOnSystemUiVisibilityChangeListener { visibility ->
                onUiVisibilityChanged(this, visibility)
            }
        } else {
            Toast.makeText(applicationContext, getResources().getString(R.string.oops_error_msg), Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        host = null
    }

    override fun onPause() {
        this.isResumed = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        this.isResumed = true
    }

    fun onPlaybackEnded() {
    }

    override fun onFullscreen(isFullscreen: Boolean) {
        requestedOrientation = if (isFullscreen) LANDSCAPE_ORIENTATION else PORTRAIT_ORIENTATION
    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider,
        youTubePlayer: YouTubePlayer,
        wasRestored: Boolean
    ) {
        // A restored player keeps the video it already has, so nothing is reloaded; the listener
        // and control flags below are still applied.
        if (!wasRestored) {
            // loadVideo takes milliseconds, so a start of 90 seconds becomes 90000.
            var startSeconds = this.startSeconds * 1000
            val videoUri: Uri? = this.videoUri
            val queryParameter: String? = videoUri?.getQueryParameter("v")
            if (queryParameter != null && queryParameter.length > 0) {
                // Anything after a further question mark in the v value is dropped: for
                // v=abc123?t=5 the id loaded is abc123. A missing or empty v loads nothing.
                val videoId = queryParameter.split(Regex("\\?"), 2).toTypedArray()
                youTubePlayer.loadVideo(videoId[0], startSeconds)
            }
        }
        this.player = youTubePlayer
        youTubePlayer?.setOnFullscreenListener(this)
        // Fullscreen control flags depend on the system auto-rotate setting
        if (autoRotationEnabled) {
            // 15 and 11 differ only in the bit with value 4, which is set just when auto-rotate is
            // on.
            player!!.setFullscreenControlFlags(15)
        } else {
            player?.setFullscreenControlFlags(11)
        }
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider,
        youTubeInitializationResult: YouTubeInitializationResult
    ) {
        val resultText: String = youTubeInitializationResult.toString()
        Log.e(TAG, "YouTube player initialization failed: $resultText")
        Toast.makeText(applicationContext, getResources().getString(R.string.oops_error_msg), Toast.LENGTH_SHORT)
            .show()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape turns fullscreen on and portrait turns it off; other orientations leave it
        // unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            player?.setFullscreen(true)
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            player?.setFullscreen(false)
        }
    }

    // Immersive sticky, fullscreen and hidden navigation bar
    private fun hideSystemUi() {
        decorView!!.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    companion object {
        private val TAG = YoutubePlayerActivity::class.java.simpleName
        /**
         * Intent extra keys: the start offset is read as an Int in seconds and the URL as a
         * String.
         */
        private const val EXTRA_START_SECONDS = "second"
        private const val EXTRA_YOUTUBE_URL = "youtube_url"

        @SuppressLint("InlinedApi")
        private const val LANDSCAPE_ORIENTATION = 6

        @SuppressLint("InlinedApi")
        private const val PORTRAIT_ORIENTATION = 7

        // Hides the system bars again once the fullscreen flag has been cleared
        private fun onUiVisibilityChanged(activity: YoutubePlayerActivity, visibility: Int) {
            // Changes that keep the fullscreen flag set are ignored.
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                activity.hideSystemUi()
            }
        }

    }
}
