/*
 * Passes a download-limit model's message to logeExt; a null message throws NullPointerException
 * at the !! check.
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.ui.main.models.DownloadLimitModel

internal object DownloadLimitLogger : (DownloadLimitModel) -> Unit {
    override operator fun invoke(model: DownloadLimitModel) {
        logeExt(model.message!!)
    }
}
