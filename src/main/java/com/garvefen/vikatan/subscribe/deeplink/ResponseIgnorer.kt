/*
 * Response callback that hands each Gson JsonObject to a private handler, which returns without
 * using it.
 */
package com.garvefen.vikatan.subscribe.deeplink

import com.google.gson.JsonObject

internal object ResponseIgnorer : (JsonObject) -> Unit {
  override fun invoke(response: JsonObject) {
    handleResponse(response)
  }

  private fun handleResponse(response: JsonObject) {
  }
}
