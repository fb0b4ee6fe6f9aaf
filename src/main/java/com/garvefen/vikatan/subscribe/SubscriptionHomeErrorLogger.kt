/*
 * An error callback that logs only a fixed marker and never records the throwable.
 */
package com.garvefen.vikatan.subscribe

import com.garvefen.oxygen.utils.widgets.logdExt

internal object SubscriptionHomeErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        logdExt("error")

    }
}
