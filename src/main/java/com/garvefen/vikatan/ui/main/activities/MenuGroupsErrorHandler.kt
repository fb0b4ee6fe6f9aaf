/*
 * Error callback that logs the menu groups failure with the throwable's string form.
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logeExt

object MenuGroupsErrorHandler: (Throwable) -> Unit {
  override fun invoke(error: Throwable) {
    logeExt("Mobile Menu Error :"+error)}
}
