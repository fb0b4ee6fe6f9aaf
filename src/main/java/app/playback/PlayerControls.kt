package app.playback

/**
 * The screen that controls MusicService playback. The service calls [play], [pause],
 * [skipToNext], [skipToPrevious], [onStoryCompleted] and [onAccessDenied]; by default each of
 * these forwards to the screen's own handlers below, so a screen overrides either the command or
 * the handler it names differently.
 */
interface PlayerControls {

    fun play() {
        onPlayClicked()
        playResume()
    }

    fun pause() {
        onPauseClicked()
        pauseAudio()
    }

    fun skipToNext() {
        onNextClick()
        onNextClicked()
        playNext()
    }

    fun skipToPrevious() {
        onPreviousClick()
        onPreviousClicked()
        playPrevious()
    }

    fun onStoryCompleted() {
        onPlaybackCompleted()
    }

    /**
     * The story needs a subscription the user does not have; the player closes.
     */
    fun onAccessDenied() {
        onPlayerClosed()
        onCloseClicked()
    }

    fun onPlayerReady() {}

    fun onBufferingStarted() {}

    fun onPlaybackCompleted() {}

    fun onPlayClicked() {}

    fun playResume() {}

    fun onPauseClicked() {}

    fun pauseAudio() {}

    fun onNextClick() {}

    fun onNextClicked() {}

    fun playNext() {}

    fun onPreviousClick() {}

    fun onPreviousClicked() {}

    fun playPrevious() {}

    fun onPlayerClosed() {}

    fun onCloseClicked() {}
}
