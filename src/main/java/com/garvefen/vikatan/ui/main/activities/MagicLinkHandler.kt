/*
 * Handles a JSON access-check result for the magic link flow. For ALLOW_ACCESS, and for any result
 * other than REQUIRE_LOGIN, it derives the user type from segments. It then either logs in through
 * the activity while loading is shown, or forwards the user detail and, if a redirect_url
 * preference is stored, consumes it and opens it as a deep link. REQUIRE_LOGIN does nothing. Any
 * exception from reading the JSON or from the steps it triggers hides the progress layout and is
 * logged.
 */
package com.garvefen.vikatan.ui.main.activities

import analytics.AnalyticsTracker
import analytics.AppUtils
import android.view.View
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.google.gson.JsonObject
import java.net.URI

class MagicLinkHandler(private val userDetail: UserDetail?, private val activity: MainActivity):(JsonObject)->Unit{
  override fun invoke(it: JsonObject) {

    try {
      // A missing result field makes get return null, and the asString call then throws into the
      // outer catch.
      if (it.get("result").asString.equals("ALLOW_ACCESS")) {
        val segments = it.getAsJsonArray("segments")
        // A null segments array also passes this test, since a null size is not equal to 0; only
        // an empty array skips it.
        if (!(segments?.size() == 0)) {
          userDetail?.userType = AnalyticsTracker.getInstance().getSubscriptionCode(segments)
          logdExt("===userType:" + AnalyticsTracker.getInstance().getSubscriptionCode(segments))
        }
        // While loading is shown, the redirect preference is neither read nor cleared here.
        if (activity.isLoadingShown()) {
          activity.loginWithUserDetail(userDetail)
        } else {
          val previousUrl = AppUtils.getStringPref(activity, "redirect_url")
          if (!previousUrl.isNullOrEmpty()) {
            MainActivity.forwardUserDetail(activity,userDetail)


            // The preference is read again and cleared before parsing, so a stored redirect is
            // used at most once, even if parsing fails.
            activity.let {
              val url = AppUtils.getStringPref(it, "redirect_url")
              AppUtils.putStringPref(it, "redirect_url", "")
              logeExt("====magic link url" + url)
              if (url != null) {
                try {
                  val uri = URI(url)
                  MainActivity.setDeepLinkHost(it, "${uri.authority}")
                  val path = uri.path
                  MainActivity.setDeepLinkPath(it, path)
                  logdExt("magic link base " + MainActivity.getDeepLinkHost(it))
                  logdExt("magic link path " + MainActivity.getDeepLinkPath(it))
                  it.handleDeepLink(
                      MainActivity.getDeepLinkPath(it),
                      MainActivity.getDeepLinkHost(it)
                  )
                } catch (e: Exception) {
                  // A malformed URL is logged and the deep link is skipped, but the user detail
                  // has already been forwarded.
                  logeExt("====magic link Exception" + e)
                  e.printStackTrace()
                }
              }
            }

          } else {
            AppUtils.putStringPref(activity, "redirect_url", "")
            MainActivity.forwardUserDetail(activity,userDetail)
          }
        }
      } else if (it.get("result").asString.equals("REQUIRE_LOGIN")) {

      } else {
        // Every result other than ALLOW_ACCESS and REQUIRE_LOGIN runs the same steps as
        // ALLOW_ACCESS, with the empty-redirect case tested first.
        val segments = it.getAsJsonArray("segments")
        if (!(segments?.size() == 0)) {
          userDetail?.userType = AnalyticsTracker.getInstance().getSubscriptionCode(segments)
          logdExt("===userType:" + AnalyticsTracker.getInstance().getSubscriptionCode(segments))
        }
        if (activity.isLoadingShown()) {
          activity.loginWithUserDetail(userDetail)
        } else {
          val previousUrl = AppUtils.getStringPref(activity, "redirect_url")
          if (previousUrl.isNullOrEmpty()) {
            AppUtils.putStringPref(activity, "redirect_url", "")
            MainActivity.forwardUserDetail(activity,userDetail)
          } else {

            // Forwarding happens before the redirect is consumed, matching the ALLOW_ACCESS
            // branch.
            MainActivity.forwardUserDetail(activity,userDetail)
            activity.let {
              val url = AppUtils.getStringPref(it, "redirect_url")
              AppUtils.putStringPref(it, "redirect_url", "")
              if (url != null) {
                try {
                  val uri = URI(url)

                  MainActivity.setDeepLinkHost(it, "${uri.authority}")
                  val path = uri.path
                  MainActivity.setDeepLinkPath(it, path)
                  logdExt("magic link base " + MainActivity.getDeepLinkHost(it))
                  logdExt("magic link path " + MainActivity.getDeepLinkPath(it))
                  activity.handleDeepLink(
                      MainActivity.getDeepLinkPath(it),
                      MainActivity.getDeepLinkHost(it)
                  )
                } catch (e: Exception) {
                  e.printStackTrace()
                }
              }
            }
          }
        }
      }

    } catch (e: Exception) {

      // The progress layout is hidden here so it does not stay visible after a failed parse or
      // login step.
      MainActivity.getProgressLayout(activity)?.visibility = View.GONE
      logdExt("error from  evolok Event Api info === $e")
    }
  }
}
