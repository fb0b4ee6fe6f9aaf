/*
 * Sends a DownloadLimitModel's message to logeExt; a null message throws NullPointerException.
 */
package app.ui.fragments

import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.ui.main.models.DownloadLimitModel

object DownloadLimitLogger : (DownloadLimitModel) -> Unit{
    override fun invoke(limit: DownloadLimitModel) {
        logeExt(limit.message!!)
    }
}
