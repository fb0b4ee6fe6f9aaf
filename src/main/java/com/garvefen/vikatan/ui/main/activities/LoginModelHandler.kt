/*
 * Handles a LoginModel response only when its status is "1". It fills missing ids on the held
 * UserDetail, fires the response's analytics event if it has one, and then forwards the user
 * detail to the activity for a refresh.
 */
package com.garvefen.vikatan.ui.main.activities

import android.os.Bundle
import analytics.AnalyticsTracker
import analytics.AppUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.models.LoginModel
import com.garvefen.vikatan.ui.main.models.UserDetail

class LoginModelHandler(private val userDetail: UserDetail, private val activity: MainActivity): (LoginModel) -> Unit {
  override fun invoke(loginModel: LoginModel) {


    if (loginModel.status == "1") {
      // Ids already set on userDetail are kept, and only null ones are taken from the response;
      // udetail may itself be null, which leaves them null.
      if (userDetail.userId == null)
        userDetail.userId = loginModel.udetail?.userId
      if (userDetail.vuid == null)
        userDetail.vuid = loginModel.udetail?.vuid
      val webengageEvent = loginModel.webengageEvent
      if (webengageEvent != null) {
        if (webengageEvent.isNotEmpty()) {
          AnalyticsTracker.getInstance().trackSimpleEvent(webengageEvent)
          val bundle = Bundle()
          AnalyticsTracker().logFirebaseEvent(webengageEvent, bundle)
          // This is a substring match, so any event name containing FreeTrialActivated sets the
          // preference flag.
          if (webengageEvent.contains("FreeTrialActivated")) {
            AppUtils.putStringPref(activity, "FreeTrialActivated", "Y")
            logdExt("===FREE_TRIAL_ACTIVATED")
          }
        }
      }
      // The refresh runs for every status "1" response, including ones with no event or an empty
      // event.
      MainActivity.forwardUserDetailRefresh(activity,userDetail)
    }
  }
}
