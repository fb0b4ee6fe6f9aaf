package events

import com.dailymotion.android.player.sdk.events.PlayerEvent

/**
 * The player reported an error.
 */
class ErrorEvent : PlayerEvent()
