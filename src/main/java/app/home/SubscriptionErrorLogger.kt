package app.home

import com.garvefen.oxygen.utils.widgets.logdExt

/**
 * Logs subscription timer API failures; the error is not propagated further.
 */
private object SubscriptionErrorLogger : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        logdExt("Subscription timer API error ==== " + p1)
    }
}
