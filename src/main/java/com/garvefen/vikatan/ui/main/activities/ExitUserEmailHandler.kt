package com.garvefen.vikatan.ui.main.activities

import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt

/**
 * Rechecks the user by email when both email and password are present;
 * otherwise logs the user out and opens the login screen.
 *
 * @param email     User's email address.
 * @param password  User's password.
 * @param activity  Reference to MainActivity for navigation and logout.
 */
class ExitUserEmailHandler(
    private val email: String?,
    private val password: String?,
    private val activity: MainActivity
) : (String) -> Unit { // Implements Function1<String, Unit>

    override fun invoke(value: String) {
        handleEmailExit(value)
    }

    private fun handleEmailExit(value: String) {
        if (!email.isNullOrEmpty() && !password.isNullOrEmpty()) {
            logdExt("===exituserpasswordtherecheckUseremail")
            val url = activity.buildSubscriptionUrl(email, password, "email_id")
            url?.let { activity.searchFor(it) }
        } else {
            logdExt("===exitusernotemailpassowrd")
            logeExt("error message: Exituser  not have password ,then logout")
            logdExt("forcelogout4049")
            activity.logoutUser()
            LoginActivity.LAUNCHER.startForResult(activity, 1001)
        }
    }
}
