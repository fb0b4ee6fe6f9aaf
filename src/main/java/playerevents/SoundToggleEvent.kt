package playerevents

import com.dailymotion.android.player.sdk.events.PlayerEvent

/**
 * The user turned the player's sound on or off.
 */
class SoundToggleEvent : PlayerEvent()
