package com.garvefen.vikatan.ui.main.activities

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRule
import start.Host

/** A section tab of the menu shows its own section's collection, and its sub-menus load theirs. */
@RunWith(RobolectricTestRunner::class)
class SectionTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun sectionTabShowsItsCollectionAndASubMenuLoadsItsOwn() {
        val main = app.mainScreen()
        Host.awaitText(main, "Rain floods the coastal towns")
        Host.tapText(main, "Cinema")
        val page = Host.currentPage(main)
        val shown = Host.awaitText(main, "A quiet film wins the festival", within = page.requireView())
        assertTrue(shown.toString(), "Rain floods the coastal towns" !in shown)
        assertTrue(app.api.requests().any { it.startsWith("GET /v1/mobile/collection?slug=app-discover-cinema-section") })

        // The section's sub-menus show as a row of chips on top; a tapped one loads its sub-section in the page.
        var chips: View = page.requireView().findViewById(R.id.submenu_item_title_tv)
        while (chips !is RecyclerView) chips = chips.parent as View
        assertEquals(listOf("Festivals", "Music"), Host.scrolledText(chips))
        Host.tapInList(main, chips, "Festivals")
        val festivals = Host.awaitText(main, "Lanterns light up the festival night", within = page.requireView())
        assertTrue(festivals.toString(), "A quiet film wins the festival" !in festivals)
    }
}
