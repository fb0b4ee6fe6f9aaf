package app.permission

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.garvefen.R
import androidx.core.content.ContextCompat

/**
 * Duration values go straight to Snackbar, where -2 is Material's LENGTH_INDEFINITE, so the bar
 * stays up until it is dismissed.
 */
object SnackbarHelper {

    /**
     * Immutable duration for a snackbar, to be used as an input for showSnackbar
     */
    enum class SnackbarDuration(val duration: Int) {
        // Indefinite snackbar length
        INDEFINITE_NO_DISMISS(Snackbar.LENGTH_INDEFINITE)
    }


    /**
     * Displays a snackbar horizontal displaying to the user a text with an action button.
     *
     * [root] The view to look for a parent display
     * [text] The message to be shown on the snackbar
     * [duration] The duration for which the message is displayed (default: indefinte)
     * [actionText] Text to be shown on the button click
     * [action] Action to call when user presses the action text
     */
    fun showSnackbar(root: View, text: String,
                     duration: SnackbarDuration = SnackbarDuration.INDEFINITE_NO_DISMISS,
                     actionText: String? = null,
                     action: (() -> Unit)? = null
    ) {

        // Make snackbar
        val snackbar = Snackbar.make(root, text, duration.duration)

        // Prevents permanent swipe
        snackbar.addCallback(object : Snackbar.Callback() {
            // Only event 0 re-shows the bar. Dismissal through the action or any other event ends
            // it.
            override fun onDismissed(snackbar: Snackbar, event: Int) {
                // Event 0: dismissed by swipe
                if (event == Snackbar.Callback.DISMISS_EVENT_SWIPE) {
                    // Retry another snakebar
                    if (duration == SnackbarDuration.INDEFINITE_NO_DISMISS) {
                        // A new snackbar with the same arguments replaces the swiped one, with no
                        // limit, so swiping never removes it.
                        showSnackbar(root, text, duration, actionText, action)
                    }
                }
            }

        })
        // The button is added only when both text and callback are given. Either one alone shows
        // no button.
        if (actionText != null && action != null) {
            snackbar.setAction(actionText, { action() })
        }

        // Customise appearance
        snackbar.view.setBackgroundColor(ContextCompat.getColor(root.context, R.color.snackbar_background_color))
        (snackbar.view.findViewById<TextView>(R.id.snackbar_text))
                .setTextColor(ContextCompat.getColor(root.context, R.color.snackbar_text_color))
        (snackbar.view.findViewById<Button>(R.id.snackbar_action))
                .setTextColor(ContextCompat.getColor(root.context, R.color.snackbar_text_color))

        // Show snackbar
        snackbar.show()
    }

}
