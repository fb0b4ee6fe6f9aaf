/*
 * A shared error handler that logs the throwable's localized message after an " OnError :" prefix
 * through logeExt.
 */
package com.garvefen.vikatan.ui.main.activities.newmagazine

import com.garvefen.oxygen.utils.widgets.logeExt

object NewMagazineErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        (" OnError :" + e.localizedMessage).logeExt()
    }
}
