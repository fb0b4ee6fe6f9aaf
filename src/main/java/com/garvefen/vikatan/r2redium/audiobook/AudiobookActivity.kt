/*
 * onCreate checks the publication and builds a second track list that parallels the reading order,
 * with hrefs rewritten by playablePath, and hands that list to R2MediaPlayer. play() resets the
 * controls, calls playAt, copies the track out of the archive on an IO coroutine, and then
 * prepares the player if that track is still the current one. onReady seeks to the pending
 * fraction and starts a one-second refresh loop on a main-thread handler. onProgress moves on to
 * the next track. index and pendingProgression are shared by every step: the saved state or the
 * database sets them before the first play, and onSaveInstanceState and onPause read them back.
 */
package com.garvefen.vikatan.r2redium.audiobook

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.audiobook.PlaybackListener
import app.audiobook.R2MediaPlayer
import app.content.Container
import app.publication.Link
import app.publication.Publication
import app.ui.binding.ActivityR2AudiobookBinding
import bookshelf.ReaderDatabase
import com.garvefen.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * Plays an audiobook's reading order track by track with [R2MediaPlayer]: play/pause, previous and
 * next track, 10-second skips and a seek bar, with the cover and the track title. Tracks packed in
 * the audiobook archive (hrefs "<archive path>/<entry>") are copied to the cache before they play,
 * because the media player reads plain files and URLs only. The position is saved for the shelf
 * book and restored on the next opening.
 *
 * Extras: "publicationPath" (the audiobook file), "publication" (its parsed [Publication]),
 * "bookId" (the shelf id, or none) and "cover" (image bytes, optional).
 */
class AudiobookActivity : AppCompatActivity(), PlaybackListener {

    private lateinit var binding: ActivityR2AudiobookBinding
    private lateinit var publication: Publication
    private lateinit var readerDatabase: ReaderDatabase
    /**
     * This stays null when there is no path, the path is not a file, or opening throws
     * IOException. showCover and copyTrack then skip reading from the archive.
     */
    private var container: Container? = null
    private var archivePath: String? = null
    /**
     * NO_BOOK (-1) means there is no shelf entry, so restoreLocation and onPause do nothing.
     */
    private var bookId: Long = NO_BOOK

    /** The publication's tracks, as listed in its reading order. */
    private lateinit var originals: List<Link>
    /** The same tracks with hrefs pointing where each can be played from. */
    private lateinit var tracks: List<Link>
    private lateinit var player: R2MediaPlayer
    /**
     * This index is used for both originals and tracks, which line up entry by entry.
     */
    private var index = 0
    /** Where to seek, as a fraction of the track, once the current track is ready. */
    private var pendingProgression = 0.0

    /**
     * The updater reposts itself every PROGRESS_INTERVAL_MS. play, the last track's onProgress and
     * onDestroy remove it, and onReady removes it before posting so that only one loop runs.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val progressUpdater = object : Runnable {
        override fun run() {
            showProgress()
            handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val publication = intent.getSerializableExtra(EXTRA_PUBLICATION) as? Publication
        // Rejecting a publication with no href in its reading order ensures the filtered track
        // list has at least one entry, so the coerceIn range used before the first play is valid.
        if (publication == null || publication.readingOrder.none { it.href != null }) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        this.publication = publication
        bookId = intent.getLongExtra(EXTRA_BOOK_ID, NO_BOOK)
        readerDatabase = ReaderDatabase(this)
        // A path that is not an existing file is treated as having no archive, and every href is
        // then played as given.
        archivePath = intent.getStringExtra(EXTRA_PATH)?.takeIf { File(it).isFile }
        container = archivePath?.let {
            try {
                Container(it, MEDIA_TYPE)
            } catch (e: IOException) {
                null
            }
        }

        binding = ActivityR2AudiobookBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        title = publication.metadata.title
        showCover()

        originals = publication.readingOrder.filter { it.href != null }
        // Only the href is rewritten, while type and title are copied, so the title shown and the
        // player's list match the original track.
        tracks = originals.map { original ->
            Link().also { track ->
                track.href = playablePath(original.href!!)
                track.type = original.type
                track.title = original.title
            }
        }
        player = R2MediaPlayer(tracks, this)

        binding.playPauseButton.setOnClickListener { togglePlayback() }
        // play ignores indices outside the list, so at either end these buttons can do nothing
        // even if clicked.
        binding.nextChapterButton.setOnClickListener { play(index + 1, 0.0) }
        binding.prevChapterButton.setOnClickListener { play(index - 1, 0.0) }
        binding.fastForwardButton.setOnClickListener { skip(SKIP_MS) }
        binding.fastBackButton.setOnClickListener { skip(-SKIP_MS) }
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags update the text here, because showProgress sets the text itself
                // when it moves the bar.
                if (fromUser) binding.progressTimeText.text = formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // A drag that ends before the track is prepared is dropped, and the next refresh
                // moves the bar back.
                if (player.isPrepared()) player.seekTo(seekBar.progress)
            }
        })

        // Saved instance state wins over the database, so a recreated activity resumes where it
        // was and not at the last saved location.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(STATE_INDEX)
            pendingProgression = savedInstanceState.getDouble(STATE_PROGRESSION)
        } else {
            restoreLocation()
        }
        // The index is clamped to 0..tracks.size-1, which keeps an out-of-range stored index from
        // skipping the first play.
        play(index.coerceIn(0, tracks.size - 1), pendingProgression)
    }

    private fun showCover() {
        // Bytes from the extra come first, and the archive's cover entry is the fallback. With no
        // container, an IOException, or bytes that do not decode, the cover is left blank.
        val bytes = intent.getByteArrayExtra(EXTRA_COVER)
            ?: publication.coverLink?.href?.let { href ->
                try {
                    container?.data(href)
                } catch (e: IOException) {
                    null
                }
            }
        bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.let { binding.coverImage.setImageBitmap(it) }
    }

    /** Tracks inside the archive are played from a cached copy; others from their own path or URL. */
    private fun playablePath(href: String): String {
        // Example: with the archive at "/sdcard/book.zip", the href
        // "/sdcard/book.zip/audio/01.mp3" gives the entry "audio/01.mp3", which is copied under
        // cache/audiobooks/<folder>/audio/01.mp3.
        val archive = archivePath ?: return href
        if (!href.startsWith("$archive/")) return href
        val entry = href.substring(archive.length + 1)
        // The folder name is the hash of the publication identifier, or the archive's file name
        // when there is no identifier.
        val folder = File(File(cacheDir, CACHE_FOLDER), publication.metadata.identifier?.hashCode()?.toString() ?: File(archive).name)
        val copy = File(folder, entry)
        // An entry name climbing out of the folder ("../") is not copied; playing it then fails.
        return if (copy.canonicalPath.startsWith(folder.canonicalPath + File.separator)) copy.absolutePath else href
    }

