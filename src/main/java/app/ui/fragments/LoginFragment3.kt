/*
 * Runs a login screen where the user enters a phone number or email with a password, checks the
 * pair, and signs in through two chained reactive requests: an account login, then a JWT fetch for
 * the returned user. onCreateView binds the views, then onActivityCreated gets the view models and
 * wires the click and text listeners, so every handler relies on both having run. On success the
 * user detail and token go into preferences, a login event is posted, analytics are logged and the
 * host activity is finished, first restarting MainActivity when the forced-login preference is
 * "Y". Both subscriptions are kept in one CompositeDisposable that is cleared when the view is
 * destroyed.
 */
package app.ui.fragments

import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.encodeBase64
import analytics.inflateView
import analytics.isValidEmail
import analytics.isValidPhone
import analytics.trackEvent
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import app.events.LoginEventLogger
import app.preferences.LocalPreferenceManager
import app.state.RequestParams
import app.viewmodels.AccountViewModel
import app.viewmodels.SessionViewModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.hbb20.CountryCodePicker
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.wang.avi.AVLoadingIndicatorView
import config.AppConfig
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.google.gson.Gson
import com.google.gson.JsonObject

class LoginFragment3 : BaseFragment() {
    private lateinit var progressBar: AVLoadingIndicatorView
    private lateinit var backButton: ImageView
    private lateinit var loginButton: TextView
    private lateinit var phoneEmailInput: TextInputEditText
    private lateinit var passwordInput: TextInputEditText
    private lateinit var countryCodePicker: CountryCodePicker
    private lateinit var bottomLayout: ConstraintLayout
    private lateinit var registerText: TextView
    private lateinit var showHidePasswordIcon: AppCompatImageView
    private lateinit var forgotPasswordText: TextView
    private lateinit var phoneEmailLayout: TextInputLayout
    private lateinit var passwordLayout: TextInputLayout
    private var hostContext: Context? = null
    private var loginViewModel: AccountViewModel? = null
    private var jwtViewModel: SessionViewModel? = null
    /**
     * Set from the "isFourceLogin" argument in onActivityCreated, but performLogin always
     * overwrites it from the remote-config preference before building each request, so the
     * argument value never reaches the request.
     */
    private var forceLoginFlag = 0
    /**
     * Set by the text watcher to whether the input looks like a phone number; onLoginClicked and
     * validateInput decide by the presence of "@" instead.
     */
    var isPhoneInput = false
    /**
     * Digits only, and the star also accepts the empty string: "98765" matches, "98 765" and "98a"
     * do not.
     */
    var phoneRegex: String = "^[0-9]*\$"
    /**
     * True while the password field uses PasswordTransformationMethod; togglePasswordVisibility
     * flips it together with the field and the icon.
     */
    private var isPasswordHidden: Boolean = true
    /**
     * Holds the login and JWT subscriptions so onDestroyView can drop them before their callbacks
     * touch views that no longer exist.
     */
    private val loginRequests = CompositeDisposable()

    private fun validateInput(
        phoneEmialVal: String,
        passwordVal: String
    ): Boolean {
        if (isValidEmail(phoneEmailInput) && (isValidPhone(
                phoneEmailInput,
                phoneEmialVal
            ) && passwordVal.isNotEmpty())
        ) {
            return true
        } else if (phoneEmialVal.contains("@")) {
            if (!isValidEmail(phoneEmailInput)) {
                phoneEmailLayout.isErrorEnabled = true
                phoneEmailLayout.error =
                    resources.getString(R.string.error_email_id_not_valid)
                return false
            } else {
                phoneEmailLayout.isErrorEnabled = false
            }
        } else {
            if (!isValidPhone(phoneEmailInput, phoneEmialVal)) {
                phoneEmailLayout.isErrorEnabled = true
                phoneEmailLayout.error =
                    resources.getString(R.string.error_phone_number_invalid)
                return false
            } else {
                phoneEmailLayout.isErrorEnabled = false
            }
        }

        if (passwordVal.isEmpty()) {
            passwordLayout.isErrorEnabled = true
            passwordLayout.error =
                resources.getString(R.string.error_password_incorrect)
            return false
        } else {
            passwordLayout.isErrorEnabled = false
        }
        return true
    }

