package app.player.callbacks

import player.PlayerInterface

/**
 * Listener for track change events in the player
 */
interface TrackListener {
    /**
     * Called when a track is selected
     */
    fun onTrackSelected(player: PlayerInterface)
}
