/*
 * Logs a failed check as a callback: HTTP errors also log their message and status code, and every
 * failure ends with its localized message.
 */
package com.garvefen.vikatan.ui.main.activities

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt

object MobileCheckErrorHandler : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        if (t is HttpException) {
            logeExt("error message: " + t.message)
            val httpException = t
            logeExt("error code: " + httpException.code())
            // A 404 only adds the exit-user lines to the log; nothing in this handler signs the
            // user out.
            if (httpException.code() == 404) {
                logdExt("===exitmobileusercheckerror")
                logeExt("error message: Exituser  not in Evolok ,then logout")
                logdExt("forcelogout4063")
            }
        }
        logdExt(t.localizedMessage)
    }
}
