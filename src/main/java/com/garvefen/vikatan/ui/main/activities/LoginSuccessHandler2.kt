/*
 * Success callback for a login request that returns a JsonObject. A null response does nothing.
 * Otherwise it sends the route-tagged success event, then stores the profile when
 * userProfile.state is ACTIVE, or hides progress and shows a suspension logout alert.
 */
package com.garvefen.vikatan.ui.main.activities

import analytics.AppUtils
import android.view.View
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.google.gson.JsonObject

class LoginSuccessHandler2(
  private val isDeepLink: Boolean,
  private val activity: MainActivity,
  private val isTruecaller: Boolean,
  private val isOneTap: Boolean,
  private val identifier: String?
) : (JsonObject?) -> Unit {
  override fun invoke(response: JsonObject?) {
    logdExt("success")
    if (response != null) {
      if (isDeepLink) {
        AppUtils().trackLoginEvent(activity, "login-status", "success", "deeplink")
      } else if (isTruecaller) {
        AppUtils().trackLoginEvent(activity, "login-status", "success", "truecaller")
      } else if (isOneTap) {
        AppUtils().trackLoginEvent(activity, "login-status", "success", "onetap")
      }
      // This throws if userProfile or state is absent or is not of the expected JSON type, so the
      // response must carry userProfile.state as a string.
      if (response.get("userProfile").asJsonObject.get("state").asString.equals("ACTIVE")) {
        // identifier must be non-null on this path, or the !! throws.
        activity.storeUserProfile(response, identifier!!)
      } else {
        MainActivity.getProgressLayout(activity)?.visibility = View.GONE
        logdExt("===userinactivite")
        MainActivity.forwardLogoutDialog(activity,"Alert!",
            activity.getString(R.string.alert_user_supend)
        )
      }
    }
  }
}
