/*
 * Error callback that logs a fixed marker and the throwable's localized message at debug level.
 */
package com.garvefen.vikatan.ui.main.activities

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.garvefen.oxygen.utils.widgets.logdExt

object CoinCountErrorHandler: (Throwable) -> Unit {
  override fun invoke(error: Throwable) {
    logdExt("error: coincountapi")
    val isHttpError = error is HttpException
    logdExt(error.localizedMessage)
  }
}
