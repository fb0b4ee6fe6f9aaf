package playerevents

import com.dailymotion.android.player.sdk.events.PlayerEvent

/**
 * The user tapped the player's fullscreen button.
 */
class FullscreenToggleEvent : PlayerEvent()
