/*
 * Logs a throwable's localized message through logeExt, after an "Error message :" prefix.
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logeExt

internal object ErrorMessageLogger : (Throwable) -> Unit {
    override operator fun invoke(e: Throwable) {
        logeExt("Error message :${e.localizedMessage}")
    }
}
