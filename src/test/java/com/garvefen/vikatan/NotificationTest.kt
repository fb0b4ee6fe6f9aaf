/*
 * Hands FCM RemoteMessages straight to VikatanFCMService through receive. The first test checks
 * the message in four places: the notifications posted, as seen through Robolectric's
 * NotificationManager shadow, the app database's TABLE_NOTIFICATION, the notification centre list,
 * and the story screen it opens. The second test sends two messages with pictures. For one the
 * local server has the picture, and for the other it does not. Each must be posted with an
 * expanded view, and its picture URL must have been requested.
 */
package com.garvefen.vikatan

import android.app.NotificationManager
import android.content.Context
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppRule
import start.Host

/** A push message is shown and stored, listed by the notification centre, and opens its story; one with a picture is shown too. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun pushIsShownStoredListedAndOpensItsStory() {
        val main = app.mainScreen()
        // The data keys title, body, type, id and slug are what the service reads; the database
        // check below finds title, type and slug.
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("title", "Rain floods the coastal towns").addData("body", "Help lines stay open")
            .addData("type", "story").addData("id", "s1").addData("slug", "news/rain-floods-the-coastal-towns").build()
        // The host hands messages to the service on a worker thread.
        receive(message)

        val posted = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // "android.title" is the key under which a notification's title is kept in its extras.
        assertEquals(listOf("Rain floods the coastal towns"), posted.map { it.extras.getString("android.title") })
        AppDatabase.getOrCreateDatabase(main)!!.query("SELECT notification_title, notification_type, story_slug FROM TABLE_NOTIFICATION", null).use {
            assertTrue(it.moveToFirst())
            // The columns are read by index, in the order of the SELECT: title, type, slug.
            assertEquals(listOf("Rain floods the coastal towns", "story", "news/rain-floods-the-coastal-towns"), (0..2).map(it::getString))
        }

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_notification))
        Host.settle(4, main)
        Host.tapInList(main, main.findViewById<RecyclerView>(R.id.fragment_notifications_recyclerview), "Rain floods the coastal towns")
        val story = Host.follow(main)
        assertEquals(StoryPagerActivity::class.java, story.javaClass)
        assertTrue("Rain floods the coastal towns" in Host.visibleText(story.window.decorView))
    }

    /**
     * Creates the service through Robolectric and calls onMessageReceived on a new thread. join
     * makes the caller wait for that call, but not for any work the call hands off, which is why
     * the picture test polls.
     */
    private fun receive(message: RemoteMessage) {
        val service = Robolectric.buildService(VikatanFCMService::class.java).create().get()
        Thread { service.onMessageReceived(message) }.apply { start(); join() }
    }

    /** A message with a picture is shown, with its expanded view, once the picture is fetched, or without it when the server has none. */
    @Test
    fun pushWithAPictureIsShownWithOrWithoutIt() {
        val main = app.mainScreen()
        val notifications = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // A lambda, so each call reads the posted notifications afresh.
        val shown = { notifications.allNotifications.map { it.extras.getString("android.title") } }
        for ((title, picture) in listOf("Council passes the new budget" to "covers/ebook.png", "Markets close higher" to "covers/no-such-picture.png")) {
            receive(RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", title).addData("body", "More for roads and clinics").addData("type", "story").addData("id", "s2")
                .addData("slug", "news/council-passes-the-new-budget").addData("hero_image_s3_url", "http://127.0.0.1:8089/$picture").build())
            // Polls up to 100 rounds until only this title is posted. After the second message,
            // the first message's notification is no longer listed.
            for (round in 1..100) if (shown() != listOf(title)) Host.settle(1, main)
            assertEquals(listOf(title), shown())
            // The picture is requested in both cases, including the path the server cannot serve.
            assertTrue(app.api.requests().contains("GET /$picture"))
            // The expanded view, applied as the notification shade applies it, shows the message.
            val expanded = notifications.allNotifications.single().bigContentView.apply(main.application, FrameLayout(main.application))
            assertTrue(Host.visibleText(expanded).containsAll(listOf(title, "More for roads and clinics")))
        }
    }
}
