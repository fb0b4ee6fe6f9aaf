/*
 * Error callback that tests a Throwable against Retrofit's RxJava2 HttpException type and returns
 * without acting on it.
 */
package com.garvefen.vikatan.subscribe.deeplink

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

internal object HttpErrorIgnorer : (Throwable) -> Unit {
  override fun invoke(error: Throwable) {
    if (error is HttpException) {
    }
  }
}
