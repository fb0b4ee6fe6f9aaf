/*
 * An error callback for the coin-count request: it logs a fixed tag, then the throwable's
 * localized message, and treats HTTP errors like any other error.
 */
package com.garvefen.vikatan.subscribe

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.garvefen.oxygen.utils.widgets.logdExt

internal object SubscriptionHomeCoinCountErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        logdExt("error: coincountapi")
        if (throwable is HttpException) {
            // HTTP errors get no extra handling
        }
        logdExt(throwable.localizedMessage)
    }
}
