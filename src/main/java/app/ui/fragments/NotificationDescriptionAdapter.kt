/*
 * Supplies the player notification's content: fixed title and text strings, a tap intent that
 * reopens the hosting activity, and a large icon drawn by the parent StoryPagerFragment. Every
 * call reads the detail fragment, so it must still be attached and hosted by a StoryPagerFragment.
 */
package app.ui.fragments

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.garvefen.R

class NotificationDescriptionAdapter(detail: StoryDetailFragment) :
    PlayerNotificationManager.MediaDescriptionAdapter {
    val detail = detail
    override fun getCurrentContentTitle(player: Player): CharSequence {
        return "Newsdesk"
    }

    override fun createCurrentContentIntent(player: Player): PendingIntent? {
        // Only Android 12 and later get a tap intent, and it is built immutable. Earlier versions
        // return null and leave the notification with no content intent.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                detail.requireActivity(),
                4,
                Intent(detail.requireActivity(), detail.requireActivity()::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            null;
        }
    }

    override fun getCurrentContentText(player: Player): CharSequence? {
        return "Newsdesk Article"
    }

    override fun getCurrentLargeIcon(
        player: Player,
        callback: PlayerNotificationManager.BitmapCallback
    ): Bitmap? {
        return (detail.parentFragment as StoryPagerFragment).loadWaveBitmap(
            detail.context!!, R.drawable.audio_wave
        )
    }
}
