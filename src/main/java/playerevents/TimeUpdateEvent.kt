package playerevents

import com.dailymotion.android.player.sdk.events.PlayerEvent

/**
 * The playback position, in seconds, as the player reports it.
 */
class TimeUpdateEvent(val time: String?) : PlayerEvent()
