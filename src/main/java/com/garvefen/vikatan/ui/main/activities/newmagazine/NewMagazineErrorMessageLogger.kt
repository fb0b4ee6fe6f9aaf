/*
 * Logs each received throwable's localized message, prefixed with "Error message :", through the
 * logeExt extension.
 */
package com.garvefen.vikatan.ui.main.activities.newmagazine

import com.garvefen.oxygen.utils.widgets.logeExt

object NewMagazineErrorMessageLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        ("Error message :" + e.localizedMessage).logeExt()
    }
}
