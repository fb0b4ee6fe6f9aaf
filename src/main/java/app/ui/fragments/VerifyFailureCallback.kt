/*
 * Handles a failed account verification. An HTTP 404 becomes a login request for an account that
 * does not exist, built from the shared username, while any other failure just hides the progress
 * bar. The message of every error is logged at the end.
 */
package app.ui.fragments

import android.view.View
import com.google.gson.JsonObject
import retrofit2.HttpException
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import kotlin.jvm.internal.Ref

internal class VerifyFailureCallback(
    private val usernameRef: Ref.ObjectRef<String>,
    private val fragment: LoginFragment,
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        handleVerificationFailure(throwable)
    }

    private fun handleVerificationFailure(throwable: Throwable) {
        // Errors that are not HTTP errors are logged and the progress bar is hidden.
        if (throwable is HttpException) {
            logeExt("error message: ${throwable.message}")
            val errorCode = throwable.code()
            logeExt("error code: $errorCode")
            // Only 404 continues the flow; other HTTP codes end it here.
            if (errorCode == 404) {
                // A leading "+" is dropped, e.g. "+123" becomes
                // "123".
                if (usernameRef.element.startsWith("+")) {
                    usernameRef.element =
                        usernameRef.element.removeRange(0, 1)
                }
                val json = JsonObject()
                json.addProperty("action", "verified_account_login")
                // The username is trimmed before sending, e.g. " 123 " becomes "123".
                json.addProperty("username", usernameRef.element.toString().trim())
                json.addProperty("exist", false)
                fragment.postLogin(json)
            } else {
                fragment.progressBar?.setVisibility(View.GONE)
            }
        } else {
            fragment.progressBar?.setVisibility(View.GONE)
        }
        logdExt(throwable.localizedMessage)
    }
}
