/*
 * Notification listener whose post and cancel callbacks are both empty, so posting or dismissing
 * the player notification does nothing here.
 */
package app.ui.fragments

import android.app.Notification
import com.google.android.exoplayer2.ui.PlayerNotificationManager

class NotificationListenerImpl : PlayerNotificationManager.NotificationListener {
    override fun onNotificationPosted(
        notificationId: Int,
        notification: Notification,
        ongoing: Boolean
    ) {

    }

    override fun onNotificationCancelled(
        notificationId: Int,
        dismissedByUser: Boolean
    ) {
    }
}
