/*
 * An error callback for the Evolok event call that logs the throwable's string form.
 */
package com.garvefen.vikatan.subscribe

import com.garvefen.oxygen.utils.widgets.logdExt

internal object SubscriptionHomeEvolokErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        logdExt("error from  evolok Event Api info === $error")

    }
}
