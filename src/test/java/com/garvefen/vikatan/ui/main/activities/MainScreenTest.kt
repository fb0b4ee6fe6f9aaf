package com.garvefen.vikatan.ui.main.activities

import android.view.View
import com.garvefen.R
import androidx.recyclerview.widget.RecyclerView
import app.ui.fragments.HomePageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import start.AppRule
import start.Host

/** The main screen's drawer menu, its bottom tabs and the back press that exits. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun drawerListsTheMenuAndBackWarnsBeforeLeavingTheApp() {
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

        // Back from a screen opened over the home page returns to the home page: Settings, My library twice and the VIP page twice.
        app.fromDrawer(main, R.string.settings_menu_placeholder)
        Host.awaitText(main, main.getString(R.string.settings_font_resize))
        main.onBackPressed()
        Host.settle(1)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.home_container) is HomePageFragment)
        for (tab in listOf(R.id.action_my_library, R.id.action_my_library, R.id.custom_fab, R.id.custom_fab)) {
            main.findViewById<View>(tab).performClick()
            Host.settle(4, main)
            main.onBackPressed()
            Host.settle(1)
            assertEquals(HomePageFragment::class.java, main.supportFragmentManager.findFragmentById(R.id.home_container)!!.javaClass)
        }
        assertTrue("Rain floods the coastal towns" in Host.awaitText(main, "Rain floods the coastal towns"))

        // The first back on the home page only warns; a second one within two seconds leaves the app.
        main.onBackPressed()
        assertTrue(ShadowToast.showedToast(main.getString(R.string.info_exit_from_application)))
        assertEquals(1, main.supportFragmentManager.backStackEntryCount)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
