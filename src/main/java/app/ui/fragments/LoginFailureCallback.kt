/*
 * Reacts to a failed social login by tracking a failure event, re-enabling the fragment's continue
 * button, logging the error and hiding the progress bar.
 */
package app.ui.fragments

import android.view.View
import com.garvefen.oxygen.utils.widgets.logeExt

internal class LoginFailureCallback(
    private val loginType: String,
    private val fragment: LoginFragment,
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        handleLoginFailure(throwable)
    }

    private fun handleLoginFailure(throwable: Throwable) {
        // Any login type other than "google" is tracked as facebook.
        if (loginType == "google") {
            fragment.trackEvent("login-status", "failure", "gmail")
        } else {
            fragment.trackEvent("login-status", "failure", "facebook")
        }
        fragment.getContinueButton()?.setClickable(true)
        logeExt("error cause: ${throwable.cause}")
        logeExt("error errorBody: $throwable")
        fragment.progressBar?.setVisibility(View.GONE)
    }
}
