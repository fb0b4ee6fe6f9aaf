/*
 * Declares callbacks for player lifecycle, errors, progress, source, title, state, volume and
 * speed changes; each receives the PlayerInterface that raised it, so one listener can observe
 * several players.
 */
package app.player.callbacks

import player.PlaybackRate
import player.PlayerError
import player.PlayerInterface
import player.PlayerState
import player.VideoQuality

/**
 * Listener interface for player events
 */
interface PlayerEventListener {
    fun onStart(player: PlayerInterface)
    fun onStop(player: PlayerInterface)
    fun onMetadata(player: PlayerInterface, metadata: PlaybackRate)
    fun onError(player: PlayerInterface, error: PlayerError)
    fun onProgress(player: PlayerInterface, position: Float)
    fun onSourceChanged(player: PlayerInterface, source: VideoQuality)
    fun onTitleChanged(player: PlayerInterface, title: String)
    fun onStateChanged(player: PlayerInterface, state: PlayerState)
    fun onVolumeChanged(player: PlayerInterface, volume: Float)
    fun onSpeedChanged(player: PlayerInterface, speed: Float)
}
