/*
 * Logs a referral success message, then the response's status field as a string, but only when
 * that field is present.
 */
package app.home

import com.google.gson.JsonObject
import com.garvefen.oxygen.utils.widgets.logeExt

private object ReferralSuccessLogger : (JsonObject) -> Unit {
    override fun invoke(response: JsonObject) { onReferralSuccess(response) }
    fun onReferralSuccess(t: JsonObject) {
        logeExt("Referral code API Success")
        if (t.get("status") != null) {
            logeExt("Status : " + t.get("status").asString)
        }
    }
}
