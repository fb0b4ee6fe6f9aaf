/*
 * Runs the last registration step: the user enters a first name and a password, and the screen
 * registers the account, stores the returned user, fetches a session token and closes the
 * activity. onCreateView binds every view into lateinit fields, and onActivityCreated then creates
 * the two view models and attaches the click listeners, so clicks can only arrive after both have
 * run. A tap on the create button goes through onClick, submitRegistration and validateInputs,
 * then to the registration request. Its success callback calls saveUserDetail and then the token
 * request, whose result is saved before the login event is posted and the activity finishes.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.wang.avi.AVLoadingIndicatorView
import app.data.remote.AccountService
import app.events.LoginEventLogger
import app.preferences.LocalPreferenceManager
import app.state.RequestParams
import app.state.UiDispatcher
import app.viewmodels.AccountViewModel
import app.viewmodels.SessionViewModel
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.encodeBase64
import analytics.inflateView
import analytics.trackEvent
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The fragment is its own click listener for three views: the create-account button, the password
 * visibility icon and the back icon. onClick tells them apart by view id.
 */
class UpdateUserProfileFragment : BaseFragment(), View.OnClickListener {

    /**
     * loginViewModel and jwtViewModel stay null until onActivityCreated. That method also
     * registers the click listeners, so the requests started from clicks find both set.
     */
    private var loginViewModel: AccountViewModel? = null
    private var jwtViewModel: SessionViewModel? = null
    /**
     * Captured in onActivityCreated. The token success callback reads it with !! when it saves the
     * token.
     */
    private var appContext: Context? = null
    private lateinit var progressBar: AVLoadingIndicatorView
    private lateinit var createAccountButton: Button
    private lateinit var showHidePasswordIcon: ImageView
    /**
     * Starts true to match the masked password field. togglePasswordVisibility flips it together
     * with the transformation method and the icon, which keeps the three in step.
     */
    private var passwordHidden = true
    private lateinit var backIcon: ImageView
    private lateinit var mainScrollView: ScrollView