    /**
     * Sends the login only when a connection exists, then fetches the JWT for the returned user.
     * Work runs on the io scheduler and callbacks on the main thread, which the callbacks need
     * because they touch views and show dialogs. A status starting with "1" counts as success; any
     * other status shows the server's msg in a dialog. Errors from either request show their
     * localized message. Each of these outcomes hides the progress bar shown by onLoginClicked.
     */
    @SuppressLint("CheckResult")
    private fun performLogin(emailId: String, password: String) {
        val applicationContext = activity?.applicationContext
        // The !! throws if the fragment is no longer attached when login is attempted.
        if (NetworkUtils.isConnected(applicationContext!!)) {
            val loginRequest = JsonObject()

            // A pending forced login screen from the remote config turns this into a forced login
            val showLoginScreen = AppUtils.getStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN")
            forceLoginFlag = if (!TextUtils.isEmpty(showLoginScreen) && showLoginScreen == "Y") 1 else 0

            loginRequest.addProperty("email_id", emailId)
            // The "email_id" key also carries phone logins, with the country code already
            // prepended by onLoginClicked; only the password is Base64-encoded.
            loginRequest.addProperty("password", password.encodeBase64())
            loginRequest.addProperty("force_login", forceLoginFlag)
            loginRequest.addProperty("platform", AppConfig.AUTHENTICATION_PLATFORM)
            loginRequest.addProperty("version", "5.6.4.3")
            loginRequest.addProperty("deviceid", AppConstants.getAndroidId(activity!!))
            loginRequest.addProperty("devicetype", AppConfig.DEVICE_TYPE)
            loginViewModel?.socialLogin(loginRequest)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ loginModel ->
                    if (loginModel.status!!.startsWith("1")) {
                        "login response is successfull and userId ==== ${loginModel.udetail}".logdExt()
                        // The session is stored before the JWT request starts, so the user detail
                        // stays saved even when the JWT fetch fails.
                        saveUserSession(loginModel.udetail)
                        // The JWT is requested with the vuid of the user detail just returned by
                        // the login call.
                        jwtViewModel?.fetchJwt(loginModel.udetail?.vuid)
                            ?.subscribeOn(Schedulers.io())
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribe({
                                progressBar.hide()
                                val jwtValue = it.user?.metypeJWT
                                // With a null token the progress bar is hidden but nothing else
                                // happens: no result is set, no event is posted and the screen
                                // stays open.
                                if (jwtValue != null) {
                                    "JWT key for user mVuid ${RequestParams.instance.userDetail.vuid} is received".logdExt()
                                    // hostContext is assigned in onActivityCreated, so this relies
                                    // on that having run.
                                    LocalPreferenceManager(hostContext!!).setString(
                                        "SP_JWT_KEY_FOR_USER",
                                        jwtValue
                                    )

                                    // RESULT_OK and the bus event are sent before the activity
                                    // finishes, so the caller and subscribers learn of the login
                                    // either way.
                                    activity?.setResult(Activity.RESULT_OK)
                                    GarveFen.instance.rxEventBus.post(LoginEventLogger())

                                    if (activity != null) {
                                        // Re-read here because the preference may have changed
                                        // since the request was built; resetting it to "N" makes
                                        // the forced-login restart happen only once.
                                        val showLoginScreen = AppUtils.getStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN")
                                        if (!TextUtils.isEmpty(showLoginScreen) && showLoginScreen == "Y"){
                                            AppUtils.putStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN", "N")
                                            val intent = Intent(activity as Activity, MainActivity::class.java)
                                            // NEW_TASK with CLEAR_TASK drops the existing back
                                            // stack, so MainActivity becomes the only activity in
                                            // the new task.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            startActivity(intent)

                                            val loginBundle = Bundle()
                                            loginBundle.putString(AppConstants.userIdKey, loginModel.udetail!!.userId)
                                            loginBundle.putString(AppConstants.mobileKey, loginModel.udetail!!.mobileNumber)
                                            loginBundle.putString(AppConstants.emailKey, loginModel.udetail!!.emailId)
                                            AnalyticsTracker().logFirebaseEvent("FORCE_LOGIN", loginBundle)
                                        }
                                    }
                                    // Finishing happens on both paths; in the forced case the old
                                    // task is already being cleared.
                                    activity?.finish()

                                    val bundle = Bundle()
                                    bundle.putString("action", "AppSignIn")
                                    bundle.putString("LoginType", "AppSignIn")
                                    // The sign-in event is logged after finish() is requested,
                                    // using the fragment's context.
                                    trackEvent(
                                        context,
                                        TrackingSource.EVENT,
                                        "[login_screen] ",
                                        bundle, ""
                                    )

                                    AnalyticsTracker.instance.onUserSignedIn()
                                }
                            }, {
                                "error while getting JWT key is == $it".logdExt()
                                progressBar.hide()
                                showLoginError(it.localizedMessage)
                            })?.let { loginRequests.add(it) }
                    } else {
                        progressBar.hide()
                        // The server's message is shown as is, in a dialog that only the OK button
                        // can close.
                        AlertDialog.Builder(context)
                            .setTitle(resources.getString(R.string.error))
                            .setCancelable(false)
                            .setMessage(loginModel.msg)
                            .setNegativeButton(android.R.string.ok, null)
                            .setIcon(R.drawable.ic_also_read_fire)
                            .show()
                    }
                }, {
                    "login throwable is ==== $it".logdExt()
                    progressBar.hide()
                    showLoginError(it.localizedMessage)
                })?.let { loginRequests.add(it) }
        } else {
            // Without a connection no request is made and the progress bar is simply hidden; the
            // message argument is not displayed.
            hideProgressBar(activity?.getText(R.string.no_internet))
        }
    }

    /**
     * Hides the keyboard for this fragment's view, then leaves the back handling to the host
     * activity.
     */
    private fun onBackClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        AppConstants.hideKeyboard(this.view)
        activity?.onBackPressed()
    }

    /**
     * Requires validateInput to pass and both fields to be non-empty before the progress bar is
     * shown and a request starts. Input with "@" is sent as an email, anything else as a phone
     * number.
     */
    private fun onLoginClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        val phoneEmialVal = phoneEmailInput.text.toString()
        val passwordVal = passwordInput.text.toString()
        if (validateInput(phoneEmialVal, passwordVal) && !TextUtils.isEmpty(phoneEmialVal) && !TextUtils.isEmpty(passwordVal)) {
            progressBar.show()
            if (phoneEmialVal.contains("@")) {
                performLogin(phoneEmialVal, passwordVal)
            } else {
                // For phone input the picker's country code is prepended. For example, code
                // "91" and input "9876543210" give the login id "919876543210".
                performLogin(countryCodePicker.selectedCountryCode + phoneEmialVal, passwordVal)
            }
        }
    }

    /**
     * Opens LoginFragment2 with an empty arguments bundle and the "slide_left" animation through
     * the inherited callback; nothing happens when the callback is null.
     */
    private fun onSignUpClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        val registerFragment : LoginFragment2 = LoginFragment2().newInstance(false)
        registerFragment.arguments = Bundle()
        callback?.openFragment(registerFragment, registerFragment.screenName, "slide_left")
    }

    private fun onForgotPasswordClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        // Opens the forgot-password screen under its own screen name.
        val forgotPasswordFragment =  ForgotPasswordFragment()
        callback?.openFragment(forgotPasswordFragment, forgotPasswordFragment.screenName, "slide_left")

    }

    /**
     * Opens RegistrationHomeFragment with no screen name, unlike the other navigation handlers.
     */
    private fun onRegisterNowClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        val registrationFragment : RegistrationHomeFragment = RegistrationHomeFragment().newInstance(false)
        callback?.openFragment(registrationFragment, null, "slide_left")
    }

    private fun onTogglePasswordClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        togglePasswordVisibility()
    }

    /**
     * The !! throws when the login response has no user detail. The detail is set on the shared
     * RequestParams instance, which the JWT success log reads back. It is also stored as Gson JSON
     * under "SP_USER_DETAIL" and used for analytics user properties plus a "login" event carrying
     * user id, mobile and email.
     */
    private fun saveUserSession(userDetail: UserDetail?) {
        val bundle = Bundle()
        bundle.putString("method", "login")
        bundle.putString(AppConstants.userIdKey, userDetail!!.userId)
        bundle.putString(AppConstants.mobileKey, userDetail.mobileNumber)
        bundle.putString(AppConstants.emailKey, userDetail.emailId)
        RequestParams.instance.userDetail = userDetail
        val userDetailJson = Gson().toJson(userDetail)
        activity?.applicationContext?.let {
            LocalPreferenceManager(it).setString(
                "SP_USER_DETAIL",
                userDetailJson
            )
        }
        AnalyticsTracker().setUserProperties(userDetail)
        AnalyticsTracker().logFirebaseEvent("login", bundle)
    }

    /**
     * A null transformation shows the password as plain text, and the visibility_off icon appears
     * while it is visible. Restoring PasswordTransformationMethod masks it again with the
     * visibility_on icon.
     */
    private fun togglePasswordVisibility() {
        if (isPasswordHidden) {
            isPasswordHidden = false
            passwordInput.transformationMethod = null
            showHidePasswordIcon.setImageDrawable(activity?.let {
                ContextCompat.getDrawable(
                    it,
                    R.drawable.visibility_off
                )
            })
        } else {
            isPasswordHidden = true
            passwordInput.transformationMethod = PasswordTransformationMethod()
            showHidePasswordIcon.setImageDrawable(activity?.let {
                ContextCompat.getDrawable(
                    it,
                    R.drawable.visibility_on
                )
            })
        }
    }

    private fun hideProgressBar(message: CharSequence?) {
        progressBar.hide()
    }

    /**
     * Used for thrown errors from either request; the dialog cannot be dismissed by tapping
     * outside it.
     */
    private fun showLoginError(message: CharSequence?) {
        AlertDialog.Builder(context)
            .setTitle(resources.getString(R.string.error))
            .setCancelable(false)
            .setMessage(message)
            .setNegativeButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_also_read_fire)
            .show()
    }

    /**
     * clear() disposes the pending requests but keeps the container usable if the view is created
     * again.
     */
    override fun onDestroyView() {
        loginRequests.clear()
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Needs a non-null container; a null container or inflate result throws here.
        val view: View = container?.inflateView(R.layout.login_user_fragment)!!
        progressBar = view.findViewById(R.id.login_user_fragment_progress_bar)
        backButton = view.findViewById(R.id.login_user_fragment_iv_back)
        loginButton = view.findViewById(R.id.login_user_fragment_btn_login)
        phoneEmailInput = view.findViewById(R.id.login_user_fragment_tet_phone_email)
        passwordInput = view.findViewById(R.id.login_fragment_tet_password)
        countryCodePicker = view.findViewById(R.id.login_user_fragment_ccp)
        bottomLayout = view.findViewById(R.id.login_user_fragment_bottom_constraint)
        registerText = view.findViewById(R.id.login_user_fragment_tv_register_now)
        showHidePasswordIcon = view.findViewById(R.id.login_user_fragment_iv_show_hide_password)
        forgotPasswordText = view.findViewById(R.id.login_user_fragment_tv_forget_password)
        phoneEmailLayout = view.findViewById(R.id.login_user_fragment_til_phone_email)
        passwordLayout = view.findViewById(R.id.login_fragment_til_password)
        return view
    }


    /**
     * The views bound in onCreateView are used here. hostContext must be set before any login
     * callback runs, and both view models are scoped to this fragment.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hostContext = requireContext()
        progressBar.hide()
        loginViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        jwtViewModel = ViewModelProviders.of(this).get(SessionViewModel::class.java)

        // requireArguments throws when the fragment was created without arguments. A non-Int value
        // under the key throws ClassCastException at the cast.
        if (requireArguments().get("isFourceLogin") != null){
            forceLoginFlag = requireArguments().get("isFourceLogin") as Int
        }

        backButton.setOnClickListener(this :: onBackClicked)
        loginButton.setOnClickListener(this :: onLoginClicked)
        bottomLayout.setOnClickListener(this :: onSignUpClicked)
        showHidePasswordIcon.setOnClickListener(this :: onTogglePasswordClicked)
        forgotPasswordText.setOnClickListener(this :: onForgotPasswordClicked)
        registerText.setOnClickListener(this :: onRegisterNowClicked)

        phoneEmailInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Decides whether the country picker is shown. Example: "98765" matches the digit
            // pattern and shows it. "(044) 123" fails the pattern but contains "(", so it is shown
            // too. "abc" or "a@b" hides it. Empty input matches the pattern and sets isPhoneInput
            // to true, and then only the final check below hides the picker.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The country code picker is shown while the input looks like a phone number
                var s: String = charSequence.toString().trim { it <= ' ' }
                if (s.matches(Regex(phoneRegex)) && !charSequence.toString().contains("@")) {
                    countryCodePicker.visibility = View.VISIBLE
                    isPhoneInput = true
                } else if (charSequence.toString()
                        .contains("(") || (charSequence.toString()
                        .contains(")") || charSequence.toString()
                        .contains("-"))
                ) {
                    countryCodePicker.visibility = View.VISIBLE
                    isPhoneInput = true
                } else {
                    countryCodePicker.visibility = View.GONE
                    isPhoneInput = false
                }

                // Trimming treats every character up to space as blank, so whitespace-only input
                // hides the picker as well.
                s = charSequence.toString().trim { it <= ' ' }
                if (TextUtils.isEmpty(s)) {
                    countryCodePicker.visibility = View.GONE
                }
            }
        })
    }
}
