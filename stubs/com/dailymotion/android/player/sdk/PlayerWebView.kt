// Stand-in for the Dailymotion player SDK, which no registry serves: only the members this app calls.
package com.dailymotion.android.player.sdk

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebView
import com.dailymotion.android.player.sdk.events.PlayerEvent

/**
 * A no-op Dailymotion player: there is no player page to load in this build, so it plays nothing
 * and never reports an event to its listener.
 */
open class PlayerWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    fun setEventListener(listener: ((PlayerEvent) -> Unit)?) {
    }

    fun load(params: Map<String, Any?>?) {
        Log.i(TAG, "load $params: no player available")
    }


    fun setPlayWhenReady(playWhenReady: Boolean) {
    }

    fun pause() {
    }


    fun mute() {
    }

    fun setFullscreenButton(fullscreen: Boolean) {
    }

    fun release() {
        stopLoading()
    }

    private companion object {
        const val TAG = "PlayerWebView"
    }
}
