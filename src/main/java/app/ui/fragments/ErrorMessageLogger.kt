package app.ui.fragments

import com.garvefen.oxygen.utils.widgets.logeExt

/**
 * Logs with a fixed prefix; concatenation prints a null message as "null".
 */
object ErrorMessageLogger : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        logeExt("Error message :" + p1.localizedMessage)
    }
}
