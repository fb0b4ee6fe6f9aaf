package com.garvefen.vikatan.ui.main.activities

import qf.n_2

/**
 * Accepts any response and does nothing with it.
 */
object NoOpResponseHandler: (n_2) -> Unit {
  override fun invoke(p1: n_2) {

  }
}
