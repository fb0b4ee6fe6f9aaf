package com.garvefen.vikatan.ui.main.activities

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppRule
import start.Host

/** The videos tab, a category of videos, and a video's player screen. */
@RunWith(RobolectricTestRunner::class)
class VideoTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun readerOpensACategoryAndAVideoPlaysOnItsScreen() {
        val main = app.mainScreen()
        Host.awaitText(main, "Rain floods the coastal towns")
        Host.tapText(main, "Videos")
        val videos = Host.awaitText(main, "Rescue boats reach the flooded lanes")
        assertTrue(videos.toString(), videos.containsAll(listOf("All Videos", "The harbour after the storm")))
        // The category chips scroll sideways; the reader picks the news videos.
        var chips: View = main.findViewById(R.id.submenu_item_title_tv)
        // The walk climbs from the chip's title up to the first RecyclerView above it, because
        // tapInList needs the list and not a row's view.
        while (chips !is RecyclerView) chips = chips.parent as View
        Host.tapInList(main, chips, "news-videos")
        assertTrue(app.api.requests().toString(), app.api.requests().any { it.startsWith("GET /v1/mobile/collection?slug=news-videos") })

        Host.tapText(main, "Rescue boats reach the flooded lanes")
        val player = Host.follow(main)
        // Host.follow returns the last activity that the tap started, here the player screen.
        assertEquals(VideoCategoryActivity::class.java, player.javaClass)
        val shown = Host.awaitText(player, "Rescue boats reach the flooded lanes")
        assertTrue(shown.toString(), "Video Desk" in shown)
        val video = player.findViewById<WebView>(R.id.dm_player_web_view)
        assertEquals("https://www.dailymotion.com/embed/video/xflood1", shadowOf(video).lastLoadedUrl)
    }
}
