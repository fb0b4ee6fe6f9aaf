/*
 * Logs a Throwable's localized message through logeExt, prefixed with "Error message :".
 */
package app.ui.fragments

import com.garvefen.oxygen.utils.widgets.logeExt

object PrefixedErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        logeExt("Error message :" + error.localizedMessage)
    }
}
