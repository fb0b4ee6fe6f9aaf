/*
 * A shared function object for DownloadLimitModel values: invoke passes the model to logLimit,
 * which logs its message through logeExt. A null message makes the !! throw a
 * NullPointerException.
 */
package com.garvefen.vikatan.ui.main.activities.newmagazine

import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.ui.main.models.DownloadLimitModel

object NewMagazineDownloadLimitLogger : (DownloadLimitModel) -> Unit {
    fun logLimit(model: DownloadLimitModel) {
        model.message!!.logeExt()
    }

    override fun invoke(model: DownloadLimitModel) {
        logLimit(model)
    }
}
