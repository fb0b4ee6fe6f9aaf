/*
 * Queue navigator for a media session that ignores the window index and builds every item's
 * description through the parent StoryPagerFragment. The detail fragment must be hosted by a
 * StoryPagerFragment, or the cast throws.
 */
package app.ui.fragments

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator

class MediaSessionDescriptionAdapter(detail: StoryDetailFragment, mediaSession: MediaSessionCompat) :
    TimelineQueueNavigator(mediaSession) {
    val detail = detail
    override fun getMediaDescription(player: Player, windex: Int): MediaDescriptionCompat {
        return (detail.parentFragment as StoryPagerFragment).buildMediaDescription(
            (detail.parentFragment as StoryPagerFragment).context
        );
    }
}
