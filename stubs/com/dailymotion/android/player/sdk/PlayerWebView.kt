// Stand-in for the Dailymotion player SDK, which no registry serves: only the members this app calls.
package com.dailymotion.android.player.sdk

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebView
import com.dailymotion.android.player.sdk.events.PlayerEvent

/**
 * A Dailymotion player without the SDK's player script: [load] opens the video's embed page in
 * this web view, which plays it there; no player event is reported to the listener.
 */
open class PlayerWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    fun setEventListener(listener: ((PlayerEvent) -> Unit)?) {
    }

    fun load(params: Map<String, Any?>?) {
        Log.i(TAG, "load $params")
        params?.get("video")?.let { loadUrl("https://www.dailymotion.com/embed/video/$it") }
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
