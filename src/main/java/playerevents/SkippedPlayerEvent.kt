package playerevents

import com.dailymotion.android.player.sdk.events.PlayerEvent

/**
 * The user skipped ahead in the video.
 */
class SkippedPlayerEvent : PlayerEvent()
