package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logeExt
import qf.n_2

/**
 * Logs success only. The response itself is not read.
 */
object InstallReferrerSuccessListener:(n_2)->Unit{
  override fun invoke(p1: n_2) {

    logeExt("Install Referrer API Success")
  }
}
