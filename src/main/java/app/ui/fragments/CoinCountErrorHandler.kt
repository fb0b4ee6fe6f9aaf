/*
 * Handles a Throwable by sending the fixed text "error: coincountapi" and then the error's
 * localized message to logdExt, whatever the error type.
 */
package app.ui.fragments

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.garvefen.oxygen.utils.widgets.logdExt

object CoinCountErrorHandler : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        logdExt("error: coincountapi")
        if (e is HttpException) {
        }
        logdExt(e.localizedMessage)


    }
}
