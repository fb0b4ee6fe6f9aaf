package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt

/**
 * Logs the cause and the throwable. The error goes no further.
 */
object EvsErrorHandler:(Throwable)->Unit{
  override fun invoke(p1: Throwable) {
    logeExt("error cause: "+ p1.cause)
    logeExt("error errorBody: "+ p1)
    logdExt("===evsserror")
  }
}
