// Stand-in for the Dailymotion player SDK, which no registry serves: only the members this app calls.
package com.dailymotion.android.player.sdk.events

/**
 * An event reported by [com.dailymotion.android.player.sdk.PlayerWebView] to its listener.
 */
abstract class PlayerEvent
