/*
 * Success callback that logs a fixed message and does not read the JsonObject response.
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logeExt
import com.google.gson.JsonObject

object InstallReferrerSuccessListener:(JsonObject)->Unit{
  override fun invoke(response: JsonObject) {

    logeExt("Install Referrer API Success")
  }
}
