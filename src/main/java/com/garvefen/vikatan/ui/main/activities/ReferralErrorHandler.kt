/*
 * Logs a fixed referral-code error line, ignoring the throwable's details.
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logeExt

object ReferralErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        logeExt("Referral code API Error")
    }
}
