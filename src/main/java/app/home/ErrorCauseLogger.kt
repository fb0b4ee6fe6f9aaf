package app.home

import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt

/**
 * Logs the cause and the throwable itself, then a debug marker.
 */
private object ErrorCauseLogger : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        logeExt("error cause: " + p1.cause)
        logeExt("error errorBody: " + p1)
        logdExt("===evsserror")

    }
}
