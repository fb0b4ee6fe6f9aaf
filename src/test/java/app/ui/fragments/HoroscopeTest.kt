/*
 * Opens the horoscope tab from the home screen and finds its ExpandableListView. The list must
 * have 13 groups, and expanding groups 1 and 2 must show the Aries and Taurus texts.
 */
package app.ui.fragments

import android.widget.ExpandableListView
import com.garvefen.R
import com.garvefen.vikatan.ui.main.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRule
import start.Host

/** The horoscope tab shows each sign's text from the server. */
@RunWith(RobolectricTestRunner::class)
class HoroscopeTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun eachSignOpensToItsText() {
        val main = app.mainScreen() as MainActivity
        Host.awaitText(main, "Rain floods the coastal towns")
        Host.tapText(main, "Horoscope")
        Host.awaitText(main, "The stars for every sign this week.")
        val signs = Host.find(main.window.decorView, ExpandableListView::class.java)!!
        // Group 0 is not opened here: as the loop below shows, the signs start at index 1, with
        // Aries there.
        assertEquals(13, signs.expandableListAdapter.groupCount)
        for ((group, text) in listOf(1 to "Aries: A calm day for money matters.", 2 to "Taurus: Old friends bring good news.")) {
            signs.expandGroup(group)
            // Selecting the group moves it into view, so visibleText can find the text of its
            // expanded child.
            signs.setSelectedGroup(group)
            // One settle round lets the list lay out the child it just expanded before its text is
            // read.
            Host.settle(1, main)
            assertTrue(Host.visibleText(signs).contains(text))
        }
    }
}
