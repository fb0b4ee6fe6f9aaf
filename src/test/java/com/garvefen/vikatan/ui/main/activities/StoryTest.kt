package com.garvefen.vikatan.ui.main.activities

import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.adapters.StoryAdapter2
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

/** A story opened from the feed shows each kind of element it holds, its also-read story and gallery, and its comments. */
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

        // The also-read opens its story, loaded with its text, on the story screen.
        Host.tapInList(story, elements, "Council passes the new budget")
        val linked = Host.find(story.window.decorView, RecyclerView::class.java) { it.adapter is StoryAdapter2 }!!
        val linkedText = Host.scrolledText(linked)
        assertTrue(linkedText.toString(), linked !== elements && "Council passes the new budget. The full report." in linkedText)
    }

    /** A story's gallery shows its images, one page each, and the reader swipes to the next. */
    @Test
    fun galleryShowsItsImagesAndSwipes() {
        val main = app.mainScreen()
        Host.awaitText(main, "Rain floods the coastal towns")
        Host.tapInList(main, Host.find(Host.currentPage(main).requireView(), RecyclerView::class.java)!!, "Harbour market opens at dawn")
        val story = Host.follow(main)
        // The gallery lies below the story's top: the reader scrolls down to it.
        Host.showInList(story, Host.find(story.window.decorView, RecyclerView::class.java) { it.adapter is StoryAdapter2 }!!, "Stalls at first light")
        val shown = Host.awaitText(story, "Stalls at first light")
        assertTrue(shown.toString(), "1/3" in shown)
        val gallery = Host.find(story.window.decorView, ViewPager::class.java) { it.id == R.id.story_image_gallery_view_pager }!!
        assertEquals(3, gallery.adapter!!.count)
        assertTrue(gallery.height > 0)

        gallery.setCurrentItem(1, true)
        val next = Host.awaitText(story, "The fish auction")
        assertTrue(next.toString(), "2/3" in next && "Stalls at first light" !in next)
    }

    /** A signed-in reader opens the comments at the foot of a story: the comment page for that story, with the key from the remote config. */
    @Test
    fun signedInReaderOpensTheStoryComments() {
        val main = app.mainScreen() as MainActivity
        app.signIn(main)
        Host.tapText(main, "Rain floods the coastal towns")
        val story = Host.follow(main)
        val elements = Host.find(story.window.decorView, RecyclerView::class.java) { it.adapter is StoryAdapter2 }!!
        Host.tapInList(story, elements, "Post a Comment ")

        val comments = Host.follow(story)
        assertEquals(CommentsActivity::class.java, comments.javaClass)
        val page = shadowOf(comments.findViewById<WebView>(R.id.webview_comments)).lastLoadedUrl
        assertTrue(page, page.startsWith("http://127.0.0.1:8089/amp.html?apiKey=vuukle-public-key&id=s1&"))
        assertTrue(page, page.endsWith("&url=http://127.0.0.1:8089/news/rain-floods-the-coastal-towns"))
    }
}
