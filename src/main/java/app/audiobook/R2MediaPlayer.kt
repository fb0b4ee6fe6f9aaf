/*
 * Plays a list of audio links one at a time through a single MediaPlayer, tracking the current
 * item by index. Callers pick an item with playAt, next or previous, which only stop playback and
 * reset the flags, and then call prepare to load items[index] asynchronously. When loading
 * finishes, onPrepared hides the progress dialog, starts playback and tells the listener it is
 * ready. On completion, the listener gets the index, position and duration. The paused and
 * prepared flags gate pause, resume and stop.
 */
package app.audiobook

import android.app.ProgressDialog
import android.media.MediaPlayer
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.publication.Link
import java.io.IOException

class R2MediaPlayer(private val items: List<Link>, private val listener: PlaybackListener) : MediaPlayer.OnPreparedListener {

    private val scope = CoroutineScope(Dispatchers.Main)
    private var player: MediaPlayer = MediaPlayer()
    private var paused: Boolean = false
    private var prepared: Boolean = false
    /**
     * Position in items; prepare reads items[index], so by then it must lie within 0 until
     * items.size.
     */
    private var index: Int = 0

    var progressDialog: ProgressDialog? = null


    init {
        if (player.isPlaying) {
            player.stop()
            player.release()
        }

        toggleProgress(true)
    }


    fun getCurrentPosition(): Double = player.currentPosition.toDouble()

    fun getDuration(): Double = player.duration.toDouble()

    fun getMediaPlayer(): MediaPlayer = player

    fun isPaused(): Boolean = paused

    fun isPlaying(): Boolean = player.isPlaying

    fun isPrepared(): Boolean = prepared

    // The dialog must be shown or hidden on the main thread
    private fun toggleProgress(value: Boolean) {
        // The dialog reference is read when the coroutine runs, not when this method is called.
        scope.launch {
            if (value) progressDialog?.show() else progressDialog?.hide()
        }
    }

    /**
     * None of playAt, next or previous loads audio; prepare must follow to load the new index.
     */
    fun playAt(index: Int) {
        this.index = index
        this.paused = false
        this.prepared = false

        if (player.isPlaying)
            player.stop()
        toggleProgress(true)


    }

    fun next() {
        this.index = this.index + 1
        this.paused = false
        this.prepared = false

        if (player.isPlaying)
            player.stop()

        toggleProgress(true)
    }

    fun previous() {
        this.index = this.index - 1
        this.paused = false
        this.prepared = false

        if (player.isPlaying)
            player.stop()

        toggleProgress(true)
    }


    fun pause() {
        if (prepared) {
            player.pause()
            paused = true
        }
    }

    fun resume() {
        if (prepared) {
            player.start()
            paused = false
        }
    }

    fun seekTo(position: Any) {
        // Doubles are truncated, so 1500.9 seeks to 1500 ms; any other value goes through its
        // string form, so 42L works but 1.5f throws NumberFormatException.
        when (position) {
            is Double? -> player.seekTo(position!!.toInt())
            is Int? -> player.seekTo(position!!.toInt())
            else -> player.seekTo(position.toString().toInt())
        }
    }

    override fun onPrepared(mp: MediaPlayer?) {
        toggleProgress(false)
        startPlayback()
        listener.onReady()
        // Set last because startPlayback clears it.
        prepared = true
    }

    fun startPlayback() {
        player.start()
        paused = false
        prepared = false
        player.setOnCompletionListener {
            listener.onProgress(index, it.currentPosition, it.duration)
        }

    }


    fun prepare() {


        player.reset()
        try {
            val url = items[index].url
            val uri = Uri.parse(url)
            player.setDataSource(uri.toString())
            player.setOnPreparedListener(this)
            // Returning false from the error listener lets MediaPlayer go on to call the
            // completion listener.
            player.setOnErrorListener { _, _, _ ->
                toggleProgress(false)
                false
            }
            player.prepareAsync()
            toggleProgress(true)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            toggleProgress(false)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            toggleProgress(false)
        } catch (e: IOException) {
            e.printStackTrace()
            toggleProgress(false)
        }
    }


    fun stop() {
        if (prepared) {
            player.stop()
            prepared = false
        }

    }

}
