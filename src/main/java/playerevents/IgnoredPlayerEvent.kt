package playerevents

import com.dailymotion.android.player.sdk.events.PlayerEvent

/**
 * A player event that the inline player does not act on.
 */
class IgnoredPlayerEvent : PlayerEvent()
