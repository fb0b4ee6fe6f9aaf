/*
 * Logs a throwable's localized message through logeExt; a null message prints as "null".
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logeExt

internal object ThrowableLogger : (Throwable) -> Unit {
    override operator fun invoke(throwable: Throwable) {
        logeExt("Error message :${throwable.localizedMessage}")
    }
}
