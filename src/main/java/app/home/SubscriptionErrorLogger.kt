/*
 * Logs a subscription timer error at debug level together with the throwable's string form.
 */
package app.home

import com.garvefen.oxygen.utils.widgets.logdExt

private object SubscriptionErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        logdExt("Subscription timer API error ==== " + error)
    }
}
