/*
 * An error callback that ignores each throwable, neither logging nor rethrowing it.
 */
package com.garvefen.vikatan.subscribe

internal object SubscriptionHomeSilentErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) { /* ignore */ }
}
