/*
 * Response callback with an empty body, so any JsonObject is discarded.
 */
package com.garvefen.vikatan.ui.main.activities

import com.google.gson.JsonObject

object NoOpResponseHandler: (JsonObject) -> Unit {
  override fun invoke(response: JsonObject) {

  }
}
