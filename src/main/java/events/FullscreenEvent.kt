package events

import com.dailymotion.android.player.sdk.events.PlayerEvent

/**
 * The user asked the player to enter or leave fullscreen.
 */
class FullscreenEvent : PlayerEvent()