    /** Copies the track at [position] out of the archive unless the cache already holds it. */
    private fun copyTrack(position: Int) {
        val archive = archivePath ?: return
        val container = container ?: return
        val original = originals[position].href!!
        val target = File(tracks[position].href!!)
        // Tracks outside the archive need no copy. Neither do archive tracks whose href
        // playablePath left unchanged, because their target equals the original.
        if (!original.startsWith("$archive/") || target.path == original) return
        // A non-empty file already in the cache is reused from an earlier opening.
        if (target.isFile && target.length() > 0) return
        target.parentFile?.mkdirs()
        // Writing to ".part" and renaming afterwards means an interrupted copy never leaves a file
        // under the final name that the check above would accept.
        val partial = File(target.path + ".part")
        // Any failure to open or copy propagates to play, which catches it and shows an error
        // toast.
        container.openStream(original.substring(archive.length + 1)).use { input ->
            partial.outputStream().use { output -> input.copyTo(output) }
        }
        partial.renameTo(target)
    }

    private fun play(position: Int, progression: Double) {
        // Out-of-range positions are ignored, so the caller never has to check the ends.
        if (position !in tracks.indices) return
        index = position
        pendingProgression = progression
        // Stopping the refresh loop keeps the old track's times from overwriting the reset values
        // below.
        handler.removeCallbacks(progressUpdater)
        binding.chapterText.text = tracks[position].title ?: "${position + 1} / ${tracks.size}"
        binding.prevChapterButton.isEnabled = position > 0
        binding.nextChapterButton.isEnabled = position < tracks.size - 1
        binding.seekBar.progress = 0
        binding.progressTimeText.text = formatTime(0)
        binding.chapterTimeText.text = formatTime(0)
        binding.playPauseButton.setImageResource(android.R.drawable.ic_media_play)
        // playAt is called at once, but prepare waits until the track's file exists.
        player.playAt(position)
        // lifecycleScope cancels the coroutine when the activity is destroyed.
        lifecycleScope.launch {
            val copied = withContext(Dispatchers.IO) {
                try {
                    copyTrack(position)
                    true
                } catch (e: Exception) {
                    false
                }
            }
            // If the user switched tracks while this one was copying, index no longer matches, and
            // this track is not prepared. A failed copy shows the toast either way.
            if (copied && index == position) {
                player.prepare()
            } else if (!copied) {
                Toast.makeText(this@AudiobookActivity, R.string.error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun togglePlayback() {
        // When the player is neither playing nor paused, for example while a track is being
        // copied, a tap does nothing.
        when {
            player.isPlaying() -> {
                player.pause()
                binding.playPauseButton.setImageResource(android.R.drawable.ic_media_play)
            }
            player.isPaused() -> {
                player.resume()
                binding.playPauseButton.setImageResource(android.R.drawable.ic_media_pause)
            }
        }
    }

    private fun skip(milliseconds: Int) {
        if (!player.isPrepared()) return
        val duration = player.getDuration().toInt()
        // Example: at 5,000 ms a -10,000 skip gives -5,000, which is clamped to 0. A negative
        // duration is raised to 0 before it is used as the upper bound.
        val target = (player.getCurrentPosition().toInt() + milliseconds).coerceIn(0, duration.coerceAtLeast(0))
        player.seekTo(target)
        showProgress()
    }

    private fun showProgress() {
        if (!player.isPrepared()) return
        val position = player.getCurrentPosition().toInt()
        val duration = player.getDuration().toInt()
        // The max is set before the progress so the new position is not clamped to the previous
        // track's length.
        binding.seekBar.max = duration.coerceAtLeast(0)
        binding.seekBar.progress = position
        binding.progressTimeText.text = formatTime(position)
        binding.chapterTimeText.text = formatTime(duration)
    }

    private fun formatTime(milliseconds: Int): String {
        // Integer division drops the milliseconds. For example, 3,725,000 ms is 3,725 s, shown as
        // "1:02:05", and 125,000 ms is shown as "2:05".
        val seconds = milliseconds / 1000
        return if (seconds >= 3600) {
            String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        } else {
            String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
        }
    }

    /** How far into the current track playback is, from 0 to 1. */
    private fun currentProgression(): Double {
        // Before the track is prepared, the target fraction is returned, so saving during a copy
        // keeps the position that was about to be applied.
        if (!player.isPrepared()) return pendingProgression
        val duration = player.getDuration()
        // A zero or negative duration reports 0.0 instead of dividing by it.
        return if (duration <= 0) 0.0 else (player.getCurrentPosition() / duration).coerceIn(0.0, 1.0)
    }

    private fun restoreLocation() {
        if (bookId == NO_BOOK) return
        val saved = readerDatabase.progression(bookId) ?: return
        try {
            val location = JSONObject(saved)
            // The saved href is matched against the original hrefs, not the cache paths, so the
            // location still resolves if the cache folder changes.
            val position = originals.indexOfFirst { it.href == location.optString("href") }
            // An unknown href, or JSON that does not parse, leaves index at 0 and progression at
            // 0.0.
            if (position >= 0) {
                index = position
                pendingProgression = location.optDouble("progression", 0.0)
            }
        } catch (e: JSONException) {
        }
    }

    override fun onReady() {
        binding.playPauseButton.setImageResource(android.R.drawable.ic_media_pause)
        val progression = pendingProgression
        // The fraction is cleared before seeking, so it is applied only once per play call. For
        // example, 0.5 of a 600,000 ms track seeks to 300,000 ms.
        pendingProgression = 0.0
        if (progression > 0) {
            player.seekTo((player.getDuration() * progression).toInt())
        }
        handler.removeCallbacks(progressUpdater)
        handler.post(progressUpdater)
    }

    /** A track has finished: the next one starts, or playback stops after the last. */
    override fun onProgress(chapter: Int, progress: Int, duration: Int) {
        if (chapter + 1 < tracks.size) {
            // The next track comes from the chapter the player reports, not from index.
            play(chapter + 1, 0.0)
        } else {
            handler.removeCallbacks(progressUpdater)
            binding.playPauseButton.setImageResource(android.R.drawable.ic_media_play)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The player is missing when onCreate finished early, so there is nothing to save then.
        if (::player.isInitialized) {
            outState.putInt(STATE_INDEX, index)
            outState.putDouble(STATE_PROGRESSION, currentProgression())
        }
    }

    override fun onPause() {
        super.onPause()
        if (::player.isInitialized && bookId != NO_BOOK) {
            val location = JSONObject()
            // The original href is stored, not the cache path, so restoreLocation can match it.
            location.put("href", originals[index].href)
            location.put("progression", currentProgression())
            readerDatabase.saveProgression(bookId, location.toString())
        }
    }

    override fun onDestroy() {
        // The refresh loop is removed before the player is released, so it cannot query a released
        // player.
        handler.removeCallbacks(progressUpdater)
        if (::player.isInitialized) {
            player.stop()
            player.getMediaPlayer().release()
        }
        container?.close()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_PATH = "publicationPath"
        private const val EXTRA_PUBLICATION = "publication"
        private const val EXTRA_BOOK_ID = "bookId"
        private const val EXTRA_COVER = "cover"
        private const val STATE_INDEX = "audiobook_index"
        private const val STATE_PROGRESSION = "audiobook_progression"
        private const val MEDIA_TYPE = "application/audiobook+zip"
        private const val CACHE_FOLDER = "audiobooks"
        private const val SKIP_MS = 10_000
        private const val PROGRESS_INTERVAL_MS = 1000L
        private const val NO_BOOK = -1L
    }
}
