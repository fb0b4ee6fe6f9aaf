package com.garvefen.vikatan

import android.app.NotificationManager
import android.content.Context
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

/** Job 12: a push message is shown and stored, listed by the notification centre, and opens its story. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun pushIsShownStoredListedAndOpensItsStory() {
        val main = app.mainScreen()
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("title", "Rain floods the coastal towns").addData("body", "Help lines stay open")
            .addData("type", "story").addData("id", "s1").addData("slug", "news/rain-floods-the-coastal-towns").build()
        val service = Robolectric.buildService(VikatanFCMService::class.java).create().get()
        // The host hands messages to the service on a worker thread.
        Thread { service.onMessageReceived(message) }.apply { start(); join() }

        val posted = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(listOf("Rain floods the coastal towns"), posted.map { it.extras.getString("android.title") })
        AppDatabase.getOrCreateDatabase(main)!!.query("SELECT notification_title, notification_type, story_slug FROM TABLE_NOTIFICATION", null).use {
            assertTrue(it.moveToFirst())
            assertEquals(listOf("Rain floods the coastal towns", "story", "news/rain-floods-the-coastal-towns"), (0..2).map(it::getString))
        }

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_notification))
        Host.settle(4, main)
        Host.tapInList(main, main.findViewById<RecyclerView>(R.id.fragment_notifications_recyclerview), "Rain floods the coastal towns")
        val story = Host.follow(main)
        assertEquals(StoryPagerActivity::class.java, story.javaClass)
        assertTrue("Rain floods the coastal towns" in Host.visibleText(story.window.decorView))
    }
}
