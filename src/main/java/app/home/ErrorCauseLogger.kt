/*
 * Logs a throwable's cause and the throwable itself at error level, then a fixed marker at debug
 * level.
 */
package app.home

import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt

private object ErrorCauseLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        logeExt("error cause: " + error.cause)
        logeExt("error errorBody: " + error)
        logdExt("===evsserror")

    }
}
