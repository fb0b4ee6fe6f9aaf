/*
 * Runs a login screen that accepts a phone number or an email address and also offers Google,
 * Facebook, Truecaller and a saved account for this device. Most paths end in postLogin or
 * loginWithIdentifier. Their successful responses store the main and secure session ids in
 * preferences and call loginWithRefreshToken, which leads through fetchUserProfile,
 * saveLoggedInUser, sendEvolokEvent and postEvolokEvent to completeLoginFlow, and that step saves
 * the user and finishes the activity. Phone numbers go either to a server-side OTP action or to
 * Firebase phone verification, and the OTP fragment receives the verification id, resend token and
 * social fields kept on this fragment. Every Rx request is added to one CompositeDisposable, which
 * is created in onActivityCreated and disposed in onDestroy, so views bound in onCreateView must
 * exist before any listener or request runs.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.hbb20.CountryCodePicker
import retrofit2.HttpException
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSDK
import com.truecaller.android.sdk.TruecallerSdkScope
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.models.ErrorResponseEvolok
import com.garvefen.vikatan.ui.main.models.LoginModel
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.garvefen.vikatan.utils.worker.InitializeBasicsWorker
import com.wang.avi.AVLoadingIndicatorView
import com.webengage.sdk.android.WebEngage
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.encodeBase64
import analytics.inflateView
import analytics.isNetworkAvailable
import analytics.isValidEmail
import analytics.isValidPhone
import analytics.showLongToast
import analytics.showShortToast
import app.data.remote.AccountService
import app.preferences.LocalPreferenceManager
import app.state.RequestParams
import app.viewmodels.AccountViewModel
import app.viewmodels.LoginViewModel
import app.viewmodels.SessionViewModel
import app.onboarding.OnboardingFragment
import app.events.LoginEventLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Keeps all login progress in mutable fields that the click handlers, Rx callbacks and SDK
 * callbacks share. That state includes the identifier being entered, the email/registration flags,
 * the Firebase verification data and the last social login, and every callback reads and writes
 * these fields on the main thread.
 */
