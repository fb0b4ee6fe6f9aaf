/*
 * Processes a social login reply. Status "1" with action "other_login" records success, stores the
 * main and secure session ids in preferences and starts the session login with the returned guid.
 * Any other status hides the progress bar and shows the server message.
 */
package app.ui.fragments

import analytics.AppUtils
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.models.LoginModel

internal class LoginSuccessCallback(
    private val loginType: String,
    private val fragment: LoginFragment,
) : (LoginModel) -> Unit {

    override fun invoke(loginModel: LoginModel) {
        handleLoginResult(loginModel)
    }

    private fun handleLoginResult(loginModel: LoginModel) {
        // Status "1" with any action other than "other_login" does nothing here, so the progress
        // bar and button stay as they were.
        if (loginModel.status == "1") {
            if (loginModel.action == "other_login") {
                if (loginType == "google") {
                    fragment.trackEvent("login-status", "success", "gmail")
                } else {
                    fragment.trackEvent("login-status", "success", "facebook")
                }
                fragment.getContinueButton()?.setClickable(true)
                logdExt("success")
                // The data payload is parsed into a JsonObject tree so its nested session objects
                // can be read by key.
                val data = Gson().fromJson<Any>(
                    loginModel.data,
                    LoginResponseTypeToken().getType(),
                ) as JsonObject
                // Only mainSession is checked; once it is present, secureSession and guid must
                // also exist, or reading them throws.
                if (data["mainSession"] != null) {
                    val sessionID = data["mainSession"].asJsonObject["sessionId"].asString
                    val secureSessionId = data["secureSession"].asJsonObject["sessionId"].asString
                    AppUtils.putStringPref(fragment.requireActivity(), "ev_ss", sessionID)
                    AppUtils.putStringPref(
                        fragment.requireActivity(),
                        "ev_secure_ss",
                        secureSessionId,
                    )
                    // The secure session id is embedded in this event string, which is passed
                    // along with the guid.
                    val secureSessionEvent =
                        "Evolok evolok.api.service=registration evolok.api.secureSessionId=$secureSessionId"
                    LoginFragment.startSessionLogin(
                        fragment,
                        data["guid"].asString,
                        secureSessionEvent,
                    )
                }
            }
        } else {
            fragment.progressBar?.setVisibility(View.GONE)
            if (loginModel.msg != null) {
                Toast.makeText(
                    fragment.context,
                    loginModel.msg,
                    Toast.LENGTH_LONG,
                ).show()
            }
            fragment.getContinueButton()?.setClickable(true)
        }
    }
}
