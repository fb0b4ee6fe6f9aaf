/*
 * Checks that a link entry of the main menu opens a tab holding a SpecialPageFragment. The tab's
 * WebView must have last loaded the page at the elections path on the test server's host and port.
 */
package com.garvefen.vikatan.ui.main.activities

import android.webkit.WebView
import app.ui.fragments.SpecialPageFragment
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

/** A link entry of the menu is a tab that shows its special page. */
@RunWith(RobolectricTestRunner::class)
class SpecialPageTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun linkTabShowsItsPage() {
        val main = app.mainScreen()
        // Waiting for the label first lets the menu's tabs appear before tapText searches for it.
        Host.awaitText(main, "Elections")
        Host.tapText(main, "Elections")
        Host.settle(4, main)
        val page = Host.currentPage(main)
        // The page is taken from the pager's current fragment, so the tap must have moved the
        // pager to the link's tab.
        assertTrue(page.toString(), page is SpecialPageFragment)
        val web = page.requireView().findViewById<WebView>(R.id.special_page_fragment_webview)
        assertEquals("http://127.0.0.1:8089/pages/elections", shadowOf(web).lastLoadedUrl)
    }
}
