// Stand-in for the Dailymotion player SDK, which no registry serves: only the members this app calls.
package com.dailymotion.android.player.sdk.events

class FullScreenToggleRequestedEvent : PlayerEvent()
