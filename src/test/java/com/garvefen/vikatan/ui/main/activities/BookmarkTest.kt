package com.garvefen.vikatan.ui.main.activities

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import apistandin.ApiStandIn
import com.garvefen.R
import java.nio.file.Paths
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

/** Job 9: a story bookmarked from the feed is listed by the bookmarks screen of the drawer. */
@RunWith(RobolectricTestRunner::class)
class BookmarkTest {
    private lateinit var api: ApiStandIn

    @Before
    fun start() {
        Host.boot()
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, Paths.get("stubs/api/data"))
    }

    @After
    fun stop() = api.stop()

    @Test
    fun bookmarkedStoryIsListedInBookmarks() {
        val main = Host.tap(Host.follow(Host.launch(Host.launcherIntent())), "tut_text_started") as MainActivity
        Host.awaitText(main, "Rain floods the coastal towns")
        main.findViewById<View>(R.id.right_image_child_row_bookmark_icon).performClick()
        Host.settle(4, main)

        main.setupDrawer()
        val drawer = main.findViewById<RecyclerView>(R.id.nav_menu_recyclerview)
        drawer.scrollToPosition(drawer.adapter!!.itemCount - 1)
        Host.settle(4, main)
        Host.tapText(main, main.getString(R.string.bookmark_menu_placeholder))
        val shown = Host.awaitText(main, "Rain floods the coastal towns", R.id.tag_list_recycler_view)
        assertTrue(shown.toString(), "Rain floods the coastal towns" in shown)
        assertTrue(shown.toString(), "Council passes the new budget" !in shown)
    }
}
