/*
 * Player listener that keeps the detail fragment's speech pause flag in step with the player; only
 * the play-state callback acts.
 */
package app.ui.fragments

import com.google.android.exoplayer2.Player

class PlayerEventListener(detail: StoryDetailFragment) : Player.Listener {

    private val detail = detail
    override fun onLoadingChanged(isLoading: Boolean) {

    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
    }

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Playing and ready clears the pause flag. Wanting to play while not ready pauses speech
        // and reloads the story. Not playing sets the flag.
        if (playWhenReady && playbackState == Player.STATE_READY) {
            detail.setTtsPaused(false)
        } else if (playWhenReady) {
            detail.pauseSpeech()
            detail.reloadStoryData()
        } else {
            detail.setTtsPaused(true)
        }
    }
}
