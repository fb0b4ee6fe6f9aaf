/*
 * Relays media control broadcasts to MusicService. Each of the four recognised actions starts the
 * service with an action_name_notification extra that holds the same action string, so the service
 * can tell which control was pressed.
 */
package com.garvefen.vikatan.ui.main.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garvefen.vikatan.services.audio.MusicService

class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        val itemIntent = Intent(context, MusicService::class.java)
        // Any other action, or a null intent, matches no branch and starts nothing; the safe call
        // also skips startService when the context is null.
        when (action) {
            "com.google.android.exoplayer.play" -> {
                itemIntent.putExtra(
                    "action_name_notification",
                    "com.google.android.exoplayer.play"
                )
                // startService hands the extra to the service each time, whether or not it is
                // already running.
                context?.startService(itemIntent)
            }

            "com.google.android.exoplayer.pause" -> {
                itemIntent.putExtra(
                    "action_name_notification",
                    "com.google.android.exoplayer.pause"
                )
                context?.startService(itemIntent)
            }

            "com.google.android.exoplayer.next" -> {
                itemIntent.putExtra(
                    "action_name_notification",
                    "com.google.android.exoplayer.next"
                )
                context?.startService(itemIntent)
            }

            "com.google.android.exoplayer.prev" -> {
                itemIntent.putExtra(
                    "action_name_notification",
                    "com.google.android.exoplayer.prev"
                )
                context?.startService(itemIntent)
            }
        }
    }
}
