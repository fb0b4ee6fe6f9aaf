/*
 * Declares video loading and cueing from an offset in seconds, play and pause, and player state
 * checks.
 */
package player

interface PlayerInterface {
    fun cueVideo(videoId: String, seconds: Float)
    fun loadVideo(videoId: String, seconds: Float)
    fun play()
    fun pause()
    fun isInState(state: PlayerState): Boolean
    fun isStateAllowed(state: PlayerState): Boolean
}
