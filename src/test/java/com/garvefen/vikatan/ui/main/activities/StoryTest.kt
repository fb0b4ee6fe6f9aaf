package com.garvefen.vikatan.ui.main.activities

import androidx.recyclerview.widget.RecyclerView
import app.adapters.StoryAdapter2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRule
import start.Host

/** Job 6: a story opened from the feed shows each kind of element it holds. */
@RunWith(RobolectricTestRunner::class)
class StoryTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun storyShowsTitleTextImageQuoteBlurbAndAlsoRead() {
        val main = app.mainScreen()
        Host.awaitText(main, "Rain floods the coastal towns")
        Host.tapText(main, "Rain floods the coastal towns")
        val story = Host.follow(main)
        assertEquals(StoryPagerActivity::class.java, story.javaClass)

        val elements = Host.find(story.window.decorView, RecyclerView::class.java) { it.adapter is StoryAdapter2 }!!
        val text = Host.scrolledText(elements)
        assertTrue(text.toString(), text.containsAll(listOf(
            "What happened",                                    // title
            "Rain floods the coastal towns. The full report.",   // text
            "The scene this morning",                           // image caption
            "We have never seen water this high.", "A shop owner", // quote and its attribution
            "Help lines stay open all night.",                  // blurb
            "Council passes the new budget"                     // also-read
        )))
    }
}
