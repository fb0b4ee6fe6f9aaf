// Stand-in for the Dailymotion player SDK, which no registry serves: only the members this app calls.
package com.dailymotion.android.player.sdk.events

/**
 * The playback position, in seconds, as the player reports it.
 */
class TimeUpdateEvent(val time: String?) : PlayerEvent()
