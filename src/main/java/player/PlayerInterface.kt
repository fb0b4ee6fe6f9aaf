package player

import app.player.callbacks.PlayerEventListener

/**
 * The cue and load calls take the same id and seconds pair.
 */
interface PlayerInterface {
    fun cueVideo(videoId: String, seconds: Float)
    fun loadVideo(videoId: String, seconds: Float)
    fun play()
    fun pause()
    fun isInState(state: PlayerEventListener): Boolean
    fun isStateAllowed(state: PlayerEventListener): Boolean
}
