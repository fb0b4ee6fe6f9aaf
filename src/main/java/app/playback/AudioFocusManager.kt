/*
 * Wraps the AudioManager focus calls for both API levels. On Android O and later the built
 * AudioFocusRequest is stored so it can be abandoned later, and on older releases the listener
 * itself is stored instead. requestFocus always releases the previous holder through abandonFocus
 * before asking again.
 */
package app.playback

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

/**
 * Requests and gives up audio focus for spoken-word playback. At most one request is held at a
 * time; a new request replaces the previous one.
 */
class AudioFocusManager(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var focusRequest: AudioFocusRequest? = null
    private var focusListener: AudioManager.OnAudioFocusChangeListener? = null

    /**
     * Returns true when focus was granted.
     */
    fun requestFocus(listener: AudioManager.OnAudioFocusChangeListener): Boolean {
        // Releasing first means a repeated request never leaves the earlier listener registered
        // with the system.
        abandonFocus()
        focusListener = listener
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
                .setOnAudioFocusChangeListener(listener)
                .build()
            // The request is kept whether or not focus is granted, so abandonFocus releases it
            // either way.
            focusRequest = request
            audioManager.requestAudioFocus(request)
        } else {
            @Suppress("DEPRECATION")
            audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each branch releases only what its API level registered. When nothing was requested,
            // both fields are null and no system call is made.
            focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        } else {
            @Suppress("DEPRECATION")
            focusListener?.let { audioManager.abandonAudioFocus(it) }
        }
        // Both fields are cleared so that a second abandonFocus call does nothing.
        focusRequest = null
        focusListener = null
    }
}
