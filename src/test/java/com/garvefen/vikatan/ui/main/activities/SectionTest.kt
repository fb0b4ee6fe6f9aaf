package com.garvefen.vikatan.ui.main.activities

import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRule
import start.Host

/** Job 5: a section tab of the menu shows its own section's collection. */
@RunWith(RobolectricTestRunner::class)
class SectionTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun sectionTabShowsItsCollection() {
        val main = app.mainScreen()
        Host.awaitText(main, "Rain floods the coastal towns")
        Host.tapText(main, "Cinema")
        val page = Host.currentPage(main)
        val shown = Host.awaitText(main, "A quiet film wins the festival", within = page.requireView())
        assertTrue(shown.toString(), "Rain floods the coastal towns" !in shown)
        assertTrue(app.api.requests().any { it.startsWith("GET /v1/mobile/collection?slug=app-discover-cinema-section") })
    }
}
