/*
 * Passes each Throwable's localized message straight to logeExt, with no prefix.
 */
package app.ui.fragments

import com.garvefen.oxygen.utils.widgets.logeExt

object LocalizedMessageLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        logeExt(error.localizedMessage)
    }
}
