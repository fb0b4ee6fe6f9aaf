package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logeExt
import qf.n_2

object ReferralSuccessHandler : (n_2) -> Unit {
    override fun invoke(json: n_2) {
        handleReferralSuccess(json)
    }

    private fun handleReferralSuccess(json: n_2) {
        logeExt("Referral code API Success")
        json.z("status")?.let {
            logeExt("Status : ${it.n()}")
        }
    }
}
