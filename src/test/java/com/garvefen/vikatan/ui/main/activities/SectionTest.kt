package com.garvefen.vikatan.ui.main.activities

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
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
        val pager = Host.find(main.window.decorView, ViewPager::class.java)!!
        val page = (pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, pager.currentItem) as Fragment
        val shown = Host.awaitText(main, "A quiet film wins the festival", within = page.requireView())
        assertTrue(shown.toString(), "Rain floods the coastal towns" !in shown)
        assertTrue(app.api.requests().any { it.startsWith("GET /v1/mobile/collection?slug=app-discover-cinema-section") })
    }
}
