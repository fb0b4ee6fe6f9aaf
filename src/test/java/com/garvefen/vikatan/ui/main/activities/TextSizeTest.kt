package com.garvefen.vikatan.ui.main.activities

import android.app.Activity
import android.widget.RadioButton
import app.adapters.StoryAdapter2
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import com.garvefen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import start.AppRule
import start.Host

/** Text size: chosen in the settings' dialog, it is kept and sizes a story's text. */
@RunWith(RobolectricTestRunner::class)
class TextSizeTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun textSizeChosenInSettingsIsKeptAndSizesTheStoryText() {
        val main = app.mainScreen() as MainActivity
        // The reader had kept the small size.
        AppUtils().setFontSize(main, "Small")
        val small = storyTextSize(main)
        app.fromDrawer(main, R.string.settings_menu_placeholder)
        Host.awaitText(main, main.getString(R.string.settings_font_resize))
        Host.tapText(main, main.getString(R.string.settings_font_resize))

        val dialog = main.supportFragmentManager.findFragmentByTag("event_inflate_resize_text_dialog_fragment")!!
        dialog.requireView().findViewWithTag<RadioButton>("Large").isChecked = true
        dialog.requireView().findViewById<android.view.View>(R.id.resize_text_apply_button).performClick()
        Host.settle(2, main)
        assertEquals("Large", AppUtils().getFontSize(main))
        assertEquals("Text size set to Large", ShadowToast.getTextOfLatestToast())
        // The main screen starts again to take the new size, and a story's text is larger.
        assertEquals(MainActivity::class.java.name, shadowOf(main).peekNextStartedActivity().component!!.className)
        val large = storyTextSize(Host.follow(main))
        assertTrue("$large > $small", large > small)
    }

    /** The size of the text of the story that [main]'s feed opens. */
    private fun storyTextSize(main: Activity): Float {
        Host.awaitText(main, "Rain floods the coastal towns")
        Host.tapInList(main, Host.find(Host.currentPage(main).requireView(), RecyclerView::class.java)!!, "Harbour market opens at dawn")
        val story = Host.follow(main)
        // The reader scrolls down to the story's text.
        val elements = Host.find(story.window.decorView, RecyclerView::class.java) { it.adapter is StoryAdapter2 }!!
        return Host.showInList(story, elements, "Harbour market opens at dawn. Stalls fill the quay.").textSize
    }
}
