/*
 * Lets a signed-in user change their password: two masked fields are checked locally, the change
 * is sent through AccountViewModel, and the result is shown in a dialog. Views are bound in
 * onCreateView, but the view model and click listeners are set up only in onActivityCreated, so no
 * click can reach changePassword before mLoginViewModel exists. Taps on the submit button and the
 * two eye icons go through onClick to handleClick, which calls updatePassword or one of the two
 * toggles. A successful change ends the session and opens LoginActivity.
 */
package app.ui.fragments

import analytics.AnalyticsTracker
import analytics.AppUtils
import analytics.TrackingSource
import analytics.trackEvent
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.LoginActivity
import com.wang.avi.AVLoadingIndicatorView
import app.state.RequestParams
import app.state.UiDispatcher
import app.viewmodels.AccountViewModel
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class ChangePasswordFragment2: BaseFragment(), View.OnClickListener {
    private var backButton: ImageView? = null
    private var submitButton: Button? = null
    private var currentPasswordToggle: ImageView? = null
    private var newPasswordToggle: ImageView? = null
    private var currentPasswordInput: TextInputEditText? = null
    private var newPasswordInput: TextInputEditText? = null
    private var currentPasswordLayout: TextInputLayout? = null
    private var newPasswordLayout: TextInputLayout? = null

    /**
     * Assigned in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mLoginViewModel: AccountViewModel
    private var progressBar: AVLoadingIndicatorView? = null
    /**
     * Both flags start true. While a flag is true, the next tap on its eye icon removes the
     * masking and sets the flag to false, and the tap after that masks the text again.
     */
    private var isCurrentPasswordVisible: Boolean = true
    private var isNewPasswordVisible: Boolean = true

    companion object {
        fun newInstance(): ChangePasswordFragment2 {

            return ChangePasswordFragment2()
        }

    }

    /**
     * When offline it returns without any message. Otherwise the spinner is shown and the request
     * sent only if validatePasswords passes, so a failed check leaves the field errors as the only
     * feedback.
     */
    @SuppressLint("CheckResult")
    private fun updatePassword() {
        val currentPassword = currentPasswordInput?.text.toString()
        val newPassword = newPasswordInput?.text.toString()
        // Needs an attached activity, because the cast throws when activity is null.
        if (!NetworkUtils.isConnected(activity?.applicationContext as Context)) {
            return
        } else if (validatePasswords(newPassword, currentPassword)) {
            progressBar?.show()
            // The stored user id must be non-null here, or the !! throws.
            val udid: String = RequestParams.getInstance().userDetail.userId!!
            changePassword(udid, currentPassword, newPassword)
        }
    }

    /**
     * The view-model call runs on the io scheduler and its result is handled on the main thread.
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept. A status
     * of "1" counts as success, and any other status shows the server's message in a plain dialog.
     */
    @SuppressLint("CheckResult")
    private fun changePassword(udid: String, currentPassword: String, newPassword: String) {
        mLoginViewModel.changePassword(udid, currentPassword, newPassword).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ passwordModel ->
                progressBar?.hide()
                if (passwordModel.status.equals("1")) {
                    AlertDialog.Builder(context).setTitle(resources.getString(R.string.change_password))
                        .setMessage(passwordModel.message)
                        .setCancelable(false)
                        .setPositiveButton(
                            R.string.login
                        ) { dialog: DialogInterface?, which: Int ->
                            GarveFen.getInstance().clearUserSession()
                            // The session is cleared and analytics logged out before LoginActivity
                            // starts. Then the merge-popup preference is set to "Y" and the host
                            // activity is recreated. requireActivity throws if the fragment is
                            // detached by the time the button is pressed.
                            AnalyticsTracker().logoutUser()
                            logEvent(
                                "PasswordChanged", "ChangePassword", "PasswordChanged")
                            startActivity(
                                Intent(activity, LoginActivity::class.java)
                            )
                            AppUtils.putStringPref(
                                requireActivity(),
                                "show_merge_popup",
                                "Y"
                            )
                            activity?.recreate()
                        }.setIcon(R.drawable.ic_also_read_fire)
                        .show()
                } else {
                    // The button only closes this dialog and leaves the typed fields in place for
                    // another try.
                    AlertDialog.Builder(
                        context
                    ).setTitle(resources.getString(R.string.change_password)).setCancelable(false)
                        .setMessage(passwordModel.message).setNegativeButton(R.string.okay, null)
                        .setIcon(R.drawable.ic_also_read_fire).show()
                }
            }, { throwable ->
                progressBar?.hide()
                // A thrown error shows no dialog; the user only sees the spinner disappear.
                logdExt("error from change password API == $throwable")
            })
    }


    /**
     * Checks stop at the first failure, in this order: empty current password, empty new password,
     * then a new password under 6 characters. For example, current "secret" with new "abc12" (5
     * characters) fails the third check and shows the min-char error under the new field. Each
     * failing branch clears the error state of the layouts already passed, and both empty cases
     * use the same error string.
     */
    private fun validatePasswords(newPassword: String, currentPassword: String): Boolean {
        return if (currentPassword.isEmpty()) {
            currentPasswordLayout?.isErrorEnabled = true
            currentPasswordLayout?.error = resources.getString(R.string.error_password_incorrect)
            false
        } else if (newPassword.isEmpty()) {
            currentPasswordLayout?.isErrorEnabled = false
            newPasswordLayout?.isErrorEnabled = true
            newPasswordLayout?.error = resources.getString(R.string.error_password_incorrect)
            false
        } else if (newPassword.isNotEmpty() && newPassword.length < 6) {
            currentPasswordLayout?.isErrorEnabled = false
            newPasswordLayout?.isErrorEnabled = true
            newPasswordLayout?.error = resources.getString(R.string.error_password_min_char)
            false
        } else {
            currentPasswordLayout?.isErrorEnabled = false
            newPasswordLayout?.isErrorEnabled = false
            return true
        }
    }

    private fun onBackClicked(view: View) {
        popBackStack()

    }


    /**
     * Clicks from the submit button and both eye icons are handed to UiDispatcher.schedule instead
     * of being handled inline.
     */
    override fun onClick(view: View?) {
        UiDispatcher.schedule({ handleClick(view) })
    }

    private fun handleClick(view: View?) {
        // Any other id is ignored; the back button has its own listener and never comes here.
        when (view?.id) {
            R.id.update_password_fragment_btn_update_password -> updatePassword()
            R.id.update_password_fragment_iv_show_hide_current_password -> toggleCurrentPasswordVisibility()
            R.id.update_password_fragment_iv_show_hide_new_password -> toggleNewPasswordVisibility()

        }
    }

    /**
     * The same bundle goes to two sinks, and its only key "action" holds eventName. trackEvent
     * receives screenName and eventAction, while the Firebase log uses screenName as the event
     * name. For the call on success, the bundle carries action=PasswordChanged and Firebase gets
     * an event named ChangePassword.
     */
    private fun logEvent(
        eventName: String,
        screenName: String,
        eventAction: String
    ) {
        val bundle = Bundle()
        bundle.putString("action", eventName)
        trackEvent(
            activity as Activity,
            TrackingSource.EVENT,
            screenName,
            bundle,
            eventAction
        )
        AnalyticsTracker.getInstance().logFirebaseEvent(screenName, bundle)

    }


    /**
     * When the flag is false, a tap restores PasswordTransformationMethod and shows visibility_on.
     * When it is true, a tap sets the transformation to null so the characters appear, and shows
     * visibility_off.
     */
    private fun toggleCurrentPasswordVisibility() {
        if (!isCurrentPasswordVisible) {
            isCurrentPasswordVisible = true
            currentPasswordInput?.transformationMethod =
                PasswordTransformationMethod()
            currentPasswordToggle?.setImageDrawable(
                ContextCompat.getDrawable(
                    activity as Context, R.drawable.visibility_on
                )
            )

        } else {
            isCurrentPasswordVisible = false
            currentPasswordInput?.transformationMethod = null

            currentPasswordToggle?.setImageDrawable(
                ContextCompat.getDrawable(
                    activity as Context, R.drawable.visibility_off
                )
            )

        }

    }

    /**
     * Works like toggleCurrentPasswordVisibility, but on the new-password field and its own flag.
     */
    private fun toggleNewPasswordVisibility() {
        if (!isNewPasswordVisible) {
            isNewPasswordVisible = true
            newPasswordInput?.transformationMethod =
                PasswordTransformationMethod()
            newPasswordToggle?.setImageDrawable(
                ContextCompat.getDrawable(
                    activity as Context, R.drawable.visibility_on
                )
            )

        } else {
            isNewPasswordVisible = false
            newPasswordInput?.transformationMethod = null

            newPasswordToggle?.setImageDrawable(
                ContextCompat.getDrawable(
                    activity as Context, R.drawable.visibility_off
                )
            )

        }
    }


    /**
     * Only inflates the layout and looks up views, so no listeners are attached yet. An id missing
     * from the layout leaves its field null, and the safe calls elsewhere then skip it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.update_password_fragment, container, false)
        progressBar = view.findViewById(R.id.update_password_fragment_progress_bar)
        backButton = view.findViewById(R.id.update_password_fragment_iv_back)
        submitButton = view.findViewById(R.id.update_password_fragment_btn_update_password)
        currentPasswordToggle =
            view.findViewById(R.id.update_password_fragment_iv_show_hide_current_password)
        newPasswordToggle =
            view.findViewById(R.id.update_password_fragment_iv_show_hide_new_password)
        currentPasswordInput =
            view.findViewById(R.id.update_password_fragment_tet_current_password)
        newPasswordInput = view.findViewById(R.id.update_password_fragment_tet_new_password)
        currentPasswordLayout =
            view.findViewById(R.id.update_password_fragment_til_current_password)
        newPasswordLayout = view.findViewById(R.id.update_password_fragment_til_new_password)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mLoginViewModel = ViewModelProviders.of(this).get(
            AccountViewModel::class.java
        )
        // Hidden at start, so it appears only while a request is in flight.
        progressBar?.hide()
        backButton?.setOnClickListener { view: View ->
            onBackClicked(
                view
            )
        }
        submitButton?.setOnClickListener(this)
        currentPasswordToggle?.setOnClickListener(this)
        newPasswordToggle?.setOnClickListener(this)
        trackEvent(
            activity as Activity,
            TrackingSource.SCREEN,
            "[ChangePassword] ",
            null,
            "Home"
        )
    }


}
