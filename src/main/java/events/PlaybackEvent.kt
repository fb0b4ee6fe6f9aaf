package events

import com.dailymotion.android.player.sdk.events.PlayerEvent

/**
 * Playback started, paused or ended.
 */
class PlaybackEvent : PlayerEvent()
