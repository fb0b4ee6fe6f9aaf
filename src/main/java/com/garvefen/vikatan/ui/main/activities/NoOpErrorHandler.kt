/*
 * Error callback with an empty body, so any throwable is discarded.
 */
package com.garvefen.vikatan.ui.main.activities

object NoOpErrorHandler:(Throwable)->Unit{
  override fun invoke(error: Throwable) {

  }
}
