package app.ui.fragments

import com.garvefen.oxygen.utils.widgets.logeExt

/**
 * Localized error logger
 */
internal object LocalizedErrorLogger : (Throwable) -> Unit {
    /**
     * Logs only the localized message, without the exception class.
     */
    override fun invoke(error: Throwable) {
        logeExt(error.localizedMessage)
    }
}
