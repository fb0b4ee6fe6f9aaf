/*
 * Error callback that discards every Throwable it is given, taking no action.
 */
package com.garvefen.vikatan.subscribe.deeplink

internal object ErrorSwallower : (Throwable) -> Unit {
  override fun invoke(error: Throwable) {}
}