class LoginFragment : BaseFragment() {
    /**
     * Set by the text watcher on every edit: true when the trimmed text looks like a phone number,
     * false otherwise.
     */
    var phoneInputDetected = false
    /**
     * Stays null until Firebase's onCodeSent stores it, and openOtpScreen passes whatever value it
     * holds at that moment, so the server-OTP and email-OTP paths can pass null.
     */
    var verificationId: String? = null
    /**
     * Filled together with verificationId in onCodeSent and handed to OtpFragment as a parcelable,
     * so that screen can ask Firebase to resend the code.
     */
    var resendToken: PhoneAuthProvider.ForceResendingToken? = null
    private var googleSignInClient: GoogleSignInClient? = null
    private var credentialsClient: CredentialsClient? = null
    private var callbackManager: CallbackManager? = null
    private var authViewModel: SessionViewModel? = null
    private var loginViewModel: LoginViewModel? = null
    /**
     * Becomes true only when requestEmailOtp gets a 404 for an email address. With a non-empty
     * password, onContinueClicked then sends a generate_otp action instead of a password login.
     * Any edit to the identifier, and the start of requestPhoneOtp or requestEmailOtp, reset it to
     * false.
     */
    var emailFlow = false
    /**
     * Every social button sets this to false. When it is true, loginWithIdentifier links the
     * social token through loginWithAccessToken before refreshing. OtpFragment and
     * OnboardingFragment also receive it as the migration flag.
     */
    var registrationFlow = false
    private var dialog: Dialog? = null
    /**
     * Created in onActivityCreated. Before that, the null-safe add calls skip every request.
     */
    private var disposables3: CompositeDisposable? = null
    var phoneOrEmailInput: TextInputEditText? = null
    var passwordInput: TextInputEditText? = null
    private var passwordLayout: LinearLayout? = null
    var errorText: TextView? = null
    private var passwordErrorText: TextView? = null
    var countryCodePicker: CountryCodePicker? = null
    private var getOtpButton: TextView? = null
    var googleButton: ImageView? = null
    private var facebookButton: ImageView? = null
    var progressBar: AVLoadingIndicatorView? = null
    private var passwordToggleIcon: AppCompatImageView? = null
    private var termsText: TextView? = null
    var truecallerButton: ImageView? = null
    private var mobileContinueLayout: LinearLayout? = null
    private var gmailContinueLayout: RelativeLayout? = null
    private var backButton: ImageButton? = null
    private var otpLayout: LinearLayout? = null
    var mainContainer: NestedScrollView? = null
    var gmailContainer: RelativeLayout? = null
    private var continueButton: TextView? = null
    fun getContinueButton(): TextView? = continueButton
    private var loginTypeText: TextView? = null
    private var firebaseAuth: FirebaseAuth? = null
    private var loginApi: AccountViewModel? = null
    /**
     * Holds either the trimmed email or the picker's country code joined to the typed digits with
     * no plus sign. For example, "91" and "12345678" give "9112345678", and requestPhoneOtp,
     * sendPhoneVerification and loginWithIdentifier prepend "+" when they send it.
     */
    private var enteredIdentifier: String = ""
    /**
     * Matches strings made only of digits, including the empty string, so an empty field in mobile
     * mode first shows the picker and the emptiness check then hides it again.
     */
    var digitsPattern: String = "^[0-9]*$"
    /**
     * Starts true to match the masked password field, and togglePasswordVisibility flips it on
     * each tap.
     */
    private var passwordHidden = true
    private val defaultRequestCode = 1
    /**
     * Request code for the Google sign-in intent. onActivityResult compares against it to route
     * the result to handleGoogleSignInResult.
     */
    private var googleSignInRequestCode = 3
    /**
     * Holds the social access token, not a user id. It is written by loginWithSocialAccount and
     * read by loginWithAccessToken and openOtpScreen, and it stays empty until a social login
     * starts.
     */
    private var socialId: String = ""
    private var socialClientId: String = ""
    private var socialMedium: String = ""
    /**
     * Order matters here: the disposable container and the Google client are created before
     * fetchDeviceUsers can call postLogin, and listeners are attached only after onCreateView has
     * bound the views.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        firebaseAuth = FirebaseAuth.getInstance()
        // postLogin, which fetchDeviceUsers reaches below, adds its subscription to this
        // container, so it must exist first.
        disposables3 = CompositeDisposable()
        configureGoogleSignIn()
        credentialsClient = Credentials.getClient(requireActivity())
        callbackManager = CallbackManager.Factory.create()
        applyTermsColor()
        var npOption: TruecallerSdkScope? = null
        // Online, the social and continue layouts stay unclickable until the device_users response
        // in postLogin turns them back on, whether that request succeeds or fails. Offline,
        // nothing is fetched and a snackbar is shown.
        if (NetworkUtils.isConnected(activity?.applicationContext as Context)) {
            setSocialButtonsEnabled(false)
            fetchDeviceUsers()
        } else showSnackbar(resources.getString(R.string.no_internet))
        continueButton?.setOnClickListener { view -> onContinueClicked(view) }
        getOtpButton?.setOnClickListener { view -> onEmailOtpClicked(view) }
        // Each edit of the identifier hides the error, decides whether to show the country picker,
        // hides the password and OTP views, clears the password and resets emailFlow. Changing the
        // address therefore always restarts the email step.
        phoneOrEmailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                errorText?.visibility = View.GONE
                val phoneNumber = s.toString().trim { it <= ' ' }
                // The digits-only branch applies only while the hint is the mobile one. For
                // example, "12345" in mobile mode shows the picker, while "12345" typed after
                // switching to email mode hides it.
                if (Regex(digitsPattern).matches(phoneNumber) && !s.toString().contains("@") &&
                    phoneOrEmailInput?.hint?.equals(resources.getString(R.string.str_enter_mobilenumber))!!
                ) {
                    countryCodePicker?.visibility = View.VISIBLE
                    phoneInputDetected = true
                } else if (s.toString().contains("(") || s.toString().contains(")")) {
                    countryCodePicker?.visibility = View.VISIBLE
                    phoneInputDetected = true
                } else {
                    countryCodePicker?.visibility = View.GONE
                    phoneInputDetected = false
                }
                // Runs after the branches above, so an empty or blank field always ends with the
                // picker hidden, even in mobile mode.
                if (TextUtils.isEmpty(s.toString().trim { it <= ' ' }))
                    countryCodePicker?.visibility = View.GONE
                hideOtpViews()
                passwordInput?.text?.clear()
                emailFlow = false
            }

            override fun afterTextChanged(s: Editable) {}
        })
        googleButton?.setOnClickListener { view -> onGoogleClicked(view) }
        gmailContainer?.setOnClickListener { view -> onGmailContainerClicked(view) }
        facebookButton?.setOnClickListener { view -> onFacebookClicked(view) }
        passwordToggleIcon?.setOnClickListener { view -> onPasswordVisibilityClicked(view) }
        termsText?.setOnClickListener { view -> onTermsClicked(view) }
        // The Facebook SDK delivers its result through callbackManager, which onActivityResult
        // feeds with every result this fragment receives. This callback therefore fires only after
        // logInWithReadPermissions has been started in onFacebookClicked.
        LoginManager.getInstance()?.registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    logdExt("onSuccess of Facebook login the access token is -  " + loginResult.accessToken)
                    // Asks the Graph API for the profile of the logged-in token. The lambda runs
                    // when the request completes, and any exception inside it is only printed.
                    val request: GraphRequest = GraphRequest.newMeRequest(
                        loginResult.accessToken
                    ) { `object`, _ ->
                        try {
                            val email = `object`?.optString("email")
                            val name = `object`?.optString("name")
                            // An empty or missing email stops the flow with an error dialog,
                            // because loginWithSocialAccount uses the email as the account
                            // username.
                            if (!TextUtils.isEmpty(email)) {
                                progressBar?.visibility = View.VISIBLE
                                loginWithSocialAccount(
                                    "facebook",
                                    getString(R.string.facebook_app_id),
                                    name!!,
                                    email!!,
                                    loginResult.accessToken.token
                                )
                            } else showErrorDialog(getString(R.string.facebook_login_failed_msg))
                            // Runs after both branches, so the Facebook SDK session ends once the
                            // token has been handed over or rejected.
                            LoginManager.getInstance().logOut()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Limits the response to name and email, the only two fields the callback
                    // reads.
                    val parameters = Bundle()
                    parameters.putString("fields", "name,email")
                    request.parameters = parameters
                    request.executeAsync()
                }

                // Cancel and error only hide the progress that onFacebookClicked showed. No
                // tracking event is sent for either.
                override fun onCancel() {
                    progressBar?.visibility = View.GONE
                    logdExt("OnCancel of Facebook Login ")
                }

                override fun onError(exception: FacebookException) {
                    progressBar?.visibility = View.GONE
                    logdExt("onError of Facebook Login - " + exception.message)
                    showShortToast(
                        requireContext(),
                        requireActivity().resources?.getString(R.string.login_failed_message)!!
                    )
                }
            })
        // Sends the screen view before the Truecaller setup, so it is tracked even when the
        // activity is missing below.
        trackScreenView("onboard_screen")
        loginTypeText?.setOnClickListener { view -> onUseEmailToggleClicked(view) }
        // Built only while the fragment is attached. truecallerCallback is a property initialised
        // when the fragment is constructed, so it is already set here even though it is declared
        // further down.
        if (activity != null) {
            npOption =
                TruecallerSdkScope.Builder(activity!!, truecallerCallback).consentMode(128)
                    .buttonColor(Color.parseColor("#269457"))
                    .buttonTextColor(Color.parseColor("#FFFFFF"))
                    .loginTextPrefix(0)
                    .loginTextSuffix(0)
                    .ctaTextPrefix(0)
                    .buttonShapeOptions(1024).footerType(1)
                    .consentTitleOption(0)
                    .sdkOptions(16).build()
        }
        // When the Truecaller SDK is usable, the Google icon is shown and the Gmail container is
        // hidden; otherwise the reverse. Either way exactly one Google entry point is visible, and
        // both call startGoogleSignIn.
        if (npOption != null) {
            TruecallerSDK.init(npOption)
            if (TruecallerSDK.getInstance().isUsable) {
                truecallerButton?.visibility = View.VISIBLE
                googleButton?.visibility = View.VISIBLE
                gmailContainer?.visibility = View.GONE
            } else {
                truecallerButton?.visibility = View.GONE
                googleButton?.visibility = View.GONE
                gmailContainer?.visibility = View.VISIBLE
            }
        }
        // The listener captures npOption, which may be null when the fragment was detached above;
        // onTruecallerClicked then does nothing.
        truecallerButton?.setOnClickListener { view -> onTruecallerClicked(npOption, view) }
        mobileContinueLayout?.setOnClickListener { view -> onMobileContinueClicked(view) }
        gmailContinueLayout?.setOnClickListener { view -> onEmailContinueClicked(view) }
        backButton?.setOnClickListener { view -> onBackClicked(view) }
    }

    /**
     * This method is used to configure the Google sign-in client.
     */
    private fun configureGoogleSignIn() {
        // The same client id is used to request both an id token and a server auth code.
        // handleGoogleSignInResult needs the id token and email to proceed, and uses the auth code
        // to choose the token exchange path.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.google_client_id))
            .requestServerAuthCode(getString(R.string.google_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
    }

    /*
     *--------------------------------------------------------------------------------
     * This method is used to display the Google Login Page.
    * --------------------------------------------------------------------------------
    */
    private fun startGoogleSignIn() {
        progressBar?.visibility = View.VISIBLE
        trackEvent("social-continue", "", "gmail")
        // Requires configureGoogleSignIn to have run in onActivityCreated. The result comes back
        // through onActivityResult with googleSignInRequestCode.
        val signInIntent = googleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, googleSignInRequestCode)
    }

    /**
     * This method is used to returns to the activity with the result of the google sign-in attempt.
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled. The catch below
            // then hides the progress and shows the failure toast.
            val account: GoogleSignInAccount = completedTask.getResult(ApiException::class.java)
            // Both the id token and the email must be non-empty. A missing display name is allowed
            // and becomes an empty string.
            if (!TextUtils.isEmpty(account.idToken) && !TextUtils.isEmpty(account.email)) {
                var name = ""
                if (!account.displayName.isNullOrEmpty()) {
                    name = account.displayName!!
                }
                var credential: Credential? = null
                // A credential is built only when the account has both an email and a photo URL.
                // Without a photo nothing is offered to the credentials client.
                if (account.email != null && account.photoUrl != null) {
                    val credentialBuilder =
                        Credential.Builder(account.email!!).setAccountType("https://accounts.google.com")
                            .setName(name).setProfilePictureUri(account.photoUrl!!)
                    credential = credentialBuilder.build()
                }
                // Saving the credential runs alongside the login request. Its outcome is handled
                // in onCredentialSaved and does not affect the login.
                if (credential != null) requestCredentialSave(credential)
                // With a server auth code, loginWithGoogleToken exchanges it for an access token
                // and then calls loginWithSocialAccount. Without one, the login goes straight
                // ahead with an empty token.
                if (account.serverAuthCode != null) {
                    progressBar?.visibility = View.VISIBLE
                    loginWithGoogleToken(account.serverAuthCode!!, account.idToken!!, name, account.email!!)
                } else {
                    progressBar?.visibility = View.VISIBLE
                    loginWithSocialAccount(
                        "google",
                        getString(R.string.google_client_id),
                        name,
                        account.email!!,
                        ""
                    )
                }
                // Clears the cached Google account once its data has been handed on, so the next
                // attempt goes through the sign-in intent again.
                googleSignInClient!!.signOut()
            } else {
                // In this branch the progress bar shown by startGoogleSignIn stays as it was; only
                // the toast appears.
                if (context != null) showLongToast(
                    context!!,
                    getString(R.string.login_failed_message)
                )
            }
        } catch (e: ApiException) {
            progressBar?.visibility = View.GONE
            if (context != null) showLongToast(context!!, getString(R.string.login_failed_message))
        }
    }

    /**
     * This method is used to save the Google account credential.
     */
    private fun requestCredentialSave(credential: Credential) {
        // If credentialsClient is still null, no save is attempted and no callback runs.
        val request = credentialsClient?.save(credential)
        request?.addOnCompleteListener { task ->
            onCredentialSaved(
                task
            )
        }
    }

    /**
     * Shows a confirmation once the credential is saved, or asks the user to resolve the save.
     */
    private fun onCredentialSaved(task: Task<Void>) {
        // The success toast needs the fragment to be attached, because requireContext would throw
        // otherwise.
        if (task.isSuccessful && activity != null) {
            Toast.makeText(requireContext(), "Credentials saved", Toast.LENGTH_SHORT).show()
        }
        val exception = task.exception
        // A resolvable failure launches the system resolution UI on the activity with request code
        // 2. A failure to send that intent is caught and ignored.
        if (exception is ResolvableApiException) {
            try {
                activity?.let { exception.startResolutionForResult(it, 2) }
            } catch (e: IntentSender.SendIntentException) {
            }
        }
    }

    /**
     * Hideing Password and OTP fields
     */
    private fun hideOtpViews() {
        // The password layout, OTP layout and get-OTP button are always hidden and shown together.
        passwordLayout?.visibility = View.GONE
        otpLayout?.visibility = View.GONE
        getOtpButton?.visibility = View.GONE
    }

    /**
     * Showing Password and OTP fields
     */
    private fun showOtpViews() {
        // Only requestEmailOtp calls this, after the email check succeeds, which shows the
        // password field and the email OTP button.
        passwordLayout?.visibility = View.VISIBLE
        otpLayout?.visibility = View.VISIBLE
        getOtpButton?.visibility = View.VISIBLE
    }

    /**
     * Request Otp to the User's Mobile
     */
    private fun requestPhoneOtp() {
        // Sends the number with a leading "+" to the mobile check first. The success handler and a
        // 404 failure then pick the same next step from the picker's country code.
        emailFlow = false
        progressBar?.visibility = View.VISIBLE
        // The Disposable returned by subscribe is added to disposables3, so onDestroy cancels it.
        // The success branch leaves the progress bar visible because postLogin or Firebase
        // verification continue the flow.
        disposables3?.add(loginViewModel?.sendMobileOtp("+$enteredIdentifier")
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                continueButton?.isClickable = true
                logdExt("success")
                // The network is checked again after the response, because the next step starts a
                // new request.
                if (NetworkUtils.isConnected(requireContext())) {
                    // When the picker code is "91", the number is sent to the server as a
                    // generate_otp action with the number in email_id. Any other code goes to
                    // Firebase phone verification.
                    if (countryCodePicker?.selectedCountryCode == "91") {
                        enteredIdentifier = countryCodePicker?.selectedCountryCode + phoneOrEmailInput?.text.toString().trim()
                        val object1 = JsonObject()
                        object1.addProperty("ev_guid", "")
                        object1.addProperty("deviceid", AppConstants.getAndroidId(requireContext()))
                        object1.addProperty("version", "5.6.4.3")
                        object1.addProperty("appId", "com.garvefen")
                        object1.addProperty("si", "")
                        object1.addProperty("os", AppConstants.getOsVersion())
                        object1.addProperty("platform", AccountService.platform)
                        // Gson's JsonObject keeps one entry per key, so this second version
                        // property replaces the first with the same value.
                        object1.addProperty("version", "5.6.4.3")
                        object1.addProperty("devicetype", AccountService.deviceType)
                        object1.addProperty("action", "generate_otp")
                        object1.addProperty("email_id", enteredIdentifier)
                        postLogin(object1)
                    } else {
                        // Rebuilds the identifier from the current field and picker, without a
                        // plus. sendPhoneVerification adds the plus for Firebase.
                        enteredIdentifier = countryCodePicker?.selectedCountryCode + phoneOrEmailInput?.text.toString().trim()
                        sendPhoneVerification(enteredIdentifier)
                    }
                } else showSnackbar(resources.getString(R.string.no_internet))
            }, { error: Throwable ->
                continueButton?.isClickable = true
                progressBar?.visibility = View.GONE
                if (error is HttpException) {
                    logeExt("error message: " + error.message)
                    logeExt("error code: " + error.code())
                    // A 404 from the mobile check leads to the same OTP routing as success. Other
                    // HTTP codes and non-HTTP errors end here with a toast.
                    if (error.code() == 404) {
                        if (countryCodePicker?.selectedCountryCode == "91") {
                            enteredIdentifier = countryCodePicker?.selectedCountryCode + phoneOrEmailInput?.text.toString().trim()
                            val object1 = JsonObject()
                            object1.addProperty("ev_guid", "")
                            object1.addProperty("deviceid", AppConstants.getAndroidId(requireContext()))
                            object1.addProperty("version", "5.6.4.3")
                            object1.addProperty("appId", "com.garvefen")
                            object1.addProperty("si", "")
                            object1.addProperty("os", AppConstants.getOsVersion())
                            object1.addProperty("platform", AccountService.platform)
                            object1.addProperty("version", "5.6.4.3")
                            object1.addProperty("devicetype", AccountService.deviceType)
                            object1.addProperty("action", "generate_otp")
                            object1.addProperty("email_id", enteredIdentifier)
                            postLogin(object1)
                        } else {
                            enteredIdentifier = countryCodePicker?.selectedCountryCode + phoneOrEmailInput?.text.toString().trim()
                            sendPhoneVerification(enteredIdentifier)
                        }
                    }
                }
                // The failure toast is skipped only for a 404 HttpException, since that case has
                // already continued the login above.
                if (error !is HttpException || error.code() != 404) showShortToast(requireContext(), getString(R.string.login_failed_message))
                logdExt(error.localizedMessage)
            })!!)
    }

    /**
     * This method is used to start the Firebase phone verification for the given number.
     */
    private fun sendPhoneVerification(phoneNum: String) {
        // Any exception from building or starting the Firebase request is printed and swallowed,
        // which leaves the progress bar visible.
        try {
            progressBar?.visibility = View.VISIBLE
            // For example, "9112345678" is sent to Firebase as "+9112345678".
            verifyPhoneNumber("+$phoneNum")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * This method is used to change the Hint and input type
     */
    private fun toggleLoginMode() {
        // The mode is read from the toggle label, which always names the other mode. validateInput
        // later reads the hint set here to choose between email and phone checks.
        if (loginTypeText?.text != null) {
            if (loginTypeText?.text!! == resources.getString(R.string.str_useemail)) {
                phoneOrEmailInput?.text?.clear()
                phoneOrEmailInput?.hint = resources.getString(R.string.str_enter_emailid)
                // Clearing the text fires the text watcher, which also hides the OTP views, clears
                // the password and resets emailFlow.
                phoneOrEmailInput?.inputType = 48
                countryCodePicker?.visibility = View.GONE
                loginTypeText?.text = resources.getString(R.string.str_usemobileno)
                errorText?.visibility = View.GONE
            } else if (loginTypeText?.text!! == resources.getString(R.string.str_usemobileno)) {
                phoneOrEmailInput?.text?.clear()
                phoneOrEmailInput?.hint = resources.getString(R.string.str_enter_mobilenumber)
                // Switching back to mobile shows the picker at once. The text watcher then hides
                // it again because the cleared field is empty.
                phoneOrEmailInput?.inputType = 3
                countryCodePicker?.visibility = View.VISIBLE
                loginTypeText?.text = resources.getString(R.string.str_useemail)
                errorText?.visibility = View.GONE
            }
        }
    }

    /**
     * This method is used to check the entered email and show the password and OTP options
     */
    private fun requestEmailOtp() {
        // Checks the email with the server. Success reveals the password and OTP options. A 404
        // switches to the OTP-based flow by posting generate_otp and setting emailFlow. A 409
        // shows the server's message.
        emailFlow = false
        progressBar?.visibility = View.VISIBLE
        // The button stays unclickable until one of the callbacks below turns it back on.
        continueButton?.isClickable = false
        disposables3?.add(loginViewModel?.sendEmailOtp(enteredIdentifier)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                progressBar?.visibility = View.GONE
                continueButton?.isClickable = true
                logdExt("success")
                // The password and OTP views appear only when the identifier contains "@", which
                // onContinueClicked already ensured before calling here.
                if (enteredIdentifier.contains("@")) showOtpViews()
            }, { error: Throwable ->
                progressBar?.visibility = View.GONE
                continueButton?.isClickable = true
                if (error is HttpException) {
                    logeExt("error message: " + error.message)
                    logeExt("error code: " + error.code())
                    // Only 404 and 409 are handled. Other HTTP codes and non-HTTP errors are only
                    // logged, with the progress hidden and the button enabled again.
                    when (error.code()) {
                        // Sets emailFlow before postLogin, so a later tap on continue with a
                        // password also goes through generate_otp.
                        404 -> {
                            if (enteredIdentifier.contains("@")) {
                                emailFlow = true
                                val object1 = JsonObject()
                                object1.addProperty("ev_guid", "")
                                object1.addProperty("deviceid", AppConstants.getAndroidId(requireContext()))
                                object1.addProperty("version", "5.6.4.3")
                                object1.addProperty("appId", "com.garvefen")
                                object1.addProperty("si", "")
                                object1.addProperty("os", AppConstants.getOsVersion())
                                object1.addProperty("platform", AccountService.platform)
                                object1.addProperty("version", "5.6.4.3")
                                object1.addProperty("devicetype", AccountService.deviceType)
                                object1.addProperty("action", "generate_otp")
                                object1.addProperty(
                                    "email_id",
                                    phoneOrEmailInput?.text.toString().trim())
                                postLogin(object1)
                            }
                        }
                        // The error body is parsed into ErrorResponseEvolok, and its message is
                        // shown only when Gson returns an object.
                        409 -> if (error.response()?.errorBody().toString().isNotEmpty()) {
                            val errorResponse: ErrorResponseEvolok? = Gson().fromJson(
                                error.response()?.errorBody()?.string(),
                                object : TypeToken<ErrorResponseEvolok>() {}.type
                            )
                            if (errorResponse != null) Toast.makeText(requireContext(), errorResponse.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                logdExt(error.localizedMessage)
            })!!)
    }

    /**
     * This method is used to send the verification code and open the OTP screen once it is sent
     */
    private fun verifyPhoneNumber(phoneNumber: String) {
        // Firebase waits TIME_OUT seconds (60) for the code, and the current activity is used for
        // any verification UI Firebase shows.
        val options = PhoneAuthOptions.newBuilder(firebaseAuth!!)
            .setPhoneNumber(phoneNumber)
            .setTimeout(TIME_OUT, TimeUnit.SECONDS)
            .setActivity(requireActivity())
            .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                // Instant or auto-retrieved verification is ignored here. The code is always
                // entered on the OTP screen that onCodeSent opens.
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {}
                // Only invalid-credential and quota errors produce a snackbar. Every failure hides
                // the progress and lets the button be tapped again.
                override fun onVerificationFailed(e: FirebaseException) {
                    progressBar?.visibility = View.GONE
                    if (e is FirebaseAuthInvalidCredentialsException) {
                        Snackbar.make(
                            mainContainer!!, "Invalid request.",
                            Snackbar.LENGTH_LONG
                        ).show()
                    } else if (e is FirebaseTooManyRequestsException) {
                        Snackbar.make(mainContainer!!, "Quota exceeded.", Snackbar.LENGTH_LONG).show()
                    }
                    continueButton?.isClickable = true
                }

                override fun onCodeSent(
                    verificationId: String,
                    token: PhoneAuthProvider.ForceResendingToken
                ) {
                    progressBar?.visibility = View.GONE
                    // Both fields must be stored before openOtpScreen, because that method reads
                    // verificationId and resendToken from the fragment, not from its arguments.
                    this@LoginFragment.verificationId = verificationId
                    resendToken = token
                    continueButton?.isClickable = true
                    // The first argument tells OtpFragment that this is the Firebase verification
                    // path, with no server request id.
                    openOtpScreen(true, "", false)
                }
            })
            .build()
        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    /**
     * This method is used to check the phone number exists and log in the verified account
     */
    private fun checkAccountExists(phoneNumber: String) {
        // Gets the number from the Truecaller profile. It runs the mobile check first and only on
        // success posts a verified_account_login action. A failed check only hides the progress.
        var phoneNumber = phoneNumber
        disposables3?.add(loginViewModel?.sendMobileOtp(phoneNumber)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                logdExt("success")
                if (NetworkUtils.isConnected(requireContext())) {
                    // Removes the first character when the number contains "+", so "+9112345678"
                    // becomes "9112345678" for the username.
                    if (phoneNumber.contains("+"))
                        phoneNumber = phoneNumber.removeRange(0, 1)
                    val `object` = JsonObject()
                    // The exist flag marks the account as already verified. postLogin's handler
                    // for this action stores the sessions and refreshes the account.
                    `object`.addProperty("action", "verified_account_login")
                    `object`.addProperty("username", phoneNumber.trim())
                    `object`.addProperty("exist", true)
                    postLogin(`object`)
                } else {
                    showSnackbar(resources.getString(R.string.no_internet))
                    progressBar?.visibility = View.GONE
                }
            }, { error: Throwable ->
                progressBar?.visibility = View.GONE
                logdExt(error.localizedMessage)
            })!!)
    }

    /**
     * This method is used to get Session id and verify the accounts
     */
    private fun loginWithIdentifier(loginMethod: String) {
        progressBar?.visibility = View.VISIBLE
        // Builds a password-login body with a realm, brand, channel, one identifier and one
        // password validator, and sends it through loginViewModel.signUp.
        val jsonObject = JsonObject()
        jsonObject.addProperty("realmName", "default_realm")
        jsonObject.addProperty("brand", "Vikatan")
        jsonObject.addProperty("channel", "ANDROID_MOBILE_APP")
        val identifierArray = JsonArray()
        val identifierObject = JsonObject()
        // Mobile logins use the mobile scheme and send the identifier with a "+". Any other method
        // uses the default scheme and sends the identifier unchanged.
        if (loginMethod == "mobile_number") {
            jsonObject.addProperty("authenticationSchemeName", "mobile")
            identifierObject.addProperty("name", loginMethod)
            identifierObject.addProperty("value", "+$enteredIdentifier")
        } else {
            jsonObject.addProperty("authenticationSchemeName", "default")
            identifierObject.addProperty("name", loginMethod)
            identifierObject.addProperty("value", enteredIdentifier)
        }
        identifierArray.add(identifierObject)
        // The password is sent exactly as typed, without trimming.
        val validatorsArray = JsonArray()
        val validatorsObject = JsonObject()
        validatorsObject.addProperty("name", "password")
        validatorsObject.addProperty("value", passwordInput?.text.toString())
        validatorsArray.add(validatorsObject)
        jsonObject.add("identifiers", identifierArray)
        jsonObject.add("validators", validatorsArray)
        disposables3?.add(loginViewModel?.signUp(jsonObject)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ jsonResult: JsonObject ->
                continueButton?.isClickable = true
                progressBar?.visibility = View.GONE
                logdExt("success")
                // Without a mainSession in the response nothing more happens: the progress is
                // hidden and the user stays on this screen.
                if (jsonResult.get("mainSession") != null) {
                    val sessionId =
                        jsonResult.get("mainSession").asJsonObject["sessionId"].asString
                    val secureSessionId =
                        jsonResult.get("secureSession").asJsonObject["sessionId"].asString
                    AppUtils.putStringPref(requireActivity(), "ev_ss", sessionId)
                    AppUtils.putStringPref(requireActivity(), "ev_secure_ss", secureSessionId)
                    // Each later account call receives this header, built from the secure session
                    // id just stored.
                    val evolokHeader =
                        "Evolok evolok.api.service=registration evolok.api.secureSessionId=$secureSessionId"
                    // The guid from the response is used as the refresh token. registrationFlow
                    // decides whether the stored social token is linked first through
                    // loginWithAccessToken.
                    if (registrationFlow) {
                        loginWithAccessToken(jsonResult["guid"].asString, evolokHeader)
                    } else {
                        loginWithRefreshToken(jsonResult["guid"].asString, evolokHeader)
                    }
                }
            }, { error: Throwable ->
                continueButton?.isClickable = true
                progressBar?.visibility = View.GONE
                // Errors that are not HTTP exceptions are only logged. For HTTP errors the
                // server's error message is shown when the body parses.
                if (error is HttpException) if (error.response()?.errorBody().toString().isNotEmpty()) {
                    val errorResponse: ErrorResponseEvolok? = Gson().fromJson(
                        error.response()?.errorBody()?.string(),
                        object : TypeToken<ErrorResponseEvolok>() {}.type
                    )
                    if (errorResponse != null) Toast.makeText(requireContext(), errorResponse.message, Toast.LENGTH_SHORT).show()
                }
                logdExt(error.localizedMessage)
            })!!)
    }

    /**
     * This method is used to check the Incoming Email And password
     */
    private fun onContinueClicked(view: View) {
        // Decides the next step from the identifier and the password field. Offline taps only show
        // the snackbar, and the keyboard is hidden in every case.
        if (NetworkUtils.isConnected(requireContext())) {
            // validateInput chooses between the email and phone checks from the hint, not from the
            // text, and shows its own error text when the check fails.
            if (validateInput(phoneOrEmailInput?.text.toString().trim())) {
                continueButton?.isClickable = false
                // Containing "@" is what selects the email path, independent of the mode toggle.
                if (phoneOrEmailInput?.text.toString().trim().contains("@")) {
                    enteredIdentifier = phoneOrEmailInput?.text.toString().trim()
                    // With no password: if the password field is still hidden, this is the first
                    // tap and the email is checked; if it is already shown, the empty password is
                    // reported and the button is enabled again.
                    if (passwordInput?.text.toString() == "") {
                        val passwordVisible = passwordLayout?.let { it.visibility == View.VISIBLE }
                        if (!passwordVisible!!) {
                            passwordErrorText?.visibility = View.GONE
                            requestEmailOtp()
                        } else {
                            passwordErrorText?.visibility = View.VISIBLE
                            passwordErrorText?.text = "Invalid Password"
                            continueButton?.isClickable = true
                        }
                    } else if (emailFlow) {
                        if (passwordInput?.text.toString().isNotEmpty()) {
                            val object1 = JsonObject()
                            object1.addProperty("ev_guid", "")
                            object1.addProperty("deviceid", AppConstants.getAndroidId(requireContext()))
                            object1.addProperty("version", "5.6.4.3")
                            object1.addProperty("appId", "com.garvefen")
                            object1.addProperty("si", "")
                            object1.addProperty("os", AppConstants.getOsVersion())
                            object1.addProperty("platform", AccountService.platform)
                            object1.addProperty("version", "5.6.4.3")
                            object1.addProperty("devicetype", AccountService.deviceType)
                            object1.addProperty("action", "generate_otp")
                            object1.addProperty(
                                "email_id",
                                phoneOrEmailInput?.text.toString().trim())
                            postLogin(object1)
                        } else {
                            passwordErrorText?.visibility = View.VISIBLE
                            passwordErrorText?.text = "Please Enter password"
                            continueButton?.isClickable = true
                        }
                    } else
                        loginWithIdentifier("email_address")
                } else {
                    // The phone path always takes the picker code plus the trimmed field, for
                    // example "91" and "12345678" giving "9112345678".
                    enteredIdentifier = countryCodePicker?.selectedCountryCode + phoneOrEmailInput?.text.toString().trim()
                    continueButton?.isClickable = false
                    requestPhoneOtp()
                }
            }
        } else showSnackbar(resources.getString(R.string.no_internet))
        // Runs on every path, including offline and failed validation.
        AppConstants.hideKeyboard(view)
    }

    /**
     * Requests a one-time code for the address stored in enteredIdentifier. That value is set by
     * onContinueClicked before the get-OTP button becomes visible.
     */
    private fun onEmailOtpClicked(view: View) {
        if (NetworkUtils.isConnected(requireContext())) {
            val `object` = JsonObject()
            `object`.addProperty("realmName", "default_realm")
            `object`.addProperty("authenticationSchemeName", "default")
            val identifierArray = JsonArray()
            val identifierObject = JsonObject()
            identifierObject.addProperty("name", "email_address")
            // Uses the stored identifier rather than the current field text. This matches because
            // any edit to the field hides this button again.
            identifierObject.addProperty("value", enteredIdentifier)
            identifierArray.add(identifierObject)
            `object`.add("identifiers", identifierArray)
            // requestOtp compares this exact header string to decide whether the success toast
            // talks about email or phone.
            requestOtp(`object`, "Evolok evolok.api.service=registration_email")
        } else showSnackbar(resources.getString(R.string.no_internet))
    }

    /**
     * This method is used to post a login action and handle the response by its action
     */
    internal fun postLogin(request: JsonObject) {
        // Every postLogin request uses a header produced by AppUtils.epochBase64. The response's
        // action field then decides which step follows.
        val evolokHeader = AppUtils().epochBase64()
        progressBar?.visibility = View.VISIBLE
        continueButton?.isClickable = false
        disposables3?.add(loginApi?.checkSubscription(evolokHeader, request)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ loginModel: LoginModel ->
                setSocialButtonsEnabled(true)
                // A status other than "1" means failure: the server message is shown, if any, and
                // the failure is tracked with the mode from loginModeOf.
                if (loginModel.status == "1") {
                    when (loginModel.action) {
                        "verify_user", "login" -> {
                            continueButton?.isClickable = true
                            progressBar?.visibility = View.GONE
                        }
                        "verify_otp" -> {
                            continueButton?.isClickable = true
                            progressBar?.visibility = View.GONE
                            // The data field is a JSON string parsed into an object. The session
                            // ids and guid are read from it the same way as in
                            // loginWithIdentifier.
                            val jsonObject1: JsonObject = Gson().fromJson(
                                loginModel.data,
                                object : TypeToken<JsonObject>() {}.type
                            )
                            if (jsonObject1.get("mainSession") != null) {
                                val sessionId =
                                    jsonObject1.get("mainSession").asJsonObject["sessionId"].asString
                                val secureSessionId =
                                    jsonObject1.get("secureSession").asJsonObject["sessionId"].asString
                                AppUtils.putStringPref(requireActivity(), "ev_ss", sessionId)
                                AppUtils.putStringPref(
                                    requireActivity(),
                                    "ev_secure_ss",
                                    secureSessionId
                                )
                                val evolokHeader =
                                    "Evolok evolok.api.service=registration evolok.api.secureSessionId=$secureSessionId"
                                loginWithRefreshToken(jsonObject1.get("guid").asString, evolokHeader)
                            }
                        }
                        "device_users" -> {
                            progressBar?.visibility = View.GONE
                            // The saved-login dialog opens only when both the saved identifier and
                            // the user value are non-empty. Otherwise the response is silently
                            // ignored.
                            if (loginModel.userData != null && !loginModel.userData?.vikUser.isNullOrEmpty() && !loginModel.userData
                                    ?.user.isNullOrEmpty()
                            ) {
                                openSavedLoginDialog(loginModel.userData?.vikUser, loginModel.userData?.user)
                            }
                        }
                        "vikatan_refresh_account" -> {
                            // Tracked before parsing, so a success event is sent even if the data
                            // has no mainSession.
                            trackEvent("login-status", "success", "savedlogin")
                            val userObject: JsonObject = Gson().fromJson(
                                loginModel.data,
                                object : TypeToken<JsonObject>() {}.type
                            )
                            if (userObject.get("mainSession") != null) {
                                val sessionId = userObject.get("mainSession").asJsonObject["sessionId"].asString
                                val secureSessionId = userObject.get("secureSession").asJsonObject["sessionId"].asString
                                AppUtils.putStringPref(requireActivity(), "ev_ss", sessionId)
                                AppUtils.putStringPref(requireActivity(), "ev_secure_ss", secureSessionId)
                                val evolokHeader =
                                    "Evolok evolok.api.service=registration evolok.api.secureSessionId=$secureSessionId"
                                loginWithRefreshToken(userObject["guid"].asString, evolokHeader)
                            }
                        }
                        "otp_login" -> {
                            continueButton?.isClickable = true
                            progressBar?.visibility = View.GONE
                            Toast.makeText(requireContext(), loginModel.message, Toast.LENGTH_LONG)
                                .show()
                        }
                        "generate_otp" -> {
                            continueButton?.isClickable = true
                            progressBar?.visibility = View.GONE
                            Toast.makeText(requireContext(), loginModel.message, Toast.LENGTH_LONG)
                                .show()
                            // The server has sent the code, so the OTP screen opens on the
                            // non-Firebase path with no request id.
                            openOtpScreen(false, "", false)
                        }
                        "verified_account_login", "mobile_number_login" -> {
                            // Both action names are tracked under the truecaller mode. The
                            // verified_account_login request is only sent from the Truecaller
                            // profile flow in checkAccountExists.
                            trackEvent("login-status", "success", "truecaller")
                            val userObject: JsonObject = Gson().fromJson(
                                loginModel.data,
                                object : TypeToken<JsonObject>() {}.type
                            )
                            if (userObject.get("mainSession") != null) {
                                val sessionId =
                                    userObject.get("mainSession").asJsonObject["sessionId"].asString
                                val secureSessionId =
                                    userObject.get("secureSession").asJsonObject["sessionId"].asString
                                AppUtils.putStringPref(requireActivity(), "ev_ss", sessionId)
                                AppUtils.putStringPref(
                                    requireActivity(),
                                    "ev_secure_ss",
                                    secureSessionId
                                )
                                val evolokHeader =
                                    "Evolok evolok.api.service=registration evolok.api.secureSessionId=$secureSessionId"
                                loginWithRefreshToken(userObject["guid"].asString, evolokHeader)
                            }
                        }
                    }
                } else {
                    // Failure with status not "1" hides the progress but leaves the continue
                    // button as postLogin set it.
                    progressBar?.visibility = View.GONE
                    if (loginModel.message != null) Toast.makeText(
                        requireContext(),
                        loginModel.message,
                        Toast.LENGTH_LONG
                    ).show()
                    // loginModeOf maps the request's action to the mode name used in tracking, for
                    // example "vikatan_refresh_account" to "savedlogin".
                    trackEvent("login-status", "failure", loginModeOf(request))
                }
            }, { error: Throwable ->
                progressBar?.visibility = View.GONE
                // Network or parse errors also turn the buttons back on and are tracked as
                // failures, but show no message.
                continueButton?.isClickable = true
                logdExt(error.localizedMessage)
                setSocialButtonsEnabled(true)
                trackEvent("login-status", "failure", loginModeOf(request))
            })!!)
    }

    /**
     * Maps the request's action to a tracking mode: the saved-account refresh becomes
     * "savedlogin", the two verified phone actions become "truecaller", any other action is used
     * as it is, and a missing action gives "".
     */
    private fun loginModeOf(request: JsonObject): String = when (request.get("action")?.asString) {
        "vikatan_refresh_account" -> "savedlogin"
        "verified_account_login", "mobile_number_login" -> "truecaller"
        else -> request.get("action")?.asString ?: ""
    }

    /**
     * Delegates to the activity's back handling. This fragment does not touch its own back stack
     * here.
     */
    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    /**
     * This method is used to log in with a social account
     */
    private fun loginWithSocialAccount(
        medium: String, id: String,
        name: String, email: String, accessToken: String
    ) {
        // The medium, client id and token are stored before the request, so loginWithAccessToken
        // and openOtpScreen can read them later, even if this request fails.
        progressBar?.visibility = View.VISIBLE
        socialMedium = medium
        socialId = accessToken
        socialClientId = id
        val `object` = JsonObject()
        // The email is sent as the username and the social token as id. A Google login without a
        // server auth code sends an empty id.
        `object`.addProperty("action", "other_login")
        `object`.addProperty("name", name)
        `object`.addProperty("username", email)
        `object`.addProperty("id", accessToken)
        // The registration source string embeds the app version shown across this class.
        `object`.addProperty("reg", "ANDROID_APP/RegisterLoginHomePage/5.6.4.3")
        `object`.addProperty("le_reg", AppConstants.getDeviceSessionId(context))
        `object`.addProperty("medium", medium)
        val evolokHeader = AppUtils().epochBase64()
        // Shares postLogin's header scheme but handles its own response. Success stores sessions
        // and refreshes with the returned guid, and a failed status is tracked under the medium
        // name.
        disposables3?.add(loginApi?.checkSubscription(evolokHeader, `object`)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ loginModel: LoginModel ->
                progressBar?.visibility = View.GONE
                // A response with status "1" but no mainSession stops quietly after the success
                // event.
                if (loginModel.status == "1") {
                    trackEvent("login-status", "success", medium)
                    val userObject: JsonObject = Gson().fromJson(
                        loginModel.data,
                        object : TypeToken<JsonObject>() {}.type
                    )
                    if (userObject.get("mainSession") != null) {
                        val sessionId = userObject.get("mainSession").asJsonObject["sessionId"].asString
                        val secureSessionId = userObject.get("secureSession").asJsonObject["sessionId"].asString
                        AppUtils.putStringPref(requireActivity(), "ev_ss", sessionId)
                        AppUtils.putStringPref(requireActivity(), "ev_secure_ss", secureSessionId)
                        val sessionHeader =
                            "Evolok evolok.api.service=registration evolok.api.secureSessionId=$secureSessionId"
                        loginWithRefreshToken(userObject["guid"].asString, sessionHeader)
                    }
                } else {
                    // Only a failed status is tracked. A transport error below only hides the
                    // progress and logs.
                    if (loginModel.message != null) Toast.makeText(
                        requireContext(),
                        loginModel.message,
                        Toast.LENGTH_LONG
                    ).show()
                    trackEvent("login-status", "failure", medium)
                }
            }, { error: Throwable ->
                progressBar?.visibility = View.GONE
                logdExt(error.localizedMessage)
            })!!)
    }

    /**
     * This method is used to open Google login
     */
    private fun onGoogleClicked(v: View) {
        if (NetworkUtils.isConnected(requireContext())) {
            registrationFlow = false
            startGoogleSignIn()
        } else showSnackbar(resources.getString(R.string.no_internet))
    }

    /**
     * This method is used to open Google login
     */
    private fun onGmailContainerClicked(v: View) {
        if (NetworkUtils.isConnected(requireContext())) {
            registrationFlow = false
            startGoogleSignIn()
        } else showSnackbar(resources.getString(R.string.no_internet))
    }

    /**
     * This method is used to open Facebook login
     */
    private fun onFacebookClicked(v: View) {
        // Facebook's login UI starts from this fragment, so its result reaches this fragment's
        // onActivityResult and is forwarded to callbackManager.
        if (NetworkUtils.isConnected(requireContext())) {
            registrationFlow = false
            trackEvent("social-continue", "", "facebook")
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"))
            progressBar?.visibility = View.VISIBLE
        } else showSnackbar(resources.getString(R.string.no_internet))
    }

    /**
     * This method is used to check the Password visibility
     */
    private fun onPasswordVisibilityClicked(v: View) {
        // The actual toggling lives in togglePasswordVisibility, which keeps passwordHidden and
        // the icon in step.
        togglePasswordVisibility()
    }

    /**
     * This method is used to open the terms and conditions page
     */
    private fun onTermsClicked(v: View) {
        // The terms URL comes from a string resource and opens through AppUtils' Chrome tab
        // helper.
        val url = requireContext().resources.getString(R.string.vikatan_term_and_condition)
        AppUtils().openInChromeTab(requireContext(), Uri.parse(url))
    }

    /**
     * This method is used to toggle the Email or Mobile
     */
    private fun onUseEmailToggleClicked(v: View) {
        toggleLoginMode()
    }

    /**
     * This method is used to link the social access token to the account
     */
    private fun loginWithAccessToken(accessToken: String, evolokHeader: String) {
        // The accessToken parameter receives the guid from loginWithIdentifier, and the body
        // carries the social token and client id saved by the last loginWithSocialAccount call. If
        // no social login has run, both are empty strings.
        progressBar?.visibility = View.VISIBLE
        val object1 = JsonObject()
        object1.addProperty("access_token", socialId)
        object1.addProperty("client_id", socialClientId)
        // socialMedium picks the network on the service side. The guid and header identify the
        // account just logged in by password.
        disposables3?.add(loginViewModel?.loginWithSocialNetwork(socialMedium, accessToken, evolokHeader, object1)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                continueButton?.isClickable = true
                logdExt("success")
                progressBar?.visibility = View.GONE
                // After linking succeeds, the same guid is used as the refresh token, which
                // continues the normal refresh and profile chain.
                loginWithRefreshToken(accessToken, evolokHeader)
            }, { error: Throwable ->
                continueButton?.isClickable = true
                logdExt(error.localizedMessage)
                progressBar?.visibility = View.GONE
                // A failed link ends the flow with only the server's message, if the error body
                // parses.
                if (error is HttpException) if (error.response()?.errorBody().toString().isNotEmpty()) {
                    val errorResponse: ErrorResponseEvolok? = Gson().fromJson(
                        error.response()?.errorBody()?.string(),
                        object : TypeToken<ErrorResponseEvolok>() {}.type
                    )
                    if (errorResponse != null) Toast.makeText(requireContext(), errorResponse.message, Toast.LENGTH_SHORT).show()
                }
            })!!)
    }

    /**
     * This method is used to get the google login details
     */
    private fun loginWithGoogleToken(
        serverAuthCode: String,
        idToken: String,
        name: String,
        emailAddress: String
    ) {
        // Offline, the progress shown by handleGoogleSignInResult is hidden and no exchange
        // happens.
        if (isNetworkAvailable(requireContext())) {
            val jsonObject = JsonObject()
            // The server auth code is Base64-encoded with the analytics helper before it is sent.
            jsonObject.addProperty("code", encodeBase64(serverAuthCode))
            disposables3?.add(loginApi?.getGoogleAccessToken(jsonObject)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ response: JsonObject ->
                    continueButton?.isClickable = false
                    logdExt("success")
                    // The response field is Base64 text of a JSON object. For example, if the
                    // decoded JSON has an access_token field "t", then "t" is passed on as the
                    // social token.
                    var decodedResponse = String(
                        Base64.decode(
                            response["response"].asString, Base64.DEFAULT
                        ), StandardCharsets.UTF_8
                    )
                    // Throws if the decoded text is not JSON or has no access_token, in which case
                    // loginWithSocialAccount is not reached.
                    decodedResponse = JsonParser.parseString(decodedResponse).asJsonObject["access_token"].asString
                    // The exchanged access token replaces the empty token that the no-auth-code
                    // branch in handleGoogleSignInResult would send.
                    loginWithSocialAccount(
                        "google",
                        getString(R.string.google_client_id),
                        name,
                        emailAddress,
                        decodedResponse
                    )
                }, { error: Throwable ->
                    progressBar?.visibility = View.GONE
                    continueButton?.isClickable = true
                    logdExt(error.localizedMessage)
                })!!)
        } else {
            // Uses the same no-internet message as the other handlers.
            showSnackbar(getString(R.string.no_internet))
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * This method is used to build the user details from the profile response
     */
    private fun saveLoggedInUser(profile: JsonObject, medium: String?) {
        // Turns the profile response into a UserDetail and then sends the login event, which in
        // turn finishes the login.
        val userDetail = UserDetail()
        // Both branches build the same pattern, using the default locale and time zone, so the
        // join date is in device-local time.
        val dateFormat: SimpleDateFormat = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        } else {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        }
        // created is read as epoch milliseconds and formatted as "yyyy-MM-dd HH:mm:ss".
        val date = dateFormat.format(Date(profile["userProfile"].asJsonObject["created"].asLong))
        userDetail.joinDate = date.toString()
        // Each attribute is a name/value pair. Names not listed below are ignored, and a repeated
        // name overwrites the earlier value.
        for (item in profile["userProfile"].asJsonObject["attributes"].asJsonArray) {
            when (item.asJsonObject["name"].asString) {
                "email_address" -> userDetail.email = item.asJsonObject["value"].asString
                "first_name" -> userDetail.name = item.asJsonObject["value"].asString
                "mobile_number" -> {
                    var mobileTxt = item.asJsonObject["value"].asString
                    if (mobileTxt != null) {
                        // Drops the first character when the value contains "+", for example
                        // "+9112345678" becomes "9112345678".
                        if (mobileTxt.contains("+")) mobileTxt = mobileTxt.removeRange(0, 1)
                        userDetail.mobile = mobileTxt
                    }
                }
                "legacy_referral_code" -> {
                    // The same value fills both the referral and the invite code.
                    userDetail.referralCode = item.asJsonObject["value"].asString
                    userDetail.inviteCode = item.asJsonObject["value"].asString
                }
                "legacy_uid" -> userDetail.userId = item.asJsonObject["value"].asString
                "password" -> userDetail.password = item.asJsonObject["value"].asString
            }
        }
        // fetchUserProfile passes its loginMode here, and in this class that is the guid given to
        // loginWithRefreshToken, so loginType receives that value.
        if (medium != null) userDetail.loginType = medium
        sendEvolokEvent(userDetail)
    }

    /**
     * This method is used to send the login event to the Evolok event api
     */
    private fun sendEvolokEvent(userDetail: UserDetail) {
        // Reads the main session id stored by the login step and the session and device tracking
        // ids from preferences. The !! below throws if any of them is missing.
        progressBar?.visibility = View.VISIBLE
        // ev_ss is written by every login path just before loginWithRefreshToken, so it holds the
        // session from the current login.
        val mainSessionId = AppUtils.getStringPref(requireContext(), "ev_ss")
        val sessionTrackingId = AppUtils.getStringPref(requireContext(), "ev_sid")
        val deviceTrackingId = AppUtils.getStringPref(requireContext(), "ev_did")
        // Arguments are positional: page type "article", event source "storePage", the mobile-app
        // channel and flag, fixed brand and publisher names, a read time of 0, and empty strings
        // for every page, story, plan and price field.
        postEvolokEvent(
            "", true, "vikatan", "", "", "", "", "article", "ANDROID_MOBILE_APP", "",
            mainSessionId!!, sessionTrackingId!!, deviceTrackingId!!, 0L, "", "", "",
            "storePage", "", "", "vikatan", "", "", "", "", "", "", userDetail
        )
    }

    /**
     * This method is used to post the Evolok event and finish the login once the request completes
     */
    private fun postEvolokEvent(
        eventId: String?, isMobileApp: Boolean, brand: String?, pageUrl: String?, pageTitle: String?,
        sectionName: String?, authorName: String?, pageType: String?, channel: String?, referrer: String?,
        mainSessionId: String?, sessionTrackingId: String?, deviceTrackingId: String?, readTime: Long?,
        storyId: String?, storyTitle: String?, campaign: String?, eventSource: String?, planId: String?,
        planName: String?, publisher: String?, productId: String?, productName: String?, price: String?,
        currency: String?, couponCode: String?, utmSource: String?, userDetail: UserDetail?
    ) {
        // Null strings become "" and a null read time becomes 0, and three trailing empty strings
        // fill the view model's extra parameters.
        progressBar?.visibility = View.VISIBLE
        disposables3?.add(loginViewModel?.sendArticleEvent(
            eventId ?: "", isMobileApp, brand ?: "", pageUrl ?: "", pageTitle ?: "",
            sectionName ?: "", authorName ?: "", pageType ?: "", channel ?: "", referrer ?: "",
            mainSessionId ?: "", sessionTrackingId ?: "", deviceTrackingId ?: "", readTime ?: 0L,
            storyId ?: "", storyTitle ?: "", campaign ?: "", eventSource ?: "", planId ?: "",
            planName ?: "", publisher ?: "", productId ?: "", productName ?: "", price ?: "",
            currency ?: "", couponCode ?: "", utmSource ?: "", "", "", ""
        )?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                // Success and failure both end in completeLoginFlow, so a failed event never
                // blocks the login.
                completeLoginFlow(userDetail)
            }, { error: Throwable ->
                logdExt("error from  evolok Event Api info === $error")
                progressBar?.visibility = View.GONE
                // Only a 404 with a parsable body shows the server's message before continuing.
                if (error is HttpException) {
                    if (error.code() == 404 && error.response()?.errorBody().toString().isNotEmpty()) {
                        val errorResponse: ErrorResponseEvolok? = Gson().fromJson(
                            error.response()?.errorBody()?.string(),
                            object : TypeToken<ErrorResponseEvolok>() {}.type
                        )
                        if (errorResponse != null) Toast.makeText(requireContext(), errorResponse.message, Toast.LENGTH_SHORT).show()
                    }
                }
                completeLoginFlow(userDetail)
            })!!)
    }

    /**
     * This method is used to call the fetch user request
     */
    private fun fetchUserProfile(loginMode: String?, scheme: String) {
        // loginMode is the value used as refresh token and scheme is the session header. On
        // success the profile JSON goes to saveLoggedInUser.
        progressBar?.visibility = View.VISIBLE
        disposables3?.add(loginViewModel?.login(loginMode, scheme)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ jsonObject: JsonObject ->
                continueButton?.isClickable = true
                logdExt("success")
                // loginMode!! throws if loginWithRefreshToken was called with a null token, since
                // that path also ends here.
                saveLoggedInUser(jsonObject, loginMode!!)
            }, { error: Throwable ->
                progressBar?.visibility = View.GONE
                continueButton?.isClickable = true
                logdExt(error.localizedMessage)
                // A failed profile fetch stops the chain here, so the user stays on the login
                // screen with the server message.
                if (error is HttpException) if (error.response()?.errorBody().toString().isNotEmpty()) {
                    val errorResponse: ErrorResponseEvolok? = Gson().fromJson(
                        error.response()?.errorBody()?.string(),
                        object : TypeToken<ErrorResponseEvolok>() {}.type
                    )
                    if (errorResponse != null) Toast.makeText(requireContext(), errorResponse.message, Toast.LENGTH_SHORT).show()
                }
            })!!)
    }

    /**
     * This method is used to refresh the account session and then fetch the user profile
     */
    private fun loginWithRefreshToken(refreshToken: String?, evolokHeader: String) {
        // A null token skips the refresh and goes straight to fetchUserProfile.
        if (refreshToken != null) {
            progressBar?.visibility = View.VISIBLE
            // Refreshes with the token, the Android id, the platform and the app version. The
            // result may carry an analytics event name.
            disposables3?.add(loginApi?.refreshSession(
                refreshToken,
                AppConstants.getAndroidId(requireContext()),
                AccountService.platform, "5.6.4.3"
            )
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ loginModel: LoginModel ->
                    continueButton?.isClickable = true
                    progressBar?.visibility = View.GONE
                    // A status other than "1" ends the chain without fetching the profile, while a
                    // transport error below still fetches it.
                    if (loginModel.status == "1") {
                        // A non-empty event name is sent both to the simple tracker and to
                        // Firebase with an empty bundle.
                        if (loginModel.eventName != null && loginModel.eventName!!.isNotEmpty()) {
                            AnalyticsTracker.instance.trackSimpleEvent(loginModel.eventName!!)
                            val params = Bundle()
                            AnalyticsTracker().logFirebaseEvent(loginModel.eventName!!, params)
                            // Only the exact name "FreeTrialActivated" sets the preference flag to
                            // "Y".
                            if (loginModel.eventName.equals("FreeTrialActivated")) {
                                AppUtils.putStringPref(
                                    activity as Activity,
                                    "FreeTrialActivated", "Y"
                                )
                                logdExt("===FREE_TRIAL_ACTIVATED")
                            }
                        }
                        // The refresh token and header are passed on unchanged and become the
                        // loginMode and scheme of the profile request.
                        fetchUserProfile(refreshToken, evolokHeader)
                    }
                }, { e: Throwable ->
                    progressBar?.visibility = View.GONE
                    logdExt("error : " + e.localizedMessage)
                    fetchUserProfile(refreshToken, evolokHeader)
                })!!)
        } else fetchUserProfile(refreshToken, evolokHeader)
    }

    /*
     *--------------------------------------------------------------------------------
     *This method is used to validate phone number and move to the OTP verification screen.
     * --------------------------------------------------------------------------------
    */
    fun validateInput(phoneOrEmail: String): Boolean {
        // The hint set by toggleLoginMode decides which rules apply, so an address typed in mobile
        // mode is checked as a phone number. The !! throws if the field or hint is null.
        if (phoneOrEmailInput?.hint?.equals(resources.getString(R.string.str_enter_emailid))!!) {
            // isValidEmail receives the view, not the string, and reads the text itself.
            if (phoneOrEmailInput?.let { isValidEmail(it) }!!) {
                errorText?.visibility = View.GONE
                return true
            } else {
                errorText?.visibility = View.VISIBLE
                errorText?.text = "Invalid Email Id"
                return false
            }
        } else {
            // Phone input must pass isValidPhone and have at least 7 characters. For example
            // "123456" fails the length check and "1234567" passes it.
            if (phoneOrEmailInput?.let { isValidPhone(it, phoneOrEmail) }!! &&
                phoneOrEmailInput?.length()!! >= 7
            ) {
                errorText?.visibility = View.GONE
                return true
            } else {
                errorText?.visibility = View.VISIBLE
                errorText?.text = "Invalid phone number"
                return false
            }
        }
    }

    /**
     * This method is used to check password visibility
     */
    private fun togglePasswordVisibility() {
        // When the password is visible, the mask is restored and the visibility_on icon is shown;
        // when it is hidden, removing the transformation shows plain text and the visibility_off
        // icon is shown.
        if (!passwordHidden) {
            passwordHidden = true
            passwordInput?.transformationMethod = PasswordTransformationMethod()
            passwordToggleIcon?.setImageDrawable(
                activity?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.visibility_on
                    )
                }
            )
        } else {
            passwordHidden = false
            // A null transformation method shows the typed characters as they are.
            passwordInput?.transformationMethod = null
            passwordToggleIcon?.setImageDrawable(
                activity?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.visibility_off
                    )
                }
            )
        }
    }

    /**
     * This method is used to change the apply color code
     */
    fun applyTermsColor() {
        ContextCompat.getColor(requireContext(), R.color.terms_txt_color)
    }

    /**
     * This method is used to open the mobile number flow
     */
    private fun onMobileContinueClicked(v: View) {
        // Tracks the choice, then opens the onboarding screen in mobile mode.
        trackEvent("mobile-continue", "", "mobile")
        openVerificationFragment(true)
    }

    /**
     * This method is used to open the email flow
     */
    private fun onEmailContinueClicked(v: View) {
        trackEvent("email-continue", "", "email")
        openVerificationFragment(false)
    }

    /**
     * This method is used to Open Verification fragment
     */
    private fun openVerificationFragment(flow: Boolean) {
        // The argument keys are read from throwaway OnboardingFragment instances. The mode flag is
        // true for mobile and false for email, and registrationFlow is passed as the social
        // migration flag.
        val onboardingFragment = OnboardingFragment()
        val args = Bundle()
        args.putBoolean(OnboardingFragment().getOnboardModeKey(), flow)
        args.putBoolean(OnboardingFragment().getMigrationToSocialKey(), registrationFlow)
        onboardingFragment.arguments = args
        // Adds the onboarding screen through callback with a slide-left transition. If callback is
        // null nothing opens.
        callback?.openFragment(
            onboardingFragment,
            onboardingFragment.getScreenName(),
            "slide_left"
        )
    }

    /**
     * This method is used to track the screen view
     */
    private fun trackScreenView(screenName: String) {
        // Sends the screen name to Firebase through AnalyticsTracker and to WebEngage with no
        // attributes, then to AppUtils together with the previous screen name.
        val analytics = WebEngage.get().analytics()
        val bundle = Bundle()
        val attributes = HashMap<String, Any>()
        AnalyticsTracker.instance.logFirebaseEvent(screenName, bundle)
        analytics.track(screenName, attributes)
        // previousScreenName stays "" unless a non-empty preference was stored.
        var previousScreenName: String = ""
        try {
            // The stored previous screen name is read once and then cleared, so only the first
            // screen view after it was set receives it.
            if (!AppUtils.getStringPref(requireContext(), "previousScreenName").isNullOrEmpty()) {
                previousScreenName = AppUtils.getStringPref(requireContext(), "previousScreenName")
                AppUtils.putStringPref(requireContext(), "previousScreenName", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs even if reading the preference threw, using whatever value previousScreenName has
        // by then.
        AppUtils.trackScreenView(requireActivity(), screenName, previousScreenName)
    }

    /**
     * This method is used to track the Events
     */
    fun trackEvent(eventName: String, status: String, mode: String) {
        // Builds one event payload and sends it both to AnalyticsTracker and, when the ping
        // preference allows, to AccountService.pingEvent. Every exception is caught and logged, so
        // tracking never interrupts a login path.
        var ipAddress: String? = ""
        try {
            val iContext: Context? = context
            ipAddress =
                if (iContext != null) AppUtils.getStringPref(iContext, "pulbic_ip_address")
                else null
            val iContext1: Context? = context
            val rfmScore: String? = if (iContext1 != null) AppUtils.getStringPref(
                iContext1,
                "user_rfm_score"
            )
            else null
            // The RFM score preference is parsed as JSON when present. Otherwise an empty object
            // is added to the device block.
            var jsonObject = JsonObject()
            if (!rfmScore.isNullOrEmpty()) {
                jsonObject = Gson().fromJson(rfmScore, JsonObject::class.java)
            }
            val typeJsonObject = JsonObject()
            // timeInMillis is epoch milliseconds, so the time zone given to Calendar does not
            // change the value sent.
            typeJsonObject.addProperty(
                "timestamp",
                Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30")).timeInMillis
            )
            val eventAttribute = JsonObject()
            val params = HashMap<String, String>()
            eventAttribute.addProperty("pageTitle", "Login page")
            eventAttribute.addProperty("PagePath", "")
            eventAttribute.addProperty("source", "app")
            eventAttribute.addProperty("domain", "androidapp")
            eventAttribute.addProperty("UtmSource", "vikatan_androidapp")
            // Status and mode are added only when non-empty. For example,
            // trackEvent("social-continue", "", "gmail") sends only mode "gmail".
            if (status.isNotEmpty()) {
                eventAttribute.addProperty("status", status)
                params["status"] = status
            }
            if (mode.isNotEmpty()) {
                eventAttribute.addProperty("mode", mode)
                params["mode"] = mode
            }
            // installationDetails!! throws if it is not set. The catch below then skips the whole
            // event, including the AnalyticsTracker call.
            eventAttribute.addProperty(
                "UtmCampaign",
                RequestParams.installationDetails!!.appVersionName
            )
            typeJsonObject.addProperty("type", eventName)
            typeJsonObject.add("eventattribute", eventAttribute)
            // The AnalyticsTracker event gets only the status and mode params, not the JSON
            // payload.
            if (activity != null) {
                AnalyticsTracker.instance.trackEvent(
                    activity!!, TrackingSource.EVENT, eventName, params)
            }
            // The device block carries the Android id as cookie, the fixed app version and id, the
            // platform, the IP preference, the default locale's country, the app session id and
            // the RFM object.
            val deviceObj = JsonObject()
            deviceObj.addProperty("devicetype", "mobile")
            deviceObj.addProperty("CookieID", context?.let { AppConstants.getAndroidId(it) })
            deviceObj.addProperty("AppVersion", "5.6.4.3")
            deviceObj.addProperty("AppId", "com.garvefen")
            deviceObj.addProperty("Platform",
                RequestParams.installationDetails?.platform!!)
            deviceObj.addProperty("lpId", "")
            deviceObj.addProperty("ip", ipAddress)
            deviceObj.addProperty("city", "")
            deviceObj.addProperty(
                "country", Locale.getDefault().country
            )
            deviceObj.addProperty("SessionID", context?.let { AppUtils.getStringPref(it, "app_session_id") })
            deviceObj.add("rfm", jsonObject)
            val customerObj = JsonObject()
            var userID = ""
            // Customer fields come from RequestParams.userDetail only when the user is logged in.
            // Otherwise they are empty strings, and userID stays "" for the ping.
            if (GarveFen.instance.isUserLoggedIn()) {
                userID = RequestParams.userDetail.userId!!
                customerObj.addProperty("userId", RequestParams.userDetail.userId)
                customerObj.addProperty(
                    "username", RequestParams.userDetail.name
                )
                customerObj.addProperty(
                    "userType", RequestParams.userDetail.userType
                )
                customerObj.addProperty(
                    "userEmail", RequestParams.userDetail.email
                )
                customerObj.addProperty(
                    "userJoinDate", RequestParams.userDetail.joinDate
                )
            } else {
                customerObj.addProperty("userId", "")
                customerObj.addProperty("username", "")
                customerObj.addProperty("userType", "")
                customerObj.addProperty("userEmail", "")
                customerObj.addProperty("userJoinDate", "")
            }
            customerObj.addProperty("lpId", "")
            customerObj.addProperty("ip", ipAddress)
            customerObj.addProperty("city", "")
            customerObj.addProperty(
                "country", Locale.getDefault().country
            )
            // The payload shape is data{user{cookie, customer}, event{timestamp, type,
            // eventattribute}, device}.
            val browserObj = JsonObject()
            browserObj.addProperty("cookie", context?.let { it1 -> AppConstants.getAndroidId(it1) })
            browserObj.add("customer", customerObj)
            val dataBodyObj = JsonObject()
            dataBodyObj.add("user", browserObj)
            dataBodyObj.add("event", typeJsonObject)
            dataBodyObj.add("device", deviceObj)
            val requestBody = JsonObject()
            requestBody.add("data", dataBodyObj)
            val base_url: String
            var ping = ""
            val iContext2: Context? = context
            // The preference holds a JSON string with ping and base_url fields. The ping is sent
            // only when ping is "Y" and base_url is non-empty.
            val BASE_URL = if (iContext2 != null) AppUtils.getStringPref(
                iContext2,
                "vikatan_ping_base_url"
            )
            else null
            var BaseUrlObj: JsonObject? = null
            if (!TextUtils.isEmpty(BASE_URL)) {
                BaseUrlObj = Gson().fromJson(BASE_URL, object : TypeToken<JsonObject>() {}.type)
            }
            if (BaseUrlObj != null) {
                ping = BaseUrlObj["ping"]!!.asString
                base_url = BaseUrlObj["base_url"]!!.asString
            } else {
                base_url = ""
            }
            // The ping's result and errors are ignored, and its subscription is not added to
            // disposables3.
            if (ping == "Y" && base_url.isNotEmpty()) {
                val accountService = AccountService()
                accountService.pingEvent(userID, requestBody, base_url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ _: Any? -> }) { _: Throwable? -> }
            }
        } catch (e: NullPointerException) {
            // Null-pointer failures, such as a missing installation detail or a null userId while
            // logged in, end here with only a log line.
            logdExt("===$e")
        } catch (e: Exception) {
            logdExt("===$e")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is forwarded to the Facebook callback manager first, which dispatches only
        // the results that belong to it.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        // Google results are matched by googleSignInRequestCode and turned into a task for
        // handleGoogleSignInResult.
        if (requestCode == googleSignInRequestCode) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
        // Truecaller profile share request
        if (requestCode == 100) {
            // Truecaller results are handed to the SDK only while attached. The SDK then calls
            // truecallerCallback.
            logdExt("===callFragmentResult")
            if (activity != null) {
                TruecallerSDK.getInstance()
                    .onActivityResultObtained(activity!!, requestCode, resultCode, data)
            }
        }
        // Called last, after this fragment's own routing.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /*
     * This method is used to finish the login and close the screen.
     */
    @SuppressLint("CheckResult")
    internal fun completeLoginFlow(iLoginUserDetails: UserDetail?) {
        // Ends every successful login: it clears two preferences, queues InitializeBasicsWorker,
        // saves the user, reports success and finishes the activity.
        progressBar?.visibility = View.GONE
        // The preferences and the worker are touched only while attached. The rest of the method
        // still runs and uses activity as it is.
        if (activity != null) {
            AppUtils.putStringPref(requireActivity(), "install_referral_code", "")
            AppUtils.putStringPref(requireActivity(), "myinterest_topics", "")
            val dataSyncRequest = OneTimeWorkRequest.Builder(InitializeBasicsWorker::class.java)
                .build()
            WorkManager.getInstance(requireContext()).enqueue(dataSyncRequest)
        }
        // !! throws for a null user, but postEvolokEvent always passes the detail built in
        // saveLoggedInUser.
        saveUserDetails(iLoginUserDetails!!)
        // RESULT_OK tells whoever started the activity that login succeeded.
        activity?.setResult(Activity.RESULT_OK)
        // Posts a LoginEventLogger on the app's event bus, so subscribers elsewhere can react to
        // the login.
        GarveFen.instance.rxEventBus.post(LoginEventLogger())
        // A "Y" flag means MainActivity is restarted as a fresh task and a FORCE_REGISTER event is
        // logged. The flag is reset to "N" first, so this happens once.
        val forceRegister = AppUtils.getStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN")
        if (!TextUtils.isEmpty(forceRegister) && forceRegister == "Y") {
            AppUtils.putStringPref(
                activity as Activity,
                "REMOTE_CONFIG_SHOW_LOGIN_SCREEN", "N"
            )
            val intent = Intent(activity as Activity, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK removes the existing task's activities before MainActivity
            // starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            val params = Bundle()
            params.putString(AppConstants.userIdKey(), iLoginUserDetails.userId)
            params.putString(AppConstants.mobileKey(), iLoginUserDetails.mobile)
            params.putString(AppConstants.emailKey(), iLoginUserDetails.email)
            AnalyticsTracker().logFirebaseEvent("FORCE_REGISTER", params)
        }
        // Tells the analytics tracker that a user has signed in, for both the forced and the
        // normal path.
        AnalyticsTracker.apply { instance.onUserSignedIn() }
        // Finishes the hosting activity in every case. In the forced case MainActivity has already
        // replaced the task.
        activity?.finish()
    }

    /**
     * This method is used to save the loggedin user details using shared preference.
     */
    private fun saveUserDetails(iLoginUserDetails: UserDetail) {
        // The bundle carries the method "login" plus the user id, mobile and email for the
        // Firebase login event.
        val params = Bundle()
        params.putString("method", "login")
        params.putString(
            AppConstants.userIdKey(),
            iLoginUserDetails.userId
        )
        params.putString(
            AppConstants.mobileKey(),
            iLoginUserDetails.mobile
        )
        params.putString(
            AppConstants.emailKey(),
            iLoginUserDetails.email
        )
        // Replaces the in-memory user that trackEvent and other code read as the current user.
        RequestParams.userDetail = iLoginUserDetails
        // The whole UserDetail is stored as JSON under SP_USER_DETAIL, and only while the fragment
        // has an activity.
        val userString = Gson().toJson(iLoginUserDetails)
        activity?.let { context ->
            context.applicationContext?.let { appContext ->
                val prefManager = LocalPreferenceManager(appContext)
                prefManager.setString("SP_USER_DETAIL", userString)
            }
        }
        // User properties are set before the login event is logged.
        AnalyticsTracker().setUserProperties(iLoginUserDetails)
        AnalyticsTracker().logFirebaseEvent("login", params)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // container!! throws if the fragment is inflated without a parent. Every view field is
        // bound here before onActivityCreated attaches listeners.
        val root = container!!.inflateView(R.layout.login_new_fragment)
        continueButton = root.findViewById(R.id.login_new_fragment_continue)
        loginTypeText = root.findViewById(R.id.login_new_fragment_type)
        // All three view models are scoped to this fragment, so they live as long as it does.
        loginApi = ViewModelProvider(this).get(AccountViewModel::class.java)
        authViewModel = ViewModelProvider(this).get(SessionViewModel::class.java)
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        phoneOrEmailInput = root.findViewById(R.id.login_new_fragment_tet_phone_number)
        passwordInput = root.findViewById(R.id.new_fragment_tet_password)
        passwordLayout = root.findViewById(R.id.login_new_fragment_ll_password)
        errorText = root.findViewById(R.id.login_new_fragment_error_tv)
        passwordErrorText = root.findViewById(R.id.login_new_fragment_password_error_tv)
        countryCodePicker = root.findViewById(R.id.login_new_fragment_ccp)
        getOtpButton = root.findViewById(R.id.login_new_fragment_get_otp)
        googleButton = root.findViewById(R.id.login_new_fragment_gmail)
        gmailContainer = root.findViewById(R.id.ll_cont_with_gmail)
        facebookButton = root.findViewById(R.id.login_new_fragment_fb)
        progressBar = root.findViewById(R.id.login_new_fragment_progress_bar)
        passwordToggleIcon = root.findViewById(R.id.login_new_fragment_iv_show_hide_password)
        termsText = root.findViewById(R.id.login_new_fragment_terms)
        truecallerButton = root.findViewById(R.id.login_new_fragment_truecaller)
        mobileContinueLayout = root.findViewById(R.id.onboard_continue_with_mobile)
        gmailContinueLayout = root.findViewById(R.id.onboard_continue_with_gmail)
        backButton = root.findViewById(R.id.img_login_back)
        otpLayout = root.findViewById(R.id.login_new_fragment_otp_ll)
        mainContainer = root.findViewById(R.id.login_new_fragment_main_container)
        return root
    }

    /**
     * This method is used to start the Truecaller flow
     */
    private fun onTruecallerClicked(iNpOption: TruecallerSdkScope?, v: View) {
        // The scope captured in onActivityCreated is used again to initialise the SDK on each tap.
        // If it is null or the SDK is not usable, the tap does nothing.
        if (NetworkUtils.isConnected(requireContext())) {
            if (iNpOption != null) {
                // Re-initialising here covers the case where onDestroyView has cleared the SDK
                // since the scope was first used.
                TruecallerSDK.init(iNpOption)
                if (TruecallerSDK.getInstance().isUsable) {
                    showTruecallerProfile()
                }
            }
        } else showSnackbar(resources.getString(R.string.no_internet))
    }

    /*
    *--------------------------------------------------------------------------------
    * This is method is used to display the user profile.
    * --------------------------------------------------------------------------------
    */
    private fun showTruecallerProfile() {
        if (activity != null) {
            trackEvent("truecaller-displayed", "", "truecaller")
            // Starts Truecaller's profile request. Its answer returns through onActivityResult to
            // truecallerCallback, which hides this progress on failure.
            TruecallerSDK.getInstance().getUserProfile(activity!!)
            progressBar?.visibility = View.VISIBLE
        }
    }

    /**
     * This method is used to show the saved login of this device
     */
    private fun openSavedLoginDialog(userName: String?, user: String?) {
        // Shows a dialog offering the saved account found by device_users, with the identifier
        // masked by AppUtils.
        trackEvent("savedlogin-displayed", "success", "savedlogin")
        val builder = AlertDialog.Builder(requireActivity())
        dialog?.setCancelable(true)
        val customLayout = layoutInflater.inflate(R.layout.onboarding_popup_exituser, null)
        val userText: TextView = customLayout.findViewById<MaterialTextView>(R.id.mtv_email_phonenumber)
        val loginLayout: View = customLayout.findViewById<LinearLayout>(R.id.onboard_pop_login)
        val anotherLoginLayout: View = customLayout.findViewById<LinearLayout>(R.id.onboard_pop_anotherlogin)
        if (userName != null) {
            // The visible text is masked, while the unmasked userName goes to onSavedLoginClicked.
            userText.text = AppUtils().maskUserIdentifier(userName)
        }
        builder.setView(customLayout)
        // Both values are captured as given, so the refresh request sends the saved account
        // exactly as the server returned it.
        loginLayout.setOnClickListener { view -> onSavedLoginClicked(userName, user, view) }
        anotherLoginLayout.setOnClickListener { view -> onAnotherLoginClicked(view) }
        // The created dialog is stored in the dialog field, so onDestroyView and onDestroy can
        // dismiss it.
        dialog = builder.create()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Uses a transparent window background and the DialogTheme2 animations for the custom
        // layout.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogTheme2
        dialog?.show()
    }

    private fun onSavedLoginClicked(userName: String?, user: String?, view: View) {
        // Posts a saved-account refresh with both saved values. postLogin's handler for this
        // action stores the sessions and continues the refresh chain.
        if (NetworkUtils.isConnected(activity?.applicationContext as Context)) {
            trackEvent("login-continue", "", "savedlogin")
            val `object` = JsonObject()
            `object`.addProperty("version", "5.6.4.3")
            `object`.addProperty("appId", "com.garvefen")
            `object`.addProperty("si", "")
            `object`.addProperty("os", AppConstants.getOsVersion())
            `object`.addProperty("platform", AccountService.platform)
            `object`.addProperty("version", "5.6.4.3")
            `object`.addProperty("devicetype", AccountService.deviceType)
            // This action is the one loginModeOf maps to "savedlogin" for failure tracking.
            `object`.addProperty("action", "vikatan_refresh_account")
            `object`.addProperty("vik_user", userName)
            `object`.addProperty("user", user)
            postLogin(`object`)
            // The dialog closes only after the request starts. Offline, it stays open behind the
            // snackbar.
            dialog?.dismiss()
        } else showSnackbar(resources.getString(R.string.no_internet))
    }

    private fun onAnotherLoginClicked(view: View) {
        // Skipping only tracks and closes the dialog, which leaves the normal login options.
        trackEvent("savedlogin-skipped", "", "savedlogin")
        dialog?.dismiss()
    }

    /**
     * This method is used to show an error message in a dialog
     */
    private fun showErrorDialog(message: String) {
        // Shows a one-button dialog with the header visible and the title hidden.
        var alertDialog: AlertDialog? = null
        val builder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)
        val customLayout = LayoutInflater.from(requireContext()).inflate(R.layout.custom_error_alert_view, null)
        builder.setView(customLayout)
        val header = customLayout.findViewById<View>(R.id.error_alert_header) as ConstraintLayout
        val title = customLayout.findViewById<View>(R.id.error_alert_title) as ConstraintLayout
        val messageText = customLayout.findViewById<View>(R.id.tv_error_alert_message) as TextView
        val titleText = customLayout.findViewById<View>(R.id.tv_error_alert_title) as TextView
        val negativeButton = customLayout.findViewById<View>(R.id.error_alert_negative_btn) as Button
        header.visibility = View.VISIBLE
        title.visibility = View.GONE
        messageText.text = message
        // The listener reads alertDialog when clicked, by which time it has been assigned below,
        // so the button closes this dialog.
        negativeButton.setOnClickListener { alertDialog?.dismiss() }
        alertDialog = builder.create()
        alertDialog?.show()
    }

    /**
     * This method is used to show a message with a retry action
     */
    private fun showSnackbar(message: String) {
        // mainContainer!! requires onCreateView to have run. The retry action only dismisses the
        // snackbar; it does not repeat the request.
        val snackBar = Snackbar.make(mainContainer!!, message, Snackbar.LENGTH_LONG)
        snackBar.setAction(getString(R.string.retry)) { snackBar.dismiss() }
        snackBar.show()
    }

    /*
    *--------------------------------------------------------------------------------
    * This TruecallerSDK ITrueCallback interface which contain required callback methods
    * --------------------------------------------------------------------------------
    */
    private val truecallerCallback: ITrueCallback = object : ITrueCallback {

        // A shared profile restores the Truecaller and Google icons and checks the profile's phone
        // number through checkAccountExists.
        override fun onSuccessProfileShared(trueProfile: TrueProfile) {
            logdExt("=== onSuccessProfileShared")
            trackEvent("truecaller-continue", "", "truecaller")
            truecallerButton?.visibility = View.VISIBLE
            googleButton?.visibility = View.VISIBLE
            gmailContainer?.visibility = View.GONE
            val phoneNumber: String = trueProfile.phoneNumber
            // The number is passed as Truecaller gives it, and checkAccountExists strips a leading
            // "+" before posting.
            checkAccountExists(phoneNumber)

        }

        override fun onFailureProfileShared(trueError: TrueError) {
            progressBar?.visibility = View.GONE
            if (activity != null) {
                // Error types 4 and 10 show the not-verified toast. Every other type, including 1,
                // only hides the progress.
                when (trueError.errorType) {
                    1 -> {
                    }
                    4, 10 -> Toast.makeText(
                        activity,
                        " User not Verified on Truecaller",
                        Toast.LENGTH_LONG
                    ).show()
                    else -> {
                    }
                }
            }
        }

        override fun onVerificationRequired(trueError: TrueError) {
            progressBar?.visibility = View.GONE
            if (activity != null) {
                when (trueError.errorType) {
                    1 -> {
                    }
                    // For error types 4 and 10 the Truecaller button is hidden, so the user must
                    // pick another login option.
                    4, 10 -> truecallerButton?.visibility = View.GONE
                    else -> {
                    }
                }
            }
        }

    }

    /**
     * This method is used to fetch device users details
     */
    private fun fetchDeviceUsers() {
        // Asks the server for accounts known on this device, identified by the Android id.
        // postLogin opens the saved-login dialog from the device_users response.
        val `object` = JsonObject()
        `object`.addProperty("deviceid", AppConstants.getAndroidId(requireContext()))
        `object`.addProperty("version", "5.6.4.3")
        `object`.addProperty("appId", "com.garvefen")
        `object`.addProperty("si", "")
        `object`.addProperty("os", AppConstants.getOsVersion())
        `object`.addProperty("platform", AccountService.platform)
        `object`.addProperty("version", "5.6.4.3")
        `object`.addProperty("devicetype", AccountService.deviceType)
        `object`.addProperty("action", "device_users")
        postLogin(`object`)
    }

    /**
     * This method is used to enable or disable the login option buttons
     */
    fun setSocialButtonsEnabled(setEnabled: Boolean) {
        // Only clickability changes, not appearance. The continue button is handled separately by
        // each request.
        mobileContinueLayout?.isClickable = setEnabled
        gmailContinueLayout?.isClickable = setEnabled
        googleButton?.isClickable = setEnabled
        facebookButton?.isClickable = setEnabled
        truecallerButton?.isClickable = setEnabled

    }

    /**
     * This method is used to delete and destroy the dialog
     */
    override fun onDestroy() {
        // Dismisses any saved-login dialog and ends every pending request added to disposables3.
        super.onDestroy()
        dialog?.dismiss()
        disposables3?.clear()
        // After dispose, RxJava disposes any Disposable added to the container at once, so late
        // calls cannot start lasting subscriptions.
        disposables3?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog is closed again with the view, and the Truecaller SDK is cleared.
        // onTruecallerClicked initialises it again when needed.
        dialog?.dismiss()
        TruecallerSDK.clear()
    }

    /**
     * This method is used to send the parameters and call the OTPscreen
     */
    fun openOtpScreen(isPhoneNumberSelected: Boolean, requestId: String, isEmailLogin: Boolean) {
        // Argument keys are read from throwaway OtpFragment instances. The values come from the
        // current fragment state, so verificationId and resendToken are null unless Firebase has
        // sent a code.
        val otpFragment = OtpFragment()
        val bundle = Bundle()
        bundle.putString(OtpFragment().verificationIdKey, verificationId)
        bundle.putParcelable(OtpFragment().resendTokenKey, resendToken)
        bundle.putString(OtpFragment().phoneNumberKey, enteredIdentifier)
        // The three callers differ as follows: Firebase passes true, "" and false, generate_otp
        // passes false, "" and false, and email OTP passes false, the server request id and true.
        bundle.putBoolean(OtpFragment().firebaseOtpKey, isPhoneNumberSelected)
        bundle.putString(OtpFragment().oneTimeReqIdKey, requestId)
        bundle.putBoolean(OtpFragment().existingUserKey, isEmailLogin)
        bundle.putBoolean(OtpFragment().migrationKey, registrationFlow)
        bundle.putString(OtpFragment().socialAuthKey, socialMedium)
        bundle.putString(OtpFragment().socialAccessTokenKey, socialId)
        bundle.putString(OtpFragment().socialClientIdKey, socialClientId)
        otpFragment.arguments = bundle
        // Replaces this screen through callback with a slide-left transition. If callback is null
        // nothing opens.
        callback?.replaceFragment(otpFragment, otpFragment.getScreenName(), "slide_left")
    }


    /**
     * Returns a new LoginFragment with an empty argument bundle. It is an instance method, so it
     * needs an existing fragment to call it on.
     */
    fun newInstance(): LoginFragment {
        val loginFragment = LoginFragment()
        val args = Bundle()
        loginFragment.arguments = args
        return loginFragment
    }

    private fun requestOtp(jsonObj: JsonObject, loginMode: String) {
        var otpRequestID = ""
        progressBar?.visibility = View.VISIBLE
        continueButton?.isClickable = false
        // Sends the identifier body with the given header through verifyEmailOrMobile. On success
        // the request id opens the OTP screen as an existing-user login.
        disposables3?.add(loginViewModel?.verifyEmailOrMobile(jsonObj, loginMode)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ jsonObject: JsonObject ->
                continueButton?.isClickable = true
                logdExt("success")
                progressBar?.visibility = View.GONE
                // The request id must be present. Its string form then becomes the request id
                // passed to OtpFragment.
                if (jsonObject.get("oneTimePasswordRequestId").toString().isNotEmpty()) {
                    otpRequestID = jsonObject["oneTimePasswordRequestId"].asString
                    openOtpScreen(false, otpRequestID, true)
                    // The email toast is chosen only when loginMode equals the exact header that
                    // onEmailOtpClicked passes; any other header gets the phone text.
                    if (loginMode == "Evolok evolok.api.service=registration_email") Toast.makeText(
                        requireContext(),
                        getString(R.string.otp_success_email),
                        Toast.LENGTH_SHORT
                    ).show() else Toast.makeText(
                        requireContext(),
                        getString(R.string.otp_success_phone),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }, { error: Throwable ->
                continueButton?.isClickable = true
                logdExt(error.localizedMessage)
                progressBar?.visibility = View.GONE
                if (error is HttpException) {
                    logeExt("error message: " + error.message)
                    logeExt("error code: " + error.code())
                    // HTTP failures log the code and show the parsed server message. Other
                    // failures are only logged.
                    if (error.response()?.errorBody().toString().isNotEmpty()) {
                        val errorResponse: ErrorResponseEvolok? = Gson().fromJson(error.response()?.errorBody()?.string(), object : TypeToken<ErrorResponseEvolok>(){}.type)
                        if (errorResponse != null) Toast.makeText(requireContext(), errorResponse.message, Toast.LENGTH_SHORT).show()
                    }
                }
            })!!)
    }

    companion object {
        /**
         * Seconds Firebase waits for the verification code in verifyPhoneNumber.
         */
        private const val TIME_OUT = 60L

        /**
         * Lets other code start the refresh, profile and finish chain on a given fragment, with
         * the same null-token behaviour as loginWithRefreshToken.
         */
        fun startSessionLogin(fragment: LoginFragment, refreshToken: String?, evolokHeader: String) =
            fragment.loginWithRefreshToken(refreshToken, evolokHeader)
    }
}
