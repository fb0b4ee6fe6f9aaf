package events

import com.dailymotion.android.player.sdk.events.PlayerEvent

/**
 * The player was closed.
 */
class ClosedEvent : PlayerEvent()
