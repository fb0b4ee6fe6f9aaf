/*
 * Sends a Throwable's localized message to logeExt, with no prefix.
 */
package app.ui.fragments

import com.garvefen.oxygen.utils.widgets.logeExt

object LocalizedErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        logeExt(error.localizedMessage)
    }
}
