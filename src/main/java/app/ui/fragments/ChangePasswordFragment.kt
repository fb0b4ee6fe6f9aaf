/*
 * Shows a screen where the user enters a new password for the account named by the
 * "EMAIL_PHONE_NUMBER" argument and sends it through AccountViewModel.forgotPassword. onCreateView
 * binds the views, onActivityCreated creates the view model, reads the argument and registers this
 * fragment as the click listener, and onClick routes each tap to submitting, going back or
 * toggling visibility. A submit goes out only when the device is connected and isValidPassword
 * accepts the text, and the reply is shown in a non-cancelable dialog.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import app.state.UiDispatcher
import app.viewmodels.AccountViewModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.activities.LoginActivity
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class ChangePasswordFragment : BaseFragment(), View.OnClickListener {

    private var showHideIcon: ImageView? = null
    private var backIcon: ImageView? = null
    private var passwordField: TextInputEditText? = null
    private var passwordLayout: TextInputLayout? = null
    private lateinit var viewModel: AccountViewModel
    private lateinit var emailOrPhone: String
    private var progressBar: AVLoadingIndicatorView? = null
    private var updateButton: TextView? = null
    private var passwordVisible = true

    @SuppressLint("CheckResult")
    private fun submitPasswordChange() {
        // A null field gives the string "null" here, which is four characters long, so
        // isValidPassword rejects it as too short.
        val password = passwordField?.text.toString()
        if (NetworkUtils.isConnected(activity?.applicationContext as Context) && isValidPassword(password)) {
            progressBar?.show()
            // Any plus signs are removed before sending, so "+12345" is sent as "12345"; the
            // request runs on the io scheduler and its result is handled on the main thread.
            viewModel.forgotPassword(emailOrPhone.replace("+", ""), password)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ loginResponseModel ->
                        progressBar?.hide()
                        // Only status "1" counts as success; its dialog's login button opens
                        // LoginActivity and finishes the host activity, so the user cannot return
                        // to this screen.
                        if (loginResponseModel.status.equals("1")) {
                            val dialog = AlertDialog.Builder(context)
                            dialog.setTitle(resources.getString(R.string.forgot_password)).setMessage(loginResponseModel.msg).setCancelable(false).setPositiveButton(R.string.login) { _, _ ->
                                val startSignInScreen = Intent(activity, LoginActivity::class.java)
                                startActivity(startSignInScreen)
                                activity!!.finish()
                            }.setIcon(R.drawable.ic_also_read_fire)
                                    .show()
                        } else {
                            // Any other status shows the server message with just a cancel button,
                            // leaving the user here to try again.
                            val dialog = AlertDialog.Builder(context)
                            dialog.setTitle(resources.getString(R.string.forgot_password)).setCancelable(false).setMessage(loginResponseModel.msg).setNegativeButton(R.string.cancel, null).setIcon(R.drawable.ic_also_read_fire)
                                    .show()
                        }

                    }) { error ->
                        progressBar?.hide()
                        // Failures are only logged after the spinner is hidden, so the user sees
                        // no message.
                        logdExt("error from forgot password API == $error")
                    }
        }
    }

    private fun togglePasswordVisibility() {
        // The flag and the field change together: a false flag turns masking on, sets the flag to
        // true and shows the visibility_on icon, while a true flag removes masking and shows
        // visibility_off.
        if (!passwordVisible) {
            passwordVisible = true
            passwordField?.transformationMethod = PasswordTransformationMethod()
            showHideIcon?.setImageDrawable(ContextCompat.getDrawable(activity as Context, R.drawable.visibility_on))

        } else {
            passwordVisible = false
            passwordField?.transformationMethod = null
            showHideIcon?.setImageDrawable(ContextCompat.getDrawable(activity as Context, R.drawable.visibility_off))
        }
    }

    /**
     * Three outcomes: "abc" (length 3) sets the minimum-length error and returns false, an empty
     * string turns the error display off and returns false, so nothing is sent, and "abcdef"
     * (length 6) returns true.
     */
    private fun isValidPassword(password: String): Boolean {
        if (password.isNotEmpty() && password.length < 6) {
            passwordLayout?.isErrorEnabled = true
            passwordLayout?.error = resources.getString(R.string.error_password_min_char)
            return false
        } else if (password.isEmpty()) {
            passwordLayout?.isErrorEnabled = false
            return false
        } else {
            return true
        }
    }

    /*
     * Inflates the change password layout and binds its views
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.change_password_fragment, container, false)
        progressBar = rootView.findViewById(R.id.change_password_fragment_progress_bar)
        updateButton = rootView.findViewById(R.id.change_password_fragment_btn_update_password)
        backIcon = rootView.findViewById(R.id.change_password_fragment_iv_back)
        showHideIcon = rootView.findViewById(R.id.change_password_fragment_iv_show_hide_password)
        passwordField = rootView.findViewById(R.id.change_password_fragment_tet_create_password)
        passwordLayout = rootView.findViewById(R.id.change_password_fragment_til_create_password)
        return rootView
    }

    override fun onClick(v: View?) {
        // Each click is wrapped in a Runnable for UiDispatcher.schedule and then matched on the
        // view id; ids not listed are ignored.
        UiDispatcher.schedule(Runnable {
            when (v?.id) {
                R.id.change_password_fragment_btn_update_password -> {
                    submitPasswordChange()
                }
                R.id.change_password_fragment_iv_back -> {
                    popBackStack()
                }
                R.id.change_password_fragment_iv_show_hide_password -> {
                    togglePasswordVisibility()
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // viewModel and emailOrPhone are lateinit and are read in submitPasswordChange, so they
        // are set here before the click listeners below are attached.
        viewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        progressBar?.hide()
        // The cast throws if the argument is missing, so callers must always supply this key.
        emailOrPhone = arguments?.getString("EMAIL_PHONE_NUMBER") as String
        updateButton?.setOnClickListener(this)
        showHideIcon?.setOnClickListener(this)
        backIcon?.setOnClickListener(this)
    }
}
