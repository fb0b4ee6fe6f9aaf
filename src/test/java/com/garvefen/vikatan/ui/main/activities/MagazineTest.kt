package com.garvefen.vikatan.ui.main.activities

import android.view.View
import android.widget.Spinner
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

/** Job 13: the magazines tab lists the magazines; a magazine's issues are filtered by year and month. */
@RunWith(RobolectricTestRunner::class)
class MagazineTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun magazinesListAndIssuesFollowTheChosenMonth() {
        val main = app.mainScreen()
        main.findViewById<View>(R.id.action_magazine).performClick()
        val list = Host.awaitText(main, "Weekly Digest", R.id.fragment_magazine_list_recycler_view)
        assertTrue(list.toString(), list.containsAll(listOf("Weekly Digest", "Cinema Monthly")))

        Host.tapText(main, main.getString(R.string.more))
        val tabs = Host.follow(main)
        assertEquals(MagazineGridTabActivity::class.java, tabs.javaClass)
        val grid = Host.find(tabs.window.decorView, RecyclerView::class.java) { it.id == R.id.fragment_magazine_grid_recycler_view }!!
        val year = Host.find(tabs.window.decorView, Spinner::class.java)!!
        year.setSelection((0 until year.count).first { year.getItemAtPosition(it) == "2026" })
        Host.settle(4, tabs)
        Host.tapText(tabs, "NOV")
        val november = Host.awaitText(tabs, "08 Nov 2026", within = grid)
        assertEquals(listOf("08 Nov 2026"), november)
        assertTrue(app.api.requests().last().startsWith("GET /v1/mobile/magazines-by-id?id=47035&collection-date-after="))
    }
}
