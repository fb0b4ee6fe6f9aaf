package com.garvefen.vikatan.ui.main.activities

import com.garvefen.R
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import start.AppRule
import start.Host

/** Job 3: the main screen's drawer menu, its bottom tabs and the back press that exits. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun drawerListsTheMenuAndBackWarnsBeforeLeavingHome() {
        val main = app.mainScreen() as MainActivity
        val screen = Host.visibleText(main.window.decorView)
        assertTrue(screen.containsAll(listOf("Home", "Magazine", "VIP", "E-books", "My library")))

        main.setupDrawer()
        Host.settle(4)
        // A guest's menu: header, search, theme, login, home, subscribe, notifications, settings,
        // bookmarks, games, feedback, footer.
        val drawer = main.findViewById<RecyclerView>(R.id.nav_menu_recyclerview)
        assertEquals(15, drawer.adapter!!.itemCount)
        val shown = (0 until drawer.childCount).flatMap { Host.visibleText(drawer.getChildAt(it)) }
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.search_menu_placeholder)))

        // The first back on the home page only warns; a second one within two seconds goes back.
        main.onBackPressed()
        assertTrue(ShadowToast.showedToast(main.getString(R.string.info_exit_from_application)))
        assertEquals(1, main.supportFragmentManager.backStackEntryCount)
        main.onBackPressed()
        Host.settle(1)
        assertEquals(0, main.supportFragmentManager.backStackEntryCount)
    }
}
