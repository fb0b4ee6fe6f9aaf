/*
 * Error callback that logs the throwable's cause and its string form at error level, then a debug
 * marker.
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt

object EvsErrorHandler:(Throwable)->Unit{
  override fun invoke(error: Throwable) {
    logeExt("error cause: "+ error.cause)
    logeExt("error errorBody: "+ error)
    logdExt("===evsserror")
  }
}
