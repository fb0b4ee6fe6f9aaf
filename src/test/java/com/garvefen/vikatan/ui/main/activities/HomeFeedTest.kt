package com.garvefen.vikatan.ui.main.activities

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppRule
import start.Host

/** The home feed lists the collections' stories from the server, and a tapped story opens. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun feedShowsTheStoriesAndATappedStoryOpens() {
        val main = app.mainScreen()
        Host.awaitText(main, "Rain floods the coastal towns")
        // The tabs show above the feed, whose stories show as it scrolls (the greeting banner takes the top).
        val feed = Host.find(Host.currentPage(main).requireView(), RecyclerView::class.java)!!
        val screen = Host.visibleText(main.window.decorView) + Host.scrolledText(feed)
        assertTrue(screen.toString(), screen.containsAll(listOf("News", "Cinema", "Rain floods the coastal towns", "Council passes the new budget", "Harbour market opens at dawn")))
        assertTrue(app.api.requests().any { it.startsWith("GET /v1/mobile/collection?slug=home&limit=10&offset=0") })

        Host.tapText(main, "Rain floods the coastal towns")
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(StoryPagerActivity::class.java.name, opened.component!!.className)
        // A story of a half-featured row opens too.
        Host.tapInList(main, feed, "Harbour market opens at dawn")
        assertEquals(StoryPagerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
