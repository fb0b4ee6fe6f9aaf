/*
 * Error callback that logs a fixed message and does not read the throwable.
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logeExt

object InstallReferrerErrorListener: (Throwable) -> Unit {
  override fun invoke(error: Throwable) {
    logeExt("Install Referrer API Error")
  }
}
