/*
 * Sends an error's localized message to logeExt, after an "Error message :" prefix.
 */
package app.ui.fragments

import com.garvefen.oxygen.utils.widgets.logeExt

object ErrorMessageLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        logeExt("Error message :" + error.localizedMessage)
    }
}
