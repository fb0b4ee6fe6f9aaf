/*
 * Opens settings from the drawer, turns on do-not-disturb and confirms it in its dialog. It then
 * launches a new MainActivity and expects the switch to be on there too, so the setting must
 * outlive the activity that changed it.
 */
package app.ui.fragments

import android.content.Intent
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import com.garvefen.R
import com.garvefen.vikatan.ui.main.activities.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import start.AppRule
import start.Host

/** The do-not-disturb setting for notifications, confirmed in its dialog, is kept when the app starts again. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val app = AppRule()

    /**
     * Waits for the home feed before using the drawer, then returns the switch from the settings
     * screen it opens.
     */
    private fun dndSwitch(main: MainActivity): SwitchCompat {
        Host.awaitText(main, "Rain floods the coastal towns")
        app.fromDrawer(main, R.string.settings_menu_placeholder)
        return main.findViewById(R.id.donot_mode_switch)
    }

    @Test
    fun doNotDisturbIsKeptAfterARestart() {
        val main = app.mainScreen() as MainActivity
        val dnd = dndSwitch(main)
        assertFalse(dnd.isChecked)
        dnd.performClick()
        Host.settle(2, main)
        // The dialog has its own layout with a btn_positive view, so the standard AlertDialog
        // button lookup is not used here.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_positive).performClick()
        Host.settle(2, main)

        // A new MainActivity reads the setting afresh; the switch is checked on it rather than on
        // the first screen.
        val again = Host.launch(Intent(main, MainActivity::class.java)) as MainActivity
        assertTrue(dndSwitch(again).isChecked)
    }
}
