/*
 * Error callback that writes each throwable's string form to the error log.
 */
package app.ui.fragments

import com.garvefen.oxygen.utils.widgets.logeExt

/**
 * Error logger
 */
internal object ErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        logeExt(error.toString())
    }
}
