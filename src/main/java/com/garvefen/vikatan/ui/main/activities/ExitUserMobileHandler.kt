package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt

/**
 * Rechecks the user by mobile number when both mobile number and password are present;
 * otherwise logs the user out and opens the login screen.
 *
 * @param mobile   User's mobile number.
 * @param password User's password.
 * @param activity Reference to MainActivity for navigation and logout handling.
 */
class ExitUserMobileHandler(
    private val mobile: String?,
    private val password: String?,
    private val activity: MainActivity
) : (String) -> Unit {

    override fun invoke(value: String) {
        handleMobileExit(value)
    }

    private fun handleMobileExit(value: String) {
        if (!mobile.isNullOrEmpty() && !password.isNullOrEmpty()) {
            logdExt("===exituserpasswordtherecheckUsermobile")
            val url = activity.encodeRequestPayload(mobile, password, "mobile_number")
            url?.let { activity.loginWithData(it) }
        } else {
            logdExt("===exitusernotmobilepassowrd")
            logeExt("error message: Exituser  not have password ,then logout")
            logdExt("forcelogout4049")
            activity.signOut()
            LoginActivity.Launcher.startForResult(activity, 1001)
        }
    }
}
