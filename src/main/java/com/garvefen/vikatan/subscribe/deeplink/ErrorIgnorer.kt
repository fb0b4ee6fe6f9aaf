/*
 * Callback that accepts any Throwable and does nothing with it.
 */
package com.garvefen.vikatan.subscribe.deeplink

internal object ErrorIgnorer : (Throwable) -> Unit {
  override fun invoke(error: Throwable) {
  }
}
