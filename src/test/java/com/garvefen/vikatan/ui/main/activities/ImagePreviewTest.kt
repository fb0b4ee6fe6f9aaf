/*
 * Opens a story, finds its first image element, and checks that tapping it starts the full-screen
 * preview, whose counter and pager follow the story's two images.
 */
package com.garvefen.vikatan.ui.main.activities

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.adapters.StoryAdapter2
import app.story.holders.ImageElementHolder
import com.garvefen.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRule
import start.Host

/** An image in a story opens full screen with the story's other images, and swipes to the next. */
@RunWith(RobolectricTestRunner::class)
class ImagePreviewTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun storyImageOpensFullScreenAndSwipesToTheNext() {
        val main = app.mainScreen()
        Host.awaitText(main, "Rain floods the coastal towns")
        Host.tapText(main, "Rain floods the coastal towns")
        val story = Host.follow(main)
        val elements = Host.find(story.window.decorView, RecyclerView::class.java) { it.adapter is StoryAdapter2 }!!
        // Scrolls the element list one position at a time, because a holder exists only for bound
        // rows, and stops at the first position whose holder is an ImageElementHolder.
        // firstNotNullOf throws if the story has no image.
        val image = (0 until elements.adapter!!.itemCount).firstNotNullOf { position ->
            elements.scrollToPosition(position)
            Host.settle(1, story)
            elements.findViewHolderForAdapterPosition(position) as? ImageElementHolder
        }
        image.imageView!!.performClick()
        Host.settle(2, story)

        val preview = Host.follow(story)
        assertEquals(ImagePreviewActivity::class.java, preview.javaClass)
        val count = preview.findViewById<TextView>(R.id.image_preview_page_count_tv)
        // The counter reads current/total: the first image gives 1/2, and setting the pager to
        // item 1 must turn it to 2/2.
        assertEquals("1/2", count.text.toString())
        preview.findViewById<ViewPager>(R.id.activity_image_preview_slider).currentItem = 1
        Host.settle(2, preview)
        assertEquals("2/2", count.text.toString())
        assertEquals(listOf("Boats on the main street"), Host.visibleText(preview.findViewById(R.id.activity_image_preview_slider)).filter { it.startsWith("Boats") })
    }
}
