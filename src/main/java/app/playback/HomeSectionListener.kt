package app.playback

import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.services.audio.MusicService

/**
 * Told by the mini player whenever playback starts or stops, so a list can mark the story that
 * is playing.
 */
interface HomeSectionListener {

    fun updatePlayback(isPlaying: Boolean, story: Story?, collectionId: String?, musicService: MusicService?)

    fun onPlaybackStateChanged(isPlaying: Boolean, story: Story?, collectionId: String?, musicService: MusicService?) =
        updatePlayback(isPlaying, story, collectionId, musicService)
}
