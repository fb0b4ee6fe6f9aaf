/*
 * Handles the JSON reply of an access check during login. Unless the result is REQUIRE_LOGIN, a
 * segments array that is not empty is turned into a subscription code and stored on the user
 * detail, and then the fragment's login flow is completed. Any exception, including one from a
 * missing field, stops the flow and hides the fragment's progress bar instead.
 */
package app.ui.fragments

import analytics.AnalyticsTracker
import android.view.View
import com.google.gson.JsonObject
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.models.UserDetail

internal class EvolokAccessCallback(
    private val detail: UserDetail?,
    private val fragment: LoginFragment,
) : (JsonObject) -> Unit {

    override fun invoke(jsonObj: JsonObject) {
        handleResponse(jsonObj)
    }

    private fun handleResponse(jsonObj: JsonObject) {
        try {
            if (jsonObj["result"].asString == "ALLOW_ACCESS") {
                val segments = jsonObj.getAsJsonArray("segments")
                // Only an explicitly empty segment list is skipped
                if (segments?.size() != 0) {
                    detail?.userType =
                        AnalyticsTracker.getInstance().getSubscriptionCode(segments)
                    logdExt("===userType:" + AnalyticsTracker.getInstance().getSubscriptionCode(segments))
                }
            } else if (jsonObj["result"].asString != "REQUIRE_LOGIN") {
                val segments = jsonObj.getAsJsonArray("segments")
                if (segments?.size() != 0) {
                    detail?.userType =
                        AnalyticsTracker.getInstance().getSubscriptionCode(segments)
                    logdExt("===userType:" + AnalyticsTracker.getInstance().getSubscriptionCode(segments))
                }
            }
            // Runs for every result value and is skipped only when an earlier step threw.
            fragment.completeLoginFlow(detail)
        } catch (nullPointerException: NullPointerException) {
            fragment.progressBar?.setVisibility(View.GONE)
            logdExt("error from  evolok Event Api info === $nullPointerException")
        } catch (exception: Exception) {
            logdExt("error from  evolok Event Api info === $exception")
            fragment.progressBar?.setVisibility(View.GONE)
        }
    }
}
