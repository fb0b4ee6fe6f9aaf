/*
 * Sends only the fixed text "error" to logdExt; the Throwable itself is not logged.
 */
package app.ui.fragments

import com.garvefen.oxygen.utils.widgets.logdExt

object GenericErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        logdExt("error")
    }
}
