package com.garvefen.vikatan.ui.main.activities

import android.Manifest
import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.vikatan.r2redium.epub.EpubActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppRule
import start.Host

/** E-books, a category, a book's preview; a book the reader holds downloads and opens, one they do not is offered for sale. */
@RunWith(RobolectricTestRunner::class)
class EbookTest {
    @get:Rule
    val app = AppRule()

    /** Opens the preview of the book in row [row] of [books], on [main]. */
    private fun preview(main: MainActivity, books: RecyclerView, row: Int): Activity {
        books.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        Host.settle(2, main)
        return Host.follow(main)
    }

    @Test
    fun readerDownloadsAndReadsABookTheyHoldAndIsOfferedOneTheyDoNot() {
        val main = app.mainScreen() as MainActivity
        app.signIn(main)
        val books = app.openEbookCategory(main)
        assertEquals(2, books.adapter!!.itemCount)

        val held = preview(main, books, 0)
        val shown = Host.awaitText(held, "The River Reads")
        assertTrue(shown.toString(), shown.containsAll(listOf("By Meena Iyer", "Download")))
        // The reader lets the app keep files.
        shadowOf(held.application).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        Host.tapText(held, "Download")
        // The device's download manager fetches the book and its cover, then says that each is done.
        val fetched = Host.finishDownloads(held)
        assertEquals("http://127.0.0.1:8089/201.ebook?v=1&version=1.5", fetched.first())
        val reader = Host.follow(held)
        assertEquals(EpubActivity::class.java, reader.javaClass)
        assertTrue(Host.visibleText(reader.window.decorView).toString(), "Chapter One: The Ferry" in Host.visibleText(reader.window.decorView))

        val forSale = preview(main, books, 1)
        val offered = Host.awaitText(forSale, "Monsoon Letters")
        assertTrue(offered.toString(), "Download" !in offered && offered.any { it.contains("99") })
    }
}
