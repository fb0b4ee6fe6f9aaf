/*
 * Logs a throwable's localized message through logeExt, after an "OnError :" prefix.
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logeExt

internal object OnErrorLogger : (Throwable) -> Unit {
    override operator fun invoke(e: Throwable) {
        logeExt(" OnError :${e.localizedMessage}")
    }
}
