/*
 * Logs a failed trial activation, including the throwable's string form.
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logdExt

object TrialActivationErrorHandler : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        logdExt("====mActivationResponseerror")
        logdExt("trial activation message throwable is ==== $t")
    }
}
