/*
 * Opens the feedback form from the main screen's drawer and fills in name, email and mobile
 * number. The form is first sent without a comment: the comment field must show its error, and no
 * feedback POST may reach the local test server. A comment is then added and the form sent again.
 * This time the success dialog must appear, and the server's feedback endpoint must return the
 * comment text.
 */
package app.ui.fragments

import android.widget.EditText
import com.garvefen.R
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.google.android.material.textfield.TextInputLayout
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import start.AppRule
import start.Host

/** Feedback from the drawer; one without a comment is refused on the screen. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun feedbackIsSentAndAnEmptyOneRefused() {
        val main = app.mainScreen() as MainActivity
        // Waiting for a home headline makes sure the main screen has loaded its feed before the
        // drawer is used.
        Host.awaitText(main, "Rain floods the coastal towns")
        app.fromDrawer(main, R.string.settings_feeback)
        for ((field, text) in listOf(R.id.fragment_feedback_tet_name to "Asha", R.id.fragment_feedback_tet_email_id to "reader@example.com", R.id.fragment_feedback_tet_mobile_number to "9800000001")) {
            main.findViewById<EditText>(field).setText(text)
        }
        Host.tap(main, "fragment_feedback_btn_submit")
        assertEquals(main.getString(R.string.error_comments), main.findViewById<TextInputLayout>(R.id.fragment_feedback_til_comment).error)
        // The request log is the failure message, so a broken run shows what was actually sent.
        assertFalse(app.api.requests().toString(), app.api.requests().any { it.startsWith("POST /api/vikatan/v1/feedback") })

        main.findViewById<EditText>(R.id.fragment_feedback_tet_comment).setText("Please add a night mode")
        Host.tap(main, "fragment_feedback_btn_submit")
        assertEquals(main.getString(R.string.feedback_sent_successfully), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // A GET on the same endpoint of the local test server must return what the app posted.
        assertTrue(URL("http://127.0.0.1:8089/api/vikatan/v1/feedback").readText().contains("Please add a night mode"))
    }
}
