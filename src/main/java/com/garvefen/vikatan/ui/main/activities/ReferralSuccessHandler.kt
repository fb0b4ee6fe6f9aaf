/*
 * Logs a successful referral-code response, plus the "status" field's value when the JSON contains
 * one.
 */
package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logeExt
import com.google.gson.JsonObject

object ReferralSuccessHandler : (JsonObject) -> Unit {
    override fun invoke(json: JsonObject) {
        handleReferralSuccess(json)
    }

    private fun handleReferralSuccess(json: JsonObject) {
        logeExt("Referral code API Success")
        // A missing field returns null and is skipped.
        json.get("status")?.let {
            logeExt("Status : ${it.asString}")
        }
    }
}
