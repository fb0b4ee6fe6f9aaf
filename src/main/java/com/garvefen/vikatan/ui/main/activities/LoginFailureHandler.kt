/*
 * Failure callback for a login request: it sends a failure analytics event tagged with the login
 * route, hides the activity's progress layout and logs the error message.
 */
package com.garvefen.vikatan.ui.main.activities

import analytics.AppUtils
import android.view.View
import com.garvefen.oxygen.utils.widgets.logdExt

class LoginFailureHandler(private val isDeepLink: Boolean, private val activity: MainActivity, private val isTruecaller: Boolean, private val isOneTap: Boolean): (Throwable) -> Unit {
  override fun invoke(error: Throwable) {
    // Flags are checked in the order deep link, Truecaller, one-tap, and the first true one picks
    // the tag; if none is set, no event is sent but the progress layout is still hidden.
    if (isDeepLink) {
      AppUtils().trackLoginEvent(activity, "login-status", "failure", "deeplink")
    } else if (isTruecaller) {
      AppUtils().trackLoginEvent(activity, "login-status", "failure", "truecaller")
    } else if (isOneTap) {
      AppUtils().trackLoginEvent(activity, "login-status", "failure", "onetap")
    }
    MainActivity.getProgressLayout(activity)?.visibility = View.GONE
    logdExt(error.localizedMessage)
  }
}
