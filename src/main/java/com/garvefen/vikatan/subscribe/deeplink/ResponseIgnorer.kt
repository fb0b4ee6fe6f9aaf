package com.garvefen.vikatan.subscribe.deeplink

import qf.n_2

/**
 * Success callback that only forwards the response; nothing is returned or stored.
 */
internal object ResponseIgnorer : (n_2) -> Unit {
  override fun invoke(response: n_2) {
    handleResponse(response)
  }

  private fun handleResponse(response: n_2) {
  }
}
