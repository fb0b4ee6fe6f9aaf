package com.garvefen.vikatan.ui.main.activities

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.adapters.StoryAdapter2
import com.garvefen.R
import com.garvefen.vikatan.database.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRule
import start.Host

/** A story bookmarked from the feed is listed by the bookmarks screen of the drawer, and opens there with its text. */
@RunWith(RobolectricTestRunner::class)
class BookmarkTest {
    @get:Rule
    val app = AppRule()

    /** The headlines that the bookmarks table holds. */
    private fun saved(screen: Context) = AppDatabase.getOrCreateDatabase(screen)!!
        .query("SELECT story_title FROM TABLE_BOOKMARK", null).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    @Test
    fun bookmarkedStoryIsListedInBookmarks() {
        val main = app.mainScreen() as MainActivity
        Host.awaitText(main, "Rain floods the coastal towns")
        // The bookmark icon on the row of that story, on the home page.
        var row: View = Host.findText(main.window.decorView, "Rain floods the coastal towns")!!
        while (row.parent !is RecyclerView) row = row.parent as View
        row.findViewById<View>(R.id.right_image_child_row_bookmark_icon).performClick()
        // The bookmark is written in the background; the reader opens the list once it is kept.
        repeat(40) { if (saved(main).isEmpty()) Host.settle(1, main) }
        assertEquals(listOf("Rain floods the coastal towns"), saved(main))

        app.fromDrawer(main, R.string.bookmark_menu_placeholder)
        val shown = Host.awaitText(main, "Rain floods the coastal towns", R.id.tag_list_recycler_view)
        assertTrue(shown.toString(), "Rain floods the coastal towns" in shown)
        assertTrue(shown.toString(), "Council passes the new budget" !in shown)

        // The bookmark keeps only the headline; the story's page loads the rest by its slug.
        Host.tapInList(main, main.findViewById(R.id.tag_list_recycler_view), "Rain floods the coastal towns")
        val story = Host.follow(main)
        Host.awaitText(story, "What happened")
        val page = Host.scrolledText(Host.find(story.window.decorView, RecyclerView::class.java) { it.adapter is StoryAdapter2 }!!)
        assertTrue(page.toString(), "Rain floods the coastal towns. The full report." in page)
    }

    @Test
    fun aStoryIsBookmarkedFromItsShareRow() {
        val story = Host.follow(Host.openLink("https://www.newsportal.example/mobile-deeplink/story_page/the-harbour-after-the-storm"))
        Host.awaitText(story, "The harbour after the storm")
        Host.find(story.window.decorView, ImageView::class.java) { it.id == R.id.social_bookmark_logo_iv }!!.performClick()
        repeat(40) { if (saved(story).isEmpty()) Host.settle(1, story) }
        assertEquals(listOf("The harbour after the storm"), saved(story))
    }
}
