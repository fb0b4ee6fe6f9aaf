package com.garvefen.vikatan.ui.main.activities

import android.widget.RadioButton
import analytics.AppUtils
import com.garvefen.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import start.AppRule
import start.Host

/** Text size: chosen in the settings' dialog, it is kept for the app's text. */
@RunWith(RobolectricTestRunner::class)
class TextSizeTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun textSizeChosenInSettingsIsKept() {
        val main = app.mainScreen() as MainActivity
        Host.awaitText(main, "Rain floods the coastal towns")
        app.fromDrawer(main, R.string.settings_menu_placeholder)
        Host.awaitText(main, main.getString(R.string.settings_font_resize))
        Host.tapText(main, main.getString(R.string.settings_font_resize))

        val dialog = main.supportFragmentManager.findFragmentByTag("event_inflate_resize_text_dialog_fragment")!!
        dialog.requireView().findViewWithTag<RadioButton>("Large").isChecked = true
        dialog.requireView().findViewById<android.view.View>(R.id.resize_text_apply_button).performClick()
        Host.settle(2, main)
        assertEquals("Large", AppUtils().getFontSize(main))
        assertEquals("Text size set to Large", ShadowToast.getTextOfLatestToast())
        // The main screen starts again to take the new size.
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
