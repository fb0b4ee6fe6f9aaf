/*
 * Error callback that logs a fixed settings failure message and does not read the throwable.
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logeExt

object SettingsErrorHandler:(Throwable)->Unit{
  override fun invoke(error: Throwable) {
    logeExt("callSettingsAPI error")}
}
