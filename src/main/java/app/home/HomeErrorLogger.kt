/*
 * Logs every throwable it receives at debug level, behind a fixed label.
 */
package app.home

import com.garvefen.oxygen.utils.widgets.logdExt

private object HomeErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        logdExt("Home warppper Error == " + error)
    }
}
