/*
 * Error callback that writes a JWT key lookup failure to the debug log.
 */
package app.ui.fragments

import com.garvefen.oxygen.utils.widgets.logdExt

internal val JwtErrorLogger: (Throwable) -> Unit = { e ->
    logdExt("error while getting JWT key is == $e")
}
