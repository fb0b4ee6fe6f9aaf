/*
 * Drives the toolbar search from start to end. The search menu item is clicked through
 * Robolectric's shadow, and a term is typed and submitted as the keyboard's search action. The
 * results list is then read, and the app database is queried for the stored term.
 */
package com.garvefen.vikatan.ui.main.activities

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.garvefen.R
import com.garvefen.vikatan.database.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppRule
import start.Host

/** Search from the toolbar finds the matching stories and keeps the term as a recent one. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun searchShowsMatchingStoriesAndStoresTheTerm() {
        val main = app.mainScreen()
        // clickMenuItem answers false when no menu item with that id handles the click, so a
        // missing search entry fails here.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_search))
        Host.settle(4, main)
        val box = main.findViewById<EditText>(R.id.search_list_fragment_tet_search)
        box.setText("rain")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val shown = Host.awaitText(main, "Rain floods the coastal towns", R.id.search_list_fragment_rv_recycler_view)
        assertTrue(shown.toString(), shown.contains("Rain floods the coastal towns"))
        assertFalse(shown.toString(), shown.contains("Council passes the new budget"))
        // Only the first row of the search table is compared with the typed term.
        AppDatabase.getOrCreateDatabase(main)!!.query("SELECT search_term FROM TABLE_SEARCH", null).use {
            assertTrue(it.moveToFirst())
            assertEquals("rain", it.getString(0))
        }
    }
}
