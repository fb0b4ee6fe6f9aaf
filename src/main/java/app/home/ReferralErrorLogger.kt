/*
 * Logs a fixed referral failure message; the throwable's details are not logged.
 */
package app.home

import com.garvefen.oxygen.utils.widgets.logeExt

private object ReferralErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        logeExt("Referral code API Error")
    }
}