    private lateinit var createPasswordInput: TextInputEditText
    private lateinit var firstNameInput: TextInputEditText
    private lateinit var firstNameLayout: TextInputLayout
    private lateinit var createPasswordLayout: TextInputLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        savedInstance: Bundle?
    ): View? {
        // The layout is inflated through the inflateView extension on the container. Every lookup
        // below ends in !!, so a null container or a missing id throws during onCreateView and no
        // lateinit field is left unset.
        val view = group?.inflateView(R.layout.update_user_profile_fragment)
        progressBar = view?.findViewById<AVLoadingIndicatorView>(R.id.update_user_profile_fragment_progress_bar)!!
        createAccountButton = view?.findViewById<Button>(R.id.update_user_profile_fragment_btn_create_account)!!
        showHidePasswordIcon = view?.findViewById<ImageView>(R.id.update_user_profile_fragment_iv_show_hide_password)!!
        backIcon = view?.findViewById<ImageView>(R.id.update_user_profile_fragment_iv_back)!!
        mainScrollView = view?.findViewById<ScrollView>(R.id.update_user_profile_fragment_sv_main_container)!!

        createPasswordInput = view?.findViewById<TextInputEditText>(R.id.update_user_profile_fragment_tet_create_password)!!
        firstNameInput = view?.findViewById<TextInputEditText>(R.id.update_user_profile_fragment_tet_first_name)!!

        firstNameLayout = view?.findViewById<TextInputLayout>(R.id.update_user_profile_fragment_til_first_name)!!
        createPasswordLayout = view?.findViewById<TextInputLayout>(R.id.update_user_profile_fragment_til_create_password)!!
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        appContext = requireContext()
        // The view models are scoped to this fragment. They are created before the listeners are
        // attached so that any click handler finds them.
        loginViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
        jwtViewModel = ViewModelProviders.of(this).get(SessionViewModel::class.java)
        // The progress bar stays hidden until a registration request is in flight. Both callbacks
        // of that request hide it again.
        progressBar.hide()
        createAccountButton.setOnClickListener(this)
        showHidePasswordIcon.setOnClickListener(this)
        backIcon.setOnClickListener(this)

        // Records the screen view twice, through trackEvent and AppUtils.trackScreenView. The
        // second call casts context to Activity.
        trackEvent(activity, TrackingSource.SCREEN, "[user_profile] ", null,
            "user_profile");
        AppUtils.trackScreenView(context as Activity, "user_profile", "")

    }

    override fun onClick(view: View?) {
        // Every click is handled later on the UI dispatcher. The connection check applies only to
        // the create account button, which shows the no-internet snackbar instead when offline.
        UiDispatcher.instance.schedule(Runnable {
            if (view?.id != R.id.update_user_profile_fragment_btn_create_account || NetworkUtils.isConnected(requireContext())) {
                when (view?.id) {

                    R.id.update_user_profile_fragment_btn_create_account -> {
                        AppConstants.hideKeyboard(view)
                        submitRegistration()
                    }
                    R.id.update_user_profile_fragment_iv_show_hide_password -> togglePasswordVisibility()
                    R.id.update_user_profile_fragment_iv_back -> popBackStack()
                }

            } else {
                showSnackbar(resources.getString(R.string.no_internet))
            }
        })
    }

    /**
     * Returns true only when the first name is non-empty and the password has at least 6
     * characters. Checks run in order and stop at the first failure. An empty name with the
     * password "abc" shows only the first-name error and leaves the password layout's error state
     * as it was.
     */
    private fun validateInputs(firstName: String, password: String): Boolean {
        if (firstName.isNotEmpty() && password.isNotEmpty() && password.length >= 6) {
            return true
        } else {
            if (firstName.isEmpty()) {
                firstNameLayout.isErrorEnabled = true
                firstNameLayout.error = resources.getString(R.string.error_first_name_empty)
                return false
            } else {
                // Clears an earlier first-name error once the name passes, before the password is
                // checked.
                firstNameLayout.isErrorEnabled = false
            }

            // The password "abc" has length 3, so it fails here with the minimum-length message.
            // "abcdef" has length 6, passes, and clears any earlier password error.
            if (password.length < 6) {
                createPasswordLayout.isErrorEnabled = true
                createPasswordLayout.error = resources.getString(R.string.error_password_min_char)
                return false

            } else {
                createPasswordLayout.isErrorEnabled = false
            }

        }
        // Not reached for failing input; each failing case returns false above.
        return false
    }

    /**
     * Expects a non-null user (the !! throws otherwise). The user is kept in memory on
     * RequestParams, stored as Gson JSON under SP_USER_DETAIL, and sent to analytics as user
     * properties. A sign_up event is then logged with the user id, mobile and email. The token
     * callback later logs RequestParams.instance.userDetail.vuid, so this must run first.
     */
    private fun saveUserDetail(userDetail: UserDetail?) {
        val firebaseParam = Bundle()
        firebaseParam.putString("method", "sign_up")
        firebaseParam.putString(AppConstants.userIdKey, userDetail!!.userId)
        firebaseParam.putString(AppConstants.mobileKey, userDetail.mobileNumber)
        firebaseParam.putString(AppConstants.emailKey, userDetail.emailId)
        RequestParams.instance.userDetail = userDetail
        val jSonUserDetail = Gson().toJson(userDetail)
        LocalPreferenceManager(activity?.applicationContext as Context).setString(
            "SP_USER_DETAIL",
            jSonUserDetail
        )

        AnalyticsTracker().setUserProperties(userDetail)
        AnalyticsTracker().logFirebaseEvent(
            "sign_up",
            firebaseParam
        ); //Login Successful
    }

    private fun togglePasswordVisibility() {
        if (passwordHidden) {
            passwordHidden = false
            // A null transformation method shows the password as plain text, and the icon switches
            // to visibility_off while it is shown.
            createPasswordInput.transformationMethod = null
            showHidePasswordIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    activity as Context,
                    R.drawable.visibility_off
                )
            )

        } else {
            passwordHidden = true
            // A new PasswordTransformationMethod masks the text again, and the icon switches back
            // to visibility_on.
            createPasswordInput.transformationMethod = PasswordTransformationMethod()
            showHidePasswordIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    activity as Context,
                    R.drawable.visibility_on
                )
            )
        }
    }

    private fun showSnackbar(snackBarText: String) {
        // The snackbar is anchored on the main scroll view. Its retry action only dismisses it and
        // does not resend anything.
        val snackbar = Snackbar.make(mainScrollView, snackBarText, Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.retry.let { getString(it) }
        ) { snackbar.dismiss() }
        snackbar.show()
    }

    @SuppressLint("CheckResult")
    private fun submitRegistration() {
        val firstName = firstNameInput.text.toString()
        val password = createPasswordInput.text.toString()
        // The value sent as email_id is read from the preference key SP_USER_PHONE_NUMBER.
        val emailId = LocalPreferenceManager.getInstance(
            activity?.applicationContext!!
        ).getString("SP_USER_PHONE_NUMBER")

        // Only the exact string "Y" yields 1. Empty, "N", "y" or any other value yields 0.
        val forceRegisterVal = AppUtils.getStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN")
        // sent to the server as 1 when the remote config forces registration, else 0
        val forceRegister: Int = when {
            TextUtils.isEmpty(forceRegisterVal) -> {
                0
            }
            forceRegisterVal.equals("Y") -> {
                1
            }
            else -> {
                0
            }
        }
        if (NetworkUtils.isConnected(activity?.applicationContext!!)) {
            if (validateInputs(firstName, password)) {
                if (emailId.isNotEmpty()) {
                    // Shown just before the request is built and hidden in both the success and
                    // error callbacks.
                    progressBar.show()
                    val requestObject = JsonObject()
                    requestObject.addProperty("first_name", firstName)
                    requestObject.addProperty("email_id", emailId)
                    // The password is read from the field again rather than from the local
                    // variable, and passed through encodeBase64 before it goes into the request.
                    requestObject.addProperty("password", createPasswordInput.text.toString().encodeBase64())
                    requestObject.addProperty("platform", AccountService.platform)
                    requestObject.addProperty("version", "5.6.4.3")
                    requestObject.addProperty("deviceid", AppConstants.getAndroidId(requireActivity()))
                    requestObject.addProperty("devicetype", AccountService.deviceType)
                    requestObject.addProperty("force_register", forceRegister)
                    requestObject.addProperty("referral_code", AppUtils().installReferralCode(requireActivity()));
                    requestObject.addProperty("action", "register")
                    requestObject.addProperty("reg_mode", "special")
                    // The request runs on the io scheduler and its callbacks run on the main
                    // thread, so they can touch views. The returned subscription is not kept.
                    loginViewModel?.verifyOtp(requestObject)
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe(
                            { userDetailModel ->
                                if (!isAdded) return@subscribe
                                // Reached only while the fragment is still added. A detached
                                // fragment returns before any view or resource is touched.
                                progressBar.hide()
                                // Only the status string "1" counts as success. Any other status,
                                // including null, shows the server's msg in a dialog.
                                if (userDetailModel.status.equals("1")) {
                                    "login response is successfull and userId ==== ${userDetailModel.udetail?.userId}".logdExt()
                                    if (activity != null) {
                                        // Clears the stored install_referral_code after a
                                        // successful registration, and only if the activity is
                                        // still attached.
                                        AppUtils.putStringPref(requireActivity(), "install_referral_code", "")
                                    }
                                    saveUserDetail(userDetailModel.udetail)
                                    val eventName = userDetailModel.webengageEvent
                                    // A non-empty event name from the response is tracked and also
                                    // logged as an analytics event with an empty bundle. The name
                                    // FreeTrialActivated additionally stores the
                                    // FreeTrialActivated preference as "Y".
                                    if (eventName.isNullOrEmpty().not()) {
                                        AnalyticsTracker.getInstance().trackSimpleEvent(eventName!!)
                                        val firebaseEvent=Bundle()
                                        AnalyticsTracker().logFirebaseEvent(eventName, firebaseEvent)
                                        if (userDetailModel.webengageEvent.equals("FreeTrialActivated")) {
                                            AppUtils.putStringPref(
                                                activity as Activity,
                                                "FreeTrialActivated",
                                                "Y"
                                            )
                                        }
                                    }
                                    // The token request uses the vuid from the registration
                                    // response. Saving the result, broadcasting the login event
                                    // and finishing the activity all run only when the response
                                    // carries a non-null token. With a null token the screen stays
                                    // open; a failed request shows the error snackbar.
                                    jwtViewModel?.getUserJwt(
                                        userDetailModel.udetail?.vuid
                                    )
                                        ?.subscribeOn(Schedulers.io())
                                        ?.observeOn(AndroidSchedulers.mainThread())
                                        ?.subscribe(
                                            { it ->
                                                run {
                                                    // Everything in this let block needs a non-null
                                                    // token: storing it under SP_JWT_KEY_FOR_USER,
                                                    // setting the result, posting the event and
                                                    // finishing the activity.
                                                    it.user?.metypeJWT
                                                        ?.let { jwt ->
                                                            LocalPreferenceManager(appContext!!).setString(
                                                                "SP_JWT_KEY_FOR_USER",
                                                                jwt
                                                            )
                                                            "JWT key saved for user mVuid ${RequestParams.instance.userDetail.vuid}".logdExt()
                                                            // RESULT_OK is set before finish, so the activity
                                                            // that started this one receives success.
                                                            activity?.setResult(Activity.RESULT_OK)
                                                            // Posts a LoginEventLogger on the application's
                                                            // event bus for subscribers outside this screen.
                                                            GarveFen.getInstance().rxEventBus.post(
                                                                LoginEventLogger()
                                                            )

                                                            // Reads the remote config preference again. When it
                                                            // is "Y", it is set to "N" and MainActivity is
                                                            // started. A later successful registration with the
                                                            // preference still at "N" skips this branch and only
                                                            // finishes.
                                                            val force_register = AppUtils.getStringPref(
                                                                activity as Activity,
                                                                "REMOTE_CONFIG_SHOW_LOGIN_SCREEN"
                                                            )
                                                            if (!TextUtils.isEmpty(force_register)) {
                                                                if (force_register.equals("Y")) {
                                                                    AppUtils.putStringPref(
                                                                        activity as Activity,
                                                                        "REMOTE_CONFIG_SHOW_LOGIN_SCREEN",
                                                                        "N"
                                                                    )
                                                                    val intent = Intent(activity as Activity, MainActivity::class.java)
                                                                    // NEW_TASK together with CLEAR_TASK clears the
                                                                    // existing task, so MainActivity starts as its root.
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                                    startActivity(intent)
                                                                    val firebaseParam = Bundle()
                                                                    // These lookups use !! on udetail, which
                                                                    // saveUserDetail already required to be non-null.
                                                                    firebaseParam.putString(AppConstants.userIdKey, userDetailModel.udetail!!.userId)
                                                                    firebaseParam.putString(AppConstants.mobileKey, userDetailModel.udetail!!.mobileNumber)
                                                                    firebaseParam.putString(AppConstants.emailKey, userDetailModel.udetail!!.emailId)
                                                                    AnalyticsTracker().logFirebaseEvent("FORCE_REGISTER", firebaseParam)
                                                                }
                                                            }
                                                            // Runs whether or not the forced-registration branch
                                                            // was taken, followed by the sign-in analytics call.
                                                            activity?.finish()
                                                            AnalyticsTracker.getInstance().onUserSignedIn()
                                                        }
                                                }
                                            },
                                            { error ->
                                                "error while getting JWT key is == $error".logdExt()
                                                // The error snackbar appears only while the fragment
                                                // is attached. The progress bar was already hidden
                                                // in the registration success callback.
                                                if (isAdded) showSnackbar(resources.getString(R.string.oops_error_msg))
                                            }
                                        )
                                } else {
                                    // The dialog is shown only while an activity is attached. It
                                    // cannot be cancelled by tapping outside and closes only
                                    // through its OK button.
                                    if (activity != null) {
                                        AlertDialog.Builder(requireContext())
                                            .setTitle(resources.getString(R.string.error))
                                            .setCancelable(false)
                                            .setMessage(
                                                userDetailModel.msg
                                            )
                                            .setNegativeButton(android.R.string.ok, null)
                                            .setIcon(R.drawable.ic_also_read_fire)
                                            .show()
                                    }
                                }
                            },
                            {
                                "error from userProfileupdate is ${it}".logdExt(); progressBar.hide()
                                // The progress bar is hidden before the isAdded check. Only the
                                // snackbar depends on the fragment still being attached.
                                if (!isAdded) return@subscribe
                                showSnackbar(
                                    resources.getString(R.string.oops_error_msg)
                                )
                            }
                        )
                }
            }
        }
    }

}
