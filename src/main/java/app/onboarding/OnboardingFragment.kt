/*
 * Runs sign-in on one of two screens, chosen by a boolean argument: a mobile screen offering
 * Truecaller or a typed number, and an email screen offering One Tap, password or email OTP. Each
 * path asks LoginViewModel whether the account exists, with a 404 meaning new, then posts a JSON
 * action through AccountViewModel.login. A reply with session ids is stored in preferences and
 * continues through loginWithEvolok, completeUserProfile, postEvolokEvent and fetchLoginEvent to
 * finishLogin, which saves the user and closes the activity. Every request runs on the io
 * scheduler, returns on the main thread and joins the shared disposables, and showLoading and
 * hideLoading bracket them.
 */
package app.onboarding

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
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
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import app.data.remote.AccountService
import app.events.LoginEventLogger
import app.preferences.LocalPreferenceManager
import app.state.RequestParams
import app.ui.fragments.BaseFragment
import app.ui.fragments.FeedbackFragment
import app.ui.fragments.OtpFragment
import app.viewmodels.AccountViewModel
import app.viewmodels.LoginViewModel
import app.viewmodels.StateViewModel
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.inflateView
import analytics.isValidEmail
import analytics.isValidPhone
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.hbb20.CountryCodePicker
import retrofit2.HttpException
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSDK
import com.truecaller.android.sdk.TruecallerSdkScope
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.models.ErrorResponseEvolok
import com.garvefen.vikatan.ui.main.models.LoginModel
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.garvefen.vikatan.utils.worker.InitializeBasicsWorker
import com.wang.avi.AVLoadingIndicatorView
import com.webengage.sdk.android.Analytics
import com.webengage.sdk.android.WebEngage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class OnboardingFragment : BaseFragment() {

    /**
     * Argument key for the screen choice. An explicit true shows the mobile screen and sets up
     * Truecaller; false, or no arguments, shows the email screen and sets up One Tap.
     */
    private val onboardModeKey = "onboardmobileoremail"
    /**
     * Argument key read by resetForm. When true and an email is also given under
     * migrationEmailKey, the email screen fills that address and starts continueLogin without a
     * tap.
     */
    private val migrationToSocialKey = "ismigrationtosocial"
    private val migrationEmailKey = "migrationtosocial_email"
    /**
     * Null when the fragment has no arguments. onViewCreated and onActivityCreated test it with ==
     * true, so null acts like false.
     */
    private var onboardMobileOrEmail: Boolean? = false
    /**
     * Username of the current attempt: an email address, or country code plus digits without '+',
     * such as 919876543210. Whether it contains '@' decides if later results are tracked as email
     * or as mobile.
     */
    private var enteredUsername = ""
    /**
     * Starts true because the password field starts masked. togglePasswordVisibility flips it
     * together with the field's transformation and icon.
     */
    private var isPasswordHidden = true
    /**
     * accessToken, clientId and socialAuth are copied from the arguments by resetForm. They are
     * sent to OtpFragment, and loginWithSocialToken uses them. A missing argument becomes the text
     * "null" through toString().
     */
    private var accessToken = ""
    private var clientId = ""
    private var socialAuth = ""
    private val socialAuthKey = "social_auth"
    private val socialAccessTokenKey = "social_access_token"
    private val socialClientIdKey = "social_client_id"
    /**
     * Request code passed to startIntentSenderForResult for both One Tap requests;
     * onActivityResult uses it to tell the One Tap result apart from the Truecaller one.
     */
    private val oneTapRequestCode = 2

    /**
     * Bound in onCreateView. Every request call uses ?. on these, so a call made before binding
     * does nothing and then fails at the !! after subscribe.
     */
    private var loginViewModel: LoginViewModel? = null
    private var onboardingViewModel: AccountViewModel? = null
    private var stateViewModel: StateViewModel? = null
    /**
     * Every subscription started here is added to the base class's disposables.
     */
    private val compositeDisposable get() = disposables

    /**
     * Set in onActivityCreated. verifyMobileWithFirebase uses it with !!, so phone verification
     * can only start after that.
     */
    private var auth: FirebaseAuth? = null
    /**
     * oneTapClient and both requests are built only on the email screen. signInRequest offers
     * saved passwords and accounts already used with this app, and may pick one automatically.
     * signUpRequest offers every Google account on the device.
     */
    private lateinit var oneTapClient: SignInClient
    private lateinit var signInRequest: BeginSignInRequest
    private lateinit var signUpRequest: BeginSignInRequest
    /**
     * View references set in onCreateView. They are nullable, so most calls through ?. on them do
     * nothing until the view exists.
     */
    private var emailInput: TextInputEditText? = null
    private var passwordInput: TextInputEditText? = null
    private var showHidePasswordIcon: AppCompatImageView? = null
    private var emailButtonGroup: RelativeLayout? = null
    private var getEditMailButton: ImageButton? = null
    private var emailContinueLayout: LinearLayout? = null
    private var titleText: TextView? = null
    private var sendOtpButton: Button? = null
    private var mainContainer: NestedScrollView? = null
    private var countryCodePicker: CountryCodePicker? = null
    private var phoneInput: TextInputEditText? = null
    private var phoneErrorText: TextView? = null
    private var backButton: ImageView? = null
    private var getOtpLayout: LinearLayout? = null
    private var passwordErrorText: TextView? = null
    private var emailLoginLayout: LinearLayout? = null
    private var helpText: TextView? = null
    private var progressBar: AVLoadingIndicatorView? = null
    private var emailErrorText: TextView? = null
    private var emailScreen: RelativeLayout? = null
    private var mobileNumberScreen: LinearLayout? = null

    /**
     * verificationId and resendToken are filled by the phone-auth onCodeSent callback and passed
     * on to OtpFragment. On the server OTP paths they may still be null when OtpFragment is
     * opened.
     */
    private var verificationId: String? = null
    private var resendToken: PhoneAuthProvider.ForceResendingToken? = null
    /**
     * Copied from the arguments in resetForm. After a successful password login it sends the flow
     * to loginWithSocialToken instead of straight to loginWithEvolok.
     */
    private var isMigrating = false
    /**
     * Reset to false by verifyEmailAccount and set true when that check fails with 404.
     * continueLogin uses it to choose between an OTP request and a password login, and the OTP
     * body sends exist as its opposite.
     */
    private var isExistingUser = false
    /**
     * Set true when sendMobileOtp answers 404; this class only ever sets it to true. The mobile
     * requests send exist as !userNotFound, and OtpFragment receives it under mobileKey.
     */
    private var userNotFound = false
    private var isLoginScreenEnabled = true

    /**
     * Receives the Truecaller profile result started by showTruecallerPrompt. Its failure paths
     * call hideLoading to undo the showLoading made there, and success moves on to
     * loginWithTruecallerNumber with the shared phone number.
     */
    private val truecallerCallback: ITrueCallback = object : ITrueCallback {
        override fun onFailureProfileShared(trueError: TrueError) {
            hideLoading()
            // Only error types 4 and 10 show a toast; any other failure just makes the buttons
            // clickable again.
            if (activity != null && trueError.errorType != 1 &&
                (trueError.errorType == 4 || trueError.errorType == 10)
            ) {
                Toast.makeText(activity, " User not Verified on Truecaller", Toast.LENGTH_LONG).show()
            }
        }

        // Tracked as truecaller-continue before the number is checked with the server.
        override fun onSuccessProfileShared(trueProfile: TrueProfile) {
            logdExt("=== onSuccessProfileShared")
            trackEvent("truecaller-continue", "", "truecaller", false)
            val phoneNumber = trueProfile.phoneNumber
            loginWithTruecallerNumber(phoneNumber)
        }

        override fun onVerificationRequired(trueError: TrueError) {
            hideLoading()
            if (activity != null && trueError.errorType != 1 && trueError.errorType != 4) {
                trueError.errorType
            }
        }
    }

    companion object {

        private var sessionCounter = 1

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun getSendOtpButton(): Button? {
        return sendOtpButton
    }

    /**
     * Help text action: swaps this screen for FeedbackFragment through the host callback, with the
     * slide_left animation name, and only when a callback is attached.
     */
    fun navigateToSignUp() {
        val fragment = FeedbackFragment()
        callback?.apply {
            replaceFragment(fragment, fragment.screenName, "slide_left")
        }
    }

    /**
     * Packs everything OtpFragment needs into its arguments: the phone-auth id and token, the
     * username, whether Firebase checks the code, the request id, the existing-user flag, and the
     * migration and social values. The keys come from OtpFragment instances, so they match what
     * OtpFragment reads. isExistingUser goes under emailKey and userNotFound under mobileKey.
     */
    fun navigateToOtpScreen(isVerifyWithFirebase: Boolean, uecId: String?, isExistUser: Boolean) {
        val fragment = OtpFragment()
        val bundle = Bundle()
        bundle.putString(OtpFragment().verificationIdKey, verificationId)
        bundle.putParcelable(OtpFragment().resendTokenKey, resendToken)
        bundle.putString(OtpFragment().phoneNumberKey, enteredUsername)
        bundle.putBoolean(OtpFragment().firebaseOtpKey, isVerifyWithFirebase)
        bundle.putString(OtpFragment().oneTimeReqIdKey, uecId)
        bundle.putBoolean(OtpFragment().existingUserKey, isExistUser)
        bundle.putBoolean(OtpFragment().migrationKey, isMigrating)
        bundle.putString(OtpFragment().socialAuthKey, socialAuth)
        bundle.putString(OtpFragment().socialAccessTokenKey, accessToken)
        bundle.putString(OtpFragment().socialClientIdKey, clientId)
        bundle.putBoolean(OtpFragment().emailKey, isExistingUser)
        bundle.putBoolean(OtpFragment().mobileKey, userNotFound)
        fragment.arguments = bundle
        callback?.apply {
            replaceFragment(fragment, fragment.screenName, "slide_left")
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated through the container extension. The !! makes a null container
        // throw here.
        val view = container?.inflateView(R.layout.onboarding_new_design)!!
        emailInput = view?.findViewById<TextInputEditText>(R.id.ev_onboard_email)
        passwordInput = view?.findViewById<TextInputEditText>(R.id.ev_onboard_email_pwd)
        showHidePasswordIcon = view?.findViewById<AppCompatImageView>(R.id.onboarding_iv_show_hide_password)
        emailButtonGroup = view?.findViewById<RelativeLayout>(R.id.onboard_email_rl_button_group)
        getEditMailButton = view?.findViewById<ImageButton>(R.id.onboard_edit_mail)
        emailContinueLayout = view?.findViewById<LinearLayout>(R.id.onboard_ll_email_continue)
        titleText = view?.findViewById<TextView>(R.id.tv_title_onboard)
        sendOtpButton = view?.findViewById<Button>(R.id.onboard_send_otp)
        mainContainer = view?.findViewById<NestedScrollView>(R.id.obboarding_main_container)
        countryCodePicker = view?.findViewById<CountryCodePicker>(R.id.onboard_ccp)
        phoneInput = view?.findViewById<TextInputEditText>(R.id.ev_onboard_phone_number)
        phoneErrorText = view?.findViewById<TextView>(R.id.onboard_error_tv)
        backButton = view?.findViewById<ImageView>(R.id.onboarding_back)
        getOtpLayout = view?.findViewById<LinearLayout>(R.id.onboard_get_otp)
        passwordErrorText = view?.findViewById<TextView>(R.id.onboard_passworderror_tv)
        emailLoginLayout = view?.findViewById<LinearLayout>(R.id.onboard_email_login)
        helpText = view?.findViewById<TextView>(R.id.onboarding_help)
        progressBar = view?.findViewById<AVLoadingIndicatorView>(R.id.onboard_progress_bar)
        emailErrorText = view?.findViewById<TextView>(R.id.onboard_emailerror_tv)
        emailScreen = view?.findViewById<RelativeLayout>(R.id.onboard_email_screen)
        mobileNumberScreen = view?.findViewById<LinearLayout>(R.id.onboard_mobile_number_screen)

        // Read before any view model is bound. onViewCreated and onActivityCreated both branch on
        // this value.
        onboardMobileOrEmail = arguments?.getBoolean(onboardModeKey)
        // ViewModelProvider(this) scopes the three view models to this fragment, so they live as
        // long as it does and are not shared with the activity.
        onboardingViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        stateViewModel = ViewModelProvider(this).get(StateViewModel::class.java)
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        return view
    }

    /**
     * Undoes showLoading: the four action views become clickable again and the progress bar is
     * hidden. Calling it twice has the same effect as once.
     */
    fun hideLoading() {
        sendOtpButton?.isClickable = true
        emailLoginLayout?.isClickable = true
        emailContinueLayout?.isClickable = true
        getOtpLayout?.isClickable = true
        progressBar?.visibility = View.GONE
    }

    fun isExistingUser(): Boolean = isExistingUser

    /**
     * Validates the text in emailInput with isValidEmail. On failure it shows the error text and
     * returns false; on success it hides the error. emailInput!! throws before onCreateView.
     */
    fun validateEmail(phoneOrEmail: String): Boolean {
        if (!emailInput!!.isValidEmail()) {
            emailErrorText?.visibility = View.VISIBLE
            emailErrorText?.text = "Invalid Email Id"
            return false
        } else {
            emailErrorText?.visibility = View.GONE
        }
        return true
    }

    fun setExistingUser(value: Boolean) {
        isExistingUser = value
    }

    fun setUserNotFound(value: Boolean) {
        userNotFound = value
    }

    /**
     * Shows one of the two screens. Only the email screen calls resetForm, which reads the social
     * and migration arguments and may start login at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (onboardMobileOrEmail == true) {
            setScreenVisibility(View.VISIBLE, View.GONE)
        } else {
            setScreenVisibility(View.GONE, View.VISIBLE)
            resetForm()
        }
    }

    /**
     * Puts the email screen back at its first step: only the email field and the continue button
     * are shown, and the email field can be edited again. It also reloads the social and migration
     * values. Used on first show and by the edit-mail button. With migration on and an email
     * given, it fills the field and runs continueLogin as if continue had been tapped.
     */
    private fun resetForm() {
        socialAuth = arguments?.getString(socialAuthKey).toString()
        accessToken = arguments?.getString(socialAccessTokenKey).toString()
        clientId = arguments?.getString(socialClientIdKey).toString()
        // getBoolean returns false for a missing key, so the !! throws only when the fragment has
        // no arguments at all.
        isMigrating = arguments?.getBoolean(migrationToSocialKey)!!
        emailInput?.visibility = View.VISIBLE
        passwordInput?.visibility = View.GONE
        showHidePasswordIcon?.visibility = View.GONE
        emailButtonGroup?.visibility = View.GONE
        getEditMailButton?.visibility = View.GONE
        emailContinueLayout?.visibility = View.VISIBLE
        setFormFocusable(true)
        if (isMigrating) {
            if (!arguments?.getString(migrationEmailKey).isNullOrEmpty()) {
                emailInput?.setText(arguments?.getString(migrationEmailKey))
                showLoading()
                continueLogin()
            }
        }
    }

    fun setResendToken(token: PhoneAuthProvider.ForceResendingToken?) {
        resendToken = token
    }

    fun setVerificationId(id: String?) {
        verificationId = id
    }

    /**
     * Blocks repeat taps while a request runs by making the four action views unclickable, and
     * shows the progress bar.
     */
    fun showLoading() {
        sendOtpButton?.isClickable = false
        emailLoginLayout?.isClickable = false
        emailContinueLayout?.isClickable = false
        getOtpLayout?.isClickable = false
        progressBar?.visibility = View.VISIBLE
    }

    /**
     * Signs in to Firebase with a credential verified without a typed code. The listener is bound
     * to the activity, and the result goes to onFirebaseSignInComplete. A null auth means no
     * sign-in is attempted.
     */
    fun signInWithPhoneCredential(credential: PhoneAuthCredential) {
        auth?.signInWithCredential(credential)?.addOnCompleteListener(requireActivity(), this::onFirebaseSignInComplete)
    }

    /**
     * Builds one analytics payload with user, event and device sections. It sends the payload to
     * the ping endpoint when the stored config allows it, and always passes a flat map of status,
     * mode and the new-registration flag to AnalyticsTracker. An empty status or mode is left out,
     * and login-status events carry no new-registration flag. Any exception, such as missing
     * installation details, is logged and the event is dropped.
     */
    fun trackEvent(
        eventName: String,
        status: String,
        loginMode: String,
        isNewRegister: Boolean
    ) {
        try {
            val ip = context?.let { AppUtils.getStringPref(it, "pulbic_ip_address") }
            val rfmJson = context?.let { AppUtils.getStringPref(it, "user_rfm_score") }
            var userJsonObject = JsonObject()
            if (!rfmJson.isNullOrEmpty()) {
                // The stored score JSON becomes the device's rfm object; with no stored value an
                // empty object is sent.
                userJsonObject = Gson().fromJson(rfmJson, JsonObject::class.java)
            }

            val event = JsonObject()
            // timeInMillis is epoch milliseconds and does not depend on the calendar's zone, so
            // the zone given here does not change the value.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"))
            event.addProperty("timestamp", calendar.timeInMillis)
            val eventAttribute = JsonObject()
            val prop: MutableMap<String, String> = HashMap()
            eventAttribute.addProperty("pageTitle", "Login page")
            eventAttribute.addProperty("PagePath", "")
            eventAttribute.addProperty("source", "app")
            eventAttribute.addProperty("domain", "androidapp")
            eventAttribute.addProperty("UtmSource", "vikatan_androidapp")

            if (status.isNotEmpty()) {
                eventAttribute.addProperty("status", status)
                prop["status"] = status
            }

            if (loginMode.isNotEmpty()) {
                eventAttribute.addProperty("mode", loginMode)
                prop["mode"] = loginMode
            }

            if (eventName != "login-status") {
                eventAttribute.addProperty("isnewregistration", isNewRegister)
                prop["isnewregistration"] = isNewRegister.toString()
            }

            val installationDetails = RequestParams.installationDetails
            // The !! makes missing installation details end the method through the catch below,
            // before anything is sent.
            eventAttribute.addProperty("UtmCampaign", installationDetails!!.appVersionName)

            event.addProperty("type", eventName)
            event.add("eventattribute", eventAttribute)
            val device = JsonObject()
            device.addProperty("devicetype", "mobile")
            device.addProperty("CookieID", context?.let { AppConstants.getAndroidId(it) })
            device.addProperty("AppVersion", "5.6.4.3")
            device.addProperty("AppId", "com.garvefen")
            val info = RequestParams.installationDetails
            val platformdata = info?.platform
            device.addProperty("Platform", platformdata!!)
            device.addProperty("lpId", "")
            device.addProperty("ip", ip)
            device.addProperty("city", "")
            device.addProperty("country", Locale.getDefault().country)
            device.addProperty("SessionID", context?.let { AppUtils.getStringPref(it, "app_session_id") })
            device.add("rfm", userJsonObject)

            val customer = JsonObject()
            var userId = ""
            // A logged-in user fills the customer fields. Otherwise they are sent as empty
            // strings, so the object has the same keys either way.
            if (GarveFen.getInstance().isUserLoggedIn()) {
                userId = RequestParams.userDetail.userId!!
                customer.addProperty("userId", RequestParams.userDetail.userId)
                customer.addProperty("username", RequestParams.userDetail.userName)
                customer.addProperty("userType", RequestParams.userDetail.userType)
                customer.addProperty("userEmail", RequestParams.userDetail.emailId)
                customer.addProperty("userJoinDate", RequestParams.userDetail.joinDate)
            } else {
                customer.addProperty("userId", "")
                customer.addProperty("username", "")
                customer.addProperty("userType", "")
                customer.addProperty("userEmail", "")
                customer.addProperty("userJoinDate", "")
            }

            customer.addProperty("lpId", "")
            customer.addProperty("ip", ip)
            customer.addProperty("city", "")
            customer.addProperty("country", Locale.getDefault().country)

            val user = JsonObject()
            user.addProperty("cookie", context?.let { AppConstants.getAndroidId(it) })
            user.add("customer", customer)

            val payload = JsonObject()
            payload.add("user", user)
            payload.add("event", event)
            payload.add("device", device)

            val segmentPayload = JsonObject()
            segmentPayload.add("data", payload)

            var pingReady = ""
            var pingUrl = ""
            // The preference holds a JSON object. Pinging needs its ping field to be "Y" and
            // base_url to be non-empty. A missing field makes get return null, and the !! sends
            // the method into the catch.
            val pingbaseUrlCheck = context?.let { AppUtils.getStringPref(it, "vikatan_ping_base_url") }

            if (!TextUtils.isEmpty(pingbaseUrlCheck)) {
                val pingbaseUrl: JsonObject? =
                    Gson().fromJson(pingbaseUrlCheck, object : TypeToken<JsonObject>() {}.type)
                if (pingbaseUrl != null) {
                    pingReady = pingbaseUrl.get("ping")!!.asString
                    pingUrl = pingbaseUrl.get("base_url")!!.asString
                }
            }
            if (pingReady == "Y" && pingUrl.isNotEmpty()) {
                // Fire and forget: the result and the error are both ignored, and the disposable
                // is not kept.
                AccountService().pingEvent(userId, segmentPayload, pingUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, { })
            }
            activity?.let {
                AnalyticsTracker.getInstance().trackEvent(it, TrackingSource.EVENT, eventName, prop)
            }

        } catch (ne: NullPointerException) {
            logdExt("===$ne")
        } catch (e: Exception) {
            logdExt("===$e")
        }
    }

    fun getEmailInput(): TextInputEditText? {
        return emailInput
    }

    fun getPhoneInput(): TextInputEditText? {
        return phoneInput
    }

    fun getMigrationToSocialKey(): String {
        return migrationToSocialKey
    }

    /**
     * Runs the setup that needs the activity: the Firebase auth instance, the title, the sign-in
     * provider for the chosen screen, every click handler, and the login_screen view event. auth
     * is set here, so phone verification depends on this having run.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        auth = FirebaseAuth.getInstance()

        val colorTitle =
            ContextCompat.getColor(requireContext(), R.color.discover_card_name_text)

        titleText?.text = HtmlCompat.fromHtml(
            "உங்கள் \n" +
                    " <font color=$colorTitle><b> Mobile </b></font>" +
                    "  நம்பரை டைப் செய்க ",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        // The mobile screen uses Truecaller; the email screen uses One Tap.
        if (onboardMobileOrEmail == true) {
            // activity is null only when the fragment is detached. In that case the SDK is not set
            // up and no prompt appears.
            val truecallerSdkScope = activity?.let {
                TruecallerSdkScope.Builder(it, truecallerCallback)
                    .consentMode(128)
                    .buttonColor(Color.parseColor("#269457"))
                    .buttonTextColor(Color.parseColor("#FFFFFF"))
                    .loginTextPrefix(0)
                    .loginTextSuffix(0)
                    .ctaTextPrefix(0)
                    .buttonShapeOptions(1024)
                    .footerType(1)
                    .consentTitleOption(0)
                    .sdkOptions(16)
                    .build()
            }

            if (truecallerSdkScope != null) {
                TruecallerSDK.init(truecallerSdkScope)
                // The Truecaller prompt opens only when the SDK reports it usable. Otherwise the
                // typed-number path is left.
                if (TruecallerSDK.getInstance().isUsable) {
                    showTruecallerPrompt()
                }
            }
        } else {
            // Builds both One Tap requests but starts only signInRequest now. signUpRequest is
            // kept for startOneTapSignIn.
            oneTapClient = Identity.getSignInClient(requireActivity())
            signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(
                    BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build()
                )
                .setGoogleIdTokenRequestOptions(
                    BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(getString(R.string.google_client_id))
                        .setFilterByAuthorizedAccounts(true)
                        .build()
                )
                .setAutoSelectEnabled(true)
                .build()
            signUpRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(
                    BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(getString(R.string.google_client_id))
                        .setFilterByAuthorizedAccounts(false)
                        .build()
                )
                .build()

            // Tries the saved-account request first. A picked account comes back in
            // onActivityResult under oneTapRequestCode.
            oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(requireActivity()) { result ->
                    try {
                        startIntentSenderForResult(
                            result.pendingIntent.intentSender, oneTapRequestCode,
                            null, 0, 0, 0, null
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        "Couldn't start One Tap UI: ${e.localizedMessage}"
                    }
                }
                .addOnFailureListener(requireActivity()) { e ->
                    // No saved credentials found: fall back to the sign-up request.
                    startOneTapSignIn()
                    e.localizedMessage
                }
        }
        // Send OTP runs the phone checks in onSendOtpClick. Get OTP asks for an OTP for the email
        // in the field.
        sendOtpButton?.setOnClickListener {
            onSendOtpClick(it)
        }

        getOtpLayout?.setOnClickListener {
            generateOtp()
        }

        backButton?.setOnClickListener {
            activity?.onBackPressed()
        }

        // Edit mail clears the password and its error and goes back to the email-only step, which
        // also unlocks the email field.
        getEditMailButton?.setOnClickListener {
            passwordInput?.setText("")
            passwordErrorText?.visibility = View.GONE
            resetForm()
        }
        // Both continue actions run the same continueLogin. showLoading first keeps them from
        // being tapped again while a request runs.
        emailContinueLayout?.setOnClickListener {
            showLoading()
            continueLogin()
            AppConstants.hideKeyboard(it)
        }
        emailLoginLayout?.setOnClickListener {
            showLoading()
            continueLogin()
            AppConstants.hideKeyboard(it)
        }
        helpText?.setOnClickListener {
            navigateToSignUp()
        }

        showHidePasswordIcon?.setOnClickListener {
            togglePasswordVisibility()
        }

        // Logged once each time the activity is created for this fragment.
        trackScreenView("login_screen")
    }

    /**
     * Results with request code 100 go to the Truecaller SDK, which then calls truecallerCallback.
     * The One Tap code reads the Google credential and sends its id, the account's email, to
     * checkUsernameLogin. A cancel, a network error or any other ApiException ends without a
     * message and without a request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == 100) {

            logdExt("===callFragmentResult")
            activity?.let {
                TruecallerSDK.getInstance().onActivityResultObtained(it, requestCode, resultCode, data)
            }

        } else {
            when (requestCode) {
                oneTapRequestCode -> try {
                    // Throws ApiException when the sheet was closed or the result holds no
                    // credential.
                    val credential = oneTapClient.getSignInCredentialFromIntent(data)
                    credential.googleIdToken
                    val username = credential.id
                    credential.password
                    credential.displayName
                    trackEvent("onetap-continue", "", "onetap", false)
                    checkUsernameLogin(username)
                } catch (e: ApiException) {
                    when (e.statusCode) {
                        CommonStatusCodes.CANCELED -> {
                        }
                        CommonStatusCodes.NETWORK_ERROR -> {
                        }
                        else -> {
                            "Couldn't get credential from result. (${e.localizedMessage})"
                        }
                    }
                }
            }
        }
        // super runs after this fragment's own handling, for both request codes.
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun getOnboardModeKey(): String {
        return onboardModeKey
    }

    fun getMainContainer(): NestedScrollView? {
        return mainContainer
    }

    fun getCountryCodePicker(): CountryCodePicker? {
        return countryCodePicker
    }

    fun getProgressBar(): AVLoadingIndicatorView? {
        return progressBar
    }

    /**
     * Checks the Truecaller number with sendMobileOtp. If the account exists, or the server
     * answers 404, it asks for a direct verified_account_login with the number minus its first
     * '+'. exist is false after a 404 because setUserNotFound ran first. Other HTTP errors only
     * restore the buttons.
     */
    private fun loginWithTruecallerNumber(phoneNumber: String) {
        isExistingUser = false
        var number = phoneNumber
        compositeDisposable.add(
            loginViewModel?.sendMobileOtp(number)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    logdExt("success")
                    if (NetworkUtils.isConnected(requireContext())) {
                        // Example: "+911234567890" is sent as "911234567890".
                        if (number.contains("+")) {
                            number = number.removeRange(0, 1)
                        }
                        val requestBody = JsonObject().apply {
                            addProperty("action", "verified_account_login")
                            addProperty("username", number.trim())
                            addProperty("exist", !isUserNotFound())
                        }
                        requestOtpLogin(requestBody)
                    } else {
                        val message = resources.getString(R.string.no_internet)
                        showSnackbar(message)
                        hideLoading()
                    }
                }, { throwable ->
                    if (throwable is HttpException) {
                        logeExt("error message: " + throwable.message)
                        logeExt("error code: " + throwable.code())
                        // A 404 means the number has no account yet, so it is recorded as not
                        // found and logged in as new.
                        if (throwable.code() == 404) {
                            setUserNotFound(true)
                            if (number.contains("+")) {
                                number = number.removeRange(0, 1)
                            }
                            val requestBody = JsonObject().apply {
                                addProperty("action", "verified_account_login")
                                addProperty("username", number.trim())
                                addProperty("exist", !isUserNotFound())
                            }
                            requestOtpLogin(requestBody)
                        } else {
                            hideLoading()
                        }
                    }
                    logdExt(throwable.localizedMessage)
                })!!
        )
    }

    fun isUserNotFound(): Boolean {
        return userNotFound
    }

    private fun setScreenVisibility(mobileVisibility: Int, emailVisibility: Int) {
        emailScreen?.visibility = emailVisibility
        mobileNumberScreen?.visibility = mobileVisibility
    }

    /**
     * A null transformation shows the password as plain text. The icon is swapped to match the new
     * state.
     */
    private fun togglePasswordVisibility() {
        if (isPasswordHidden) {
            isPasswordHidden = false
            passwordInput?.transformationMethod = null
            showHidePasswordIcon?.setImageDrawable(activity?.let { ContextCompat.getDrawable(it, R.drawable.visibility_off) })
        } else {
            isPasswordHidden = true
            passwordInput?.transformationMethod = PasswordTransformationMethod()
            showHidePasswordIcon?.setImageDrawable(activity?.let { ContextCompat.getDrawable(it, R.drawable.visibility_on) })
        }
    }

    /**
     * The retry action only dismisses the snackbar. mainContainer is used with !!, so this needs
     * the view to exist.
     */
    private fun showSnackbar(message: String) {
        val snackbar = Snackbar.make(mainContainer!!, message, Snackbar.LENGTH_LONG)
        snackbar.setAction(getString(R.string.retry)
        ) { v ->
            snackbar.dismiss()
        }
        snackbar.show()
    }

    /**
     * Handles an account picked in One Tap. It stores the account as the username and asks
     * sendEmailOtp whether it exists. Success logs in the verified account with exist true. A 404
     * does the same with exist false, but only for a name with '@'. A 409 shows the server's
     * message from the error body. Every error first calls hideLoading, and
     * loginWithVerifiedAccount shows loading again.
     */
    private fun checkUsernameLogin(username: String) {
        showLoading()
        this.enteredUsername = username
        compositeDisposable.add(
            loginViewModel?.sendEmailOtp(this.enteredUsername)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    logdExt("success")
                    val requestBody = JsonObject().apply {
                        addProperty("action", "verified_account_login")
                        addProperty("username", this@OnboardingFragment.enteredUsername)
                        addProperty("exist", true)
                    }
                    loginWithVerifiedAccount(requestBody)
                }, { throwable ->
                    hideLoading()
                    if (throwable is HttpException) {
                        logeExt("error message: ${throwable.message}")
                        logeExt("error code: ${throwable.code()}")

                        when (throwable.code()) {
                            404 -> {
                                if (this@OnboardingFragment.enteredUsername.contains("@")) {
                                    val requestBody = JsonObject().apply {
                                        addProperty("action", "verified_account_login")
                                        addProperty("username", this@OnboardingFragment.enteredUsername)
                                        addProperty("exist", false)
                                    }
                                    loginWithVerifiedAccount(requestBody)
                                }
                            }
                            409 -> {
                                val errorJson = throwable.response()?.errorBody()?.string()
                                if (!errorJson.isNullOrEmpty()) {
                                    val errorResponse: ErrorResponseEvolok? = Gson().fromJson(
                                        errorJson,
                                        object : TypeToken<ErrorResponseEvolok>() {}.type
                                    )
                                    Toast.makeText(requireContext(), errorResponse?.message, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }

                    logdExt(throwable.localizedMessage)
                })!!
        )
    }

    /**
     * Posts a verified-account login with a fresh request id from epochBase64. On status 1 with
     * action verified_account_login and a mainSession in the data, it stores both session ids in
     * preferences and continues with loginWithEvolok marked as One Tap. Any other status shows the
     * server's message and restores the buttons.
     */
    private fun loginWithVerifiedAccount(requestBody: JsonObject) {
        showLoading()
        val uecId = AppUtils().epochBase64()
        compositeDisposable.add(
            onboardingViewModel?.login(uecId, requestBody)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ loginModel: LoginModel ->
                    if (loginModel.status == "1") {
                        if (loginModel.action == "verified_account_login") {
                            val userInfo: JsonObject =
                                Gson().fromJson(loginModel.data, object : TypeToken<JsonObject>() {}.type)
                            if (userInfo.get("mainSession") != null) {
                                val mainSession = userInfo.get("mainSession").asJsonObject.get("sessionId").asString
                                val secureSessionID = userInfo.get("secureSession").asJsonObject.get("sessionId").asString
                                AppUtils.putStringPref(requireActivity(), "ev_ss", mainSession)
                                AppUtils.putStringPref(requireActivity(), "ev_secure_ss", secureSessionID)
                                // The secure session id is put into this parameter string, which
                                // loginWithEvolok passes on unchanged.
                                val evolokLoginParams =
                                    "Evolok evolok.api.service=registration evolok.api.secureSessionId=" + secureSessionID
                                loginWithEvolok(userInfo.get("guid").asString, evolokLoginParams, true)
                            }
                        }
                    } else {
                        Toast.makeText(requireContext(), loginModel.msg, Toast.LENGTH_LONG).show()
                        hideLoading()
                    }
                }, { e: Throwable ->
                    hideLoading()
                    logdExt(e.localizedMessage)
                })!!
        )
    }

    /**
     * Starts Firebase phone verification with a 60 second timeout. The number must already carry
     * '+' and the country code. The activity is given to Firebase for any check it needs to show.
     */
    private fun verifyMobileWithFirebase(phoneNumber: String) {
        val options = PhoneAuthOptions.newBuilder(auth!!)
            .setPhoneNumber(phoneNumber)
            .setTimeout(60L, TimeUnit.SECONDS)
            .setActivity(requireActivity())
            .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                // Code sent: keeps the id and token and opens OtpFragment with Firebase checking
                // the code.
                override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                    hideLoading()
                    setVerificationId(verificationId)
                    setResendToken(token)
                    getSendOtpButton()?.isClickable = true
                    navigateToOtpScreen(true, "", isUserNotFound())
                    trackEvent("otp-status", "success", "mobile", isUserNotFound())
                }

                // Verified without a typed code, so sign-in happens right away.
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                    signInWithPhoneCredential(credential)
                }

                // Only invalid-request and quota errors get a snackbar; other failures are tracked
                // and restore the buttons silently.
                override fun onVerificationFailed(exception: FirebaseException) {
                    try {
                        trackEvent("otp-status", "failure", "mobile", isUserNotFound())
                        hideLoading()
                        if (exception is FirebaseAuthInvalidCredentialsException) {
                            Snackbar.make(getMainContainer()!!, "Invalid request.", Snackbar.LENGTH_LONG)
                                .show()

                        } else if (exception is FirebaseTooManyRequestsException) {
                            Snackbar.make(getMainContainer()!!, "Quota exceeded.", Snackbar.LENGTH_LONG)
                                .show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            .build()
        PhoneAuthProvider.verifyPhoneNumber(options)

    }

    /**
     * Checks the typed number before any request. It must pass isValidPhone and have at least 7
     * characters, and with country code 91 it must have exactly 10. Example: 91 with 98765 fails
     * the first test, and 91 with 123456789 fails the second. A valid entry moves on to
     * checkPhoneNumber. Without a network, only a snackbar is shown.
     */
    private fun onSendOtpClick(view: View) {
        AppConstants.hideKeyboard(view)
        if (NetworkUtils.isConnected(requireContext())) {
            showLoading()
            // Stored without '+': country 91 and 9876543210 give 919876543210. It is set before
            // the checks, so a rejected number still replaces the previous username.
            enteredUsername = "${countryCodePicker?.selectedCountryCode}${phoneInput?.text.toString().trim()}"
            // The safe call gives null when phoneInput is missing, and the !! then throws.
            if (phoneInput?.isValidPhone(phoneInput?.text.toString().trim())!! &&
                phoneInput?.text?.trim().toString().length >= 7
            ) {
                if (countryCodePicker?.selectedCountryCode.equals("91") && phoneInput?.text?.trim().toString().length != 10) {
                    phoneErrorText?.visibility = View.VISIBLE
                    phoneErrorText?.text = "Invalid phone number"
                    hideLoading()
                } else {
                    phoneErrorText?.visibility = View.GONE
                    checkPhoneNumber()
                }
            } else {
                phoneErrorText?.visibility = View.VISIBLE
                phoneErrorText?.text = "Invalid phone number"
                hideLoading()
            }

        } else {
            hideLoading()
            val message = resources.getString(R.string.no_internet)
            showSnackbar(message)
        }
    }

    /**
     * Asks the server to send an OTP to the address in the email field. exist is sent as
     * !isExistingUser, so it is false after sendEmailOtp answered 404. Without a network only a
     * snackbar shows, with no loading state.
     */
    private fun generateOtp() {
        if (NetworkUtils.isConnected(requireContext())) {
            showLoading()
            val requestBody = JsonObject().apply {
                addProperty("ev_guid", "")
                addProperty("deviceid", AppConstants.getAndroidId(requireContext()))
                addProperty("version", "5.6.4.3")
                addProperty("appId", "com.garvefen")
                addProperty("si", "")
                addProperty("os", AppConstants.getOsVersion())
                addProperty("platform", AccountService.platform)
                addProperty("version", "5.6.4.3")
                addProperty("devicetype", AccountService.deviceType)
                addProperty("action", "generate_otp")
                addProperty("username", emailInput?.text.toString().trim())
                addProperty("exist", !isExistingUser)
            }
            requestOtpLogin(requestBody)
        } else {
            val message = resources.getString(R.string.no_internet)
            showSnackbar(message)
        }
    }

    /**
     * Chooses the next email step from the form. With an empty password and the password field
     * hidden, this is the first step, so the address is checked with verifyEmailAccount. An empty
     * password with the field shown is an error. A typed password leads to an OTP request when
     * isExistingUser is true, and to a password login otherwise. An invalid email or no network
     * restores the buttons.
     */
    private fun continueLogin() {
        if (NetworkUtils.isConnected(requireContext())) {
            if (validateEmail(emailInput?.text.toString().trim())) {
                enteredUsername = emailInput?.text.toString().trim()
                if (passwordInput?.text.toString().equals("")) {
                    // A hidden field marks the first step. In the second step, showOnboardingForm
                    // has revealed the password field.
                    if (passwordInput!!.visibility != View.VISIBLE) {
                        passwordInput?.visibility = View.GONE
                        passwordErrorText?.visibility = View.GONE
                        verifyEmailAccount()
                    } else {
                        passwordErrorText?.visibility = View.VISIBLE
                        passwordErrorText?.text = "Invalid Password"
                        hideLoading()
                    }
                } else if (isExistingUser) {
                    // Here the password is only required to be non-empty; the request asks for an
                    // OTP and does not send the password.
                    if (passwordInput?.text.toString().isNotEmpty()) {
                        val requestBody = JsonObject().apply {
                            addProperty("ev_guid", "")
                            addProperty("deviceid", AppConstants.getAndroidId(requireContext()))
                            addProperty("version", "5.6.4.3")
                            addProperty("appId", "com.garvefen")
                            addProperty("si", "")
                            addProperty("os", AppConstants.getOsVersion())
                            addProperty("platform", AccountService.platform)
                            addProperty("version", "5.6.4.3")
                            addProperty("devicetype", AccountService.deviceType)
                            addProperty("action", "generate_otp")
                            addProperty("username", emailInput?.text.toString().trim())
                            addProperty("exist", !isExistingUser)
                        }
                        requestOtpLogin(requestBody)
                    } else {
                        passwordErrorText?.visibility = View.VISIBLE
                        passwordErrorText?.text = "Please Enter password"
                        emailContinueLayout?.isClickable = true
                    }
                } else {
                    // Password login: the password is trimmed and sent with the login action to
                    // requestPasswordLogin.
                    passwordErrorText?.visibility = View.GONE
                    showLoading()
                    val requestBody = JsonObject().apply {
                        addProperty("ev_guid", "")
                        addProperty("deviceid", AppConstants.getAndroidId(requireContext()))
                        addProperty("version", "5.6.4.3")
                        addProperty("appId", "com.garvefen")
                        addProperty("si", "")
                        addProperty("os", AppConstants.getOsVersion())
                        addProperty("platform", AccountService.platform)
                        addProperty("version", "5.6.4.3")
                        addProperty("devicetype", AccountService.deviceType)
                        addProperty("action", "login")
                        addProperty("username", emailInput?.text.toString().trim())
                        addProperty("password", passwordInput?.text.toString().trim())
                    }
                    requestPasswordLogin(requestBody)
                }

            } else {
                hideLoading()
            }
        } else {
            val message = resources.getString(R.string.no_internet)
            showSnackbar(message)
            hideLoading()
        }

    }

    /**
     * Checks the typed email with sendEmailOtp after resetting isExistingUser. On success, an
     * address with '@' reveals the password step. A 404 sets isExistingUser and asks for an OTP
     * for the address at once. A 409 shows the server's error message. email-verify is tracked on
     * success and on 404, with the flag's value at that moment.
     */
    private fun verifyEmailAccount() {

        isExistingUser = false
        showLoading()
        compositeDisposable.add(
            loginViewModel?.sendEmailOtp(enteredUsername)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    hideLoading()
                    logdExt("success")
                    if (enteredUsername.contains("@")) {
                        showOnboardingForm()
                    }
                    trackEvent("email-verify", "", "email", isExistingUser())
                }, { throwable ->
                    hideLoading()

                    if (throwable is HttpException) {
                        logeExt("error message: ${throwable.message}")
                        logeExt("error code: ${throwable.code()}")
                        when (throwable.code()) {
                            // For a 404, both the flag and the OTP request depend on an '@' in the
                            // username; without one, only the loading state ends.
                            404 -> {
                                if (enteredUsername.contains("@")) {
                                    setExistingUser(true)
                                    trackEvent("email-verify", "", "email", isExistingUser())
                                    val requestBody = JsonObject().apply {
                                        addProperty("ev_guid", "")
                                        addProperty("deviceid", AppConstants.getAndroidId(requireContext()))
                                        addProperty("version", "5.6.4.3")
                                        addProperty("appId", "com.garvefen")
                                        addProperty("si", "")
                                        addProperty("os", AppConstants.getOsVersion())
                                        addProperty("platform", AccountService.platform)
                                        addProperty("version", "5.6.4.3")
                                        addProperty("devicetype", AccountService.deviceType)
                                        addProperty("action", "generate_otp")
                                        addProperty("username", getEmailInput()?.text.toString().trim())
                                    }
                                    requestOtpLogin(requestBody)

                                }
                            }
                            409 -> {
                                val errorJson = throwable.response()?.errorBody()?.string()
                                if (!errorJson.isNullOrEmpty()) {
                                    val errorResponse: ErrorResponseEvolok? = Gson().fromJson(
                                        errorJson,
                                        object : TypeToken<ErrorResponseEvolok>() {}.type
                                    )
                                    Toast.makeText(requireContext(), errorResponse?.message, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }

                    logdExt(throwable.localizedMessage)
                })!!
        )
    }

    /**
     * Checks a typed number with sendMobileOtp, sending it with a '+'. If the account exists, or
     * the server answers 404 (which also sets userNotFound), country code 91 continues with a
     * server OTP through sendEvolokGenerateOtp. Any other country code continues with Firebase
     * verification through sendMobileOtp. Other errors only restore the buttons.
     */
    private fun checkPhoneNumber() {
        isExistingUser = false
        val loginEnteredUserName = "+$enteredUsername"
        compositeDisposable.add(
            loginViewModel?.sendMobileOtp(loginEnteredUserName)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    logdExt("success")
                    if (NetworkUtils.isConnected(requireContext())) {
                        // enteredUsername is rebuilt from the current fields, so an edit made
                        // while the request was running is used from here on.
                        if (getCountryCodePicker()?.selectedCountryCode == "91") {
                            enteredUsername = "${getCountryCodePicker()?.selectedCountryCode}${getPhoneInput()?.text.toString().trim()}"
                            sendEvolokGenerateOtp()
                        } else {
                            enteredUsername = "${getCountryCodePicker()?.selectedCountryCode}${getPhoneInput()?.text.toString().trim()}"
                            sendMobileOtp(enteredUsername)
                        }
                    } else {
                        val message = resources.getString(R.string.no_internet)
                        showSnackbar(message)
                        hideLoading()
                    }

                }, { throwable ->
                    if (throwable is HttpException) {
                        logeExt("error message: " + throwable.message)
                        logeExt("error code: " + throwable.code())
                        if (throwable.code() == 404) {
                            setUserNotFound(true)
                            if (getCountryCodePicker()?.selectedCountryCode == "91") {
                                enteredUsername = "${getCountryCodePicker()?.selectedCountryCode}${getPhoneInput()?.text.toString().trim()}"
                                sendEvolokGenerateOtp()
                            } else {
                                setUserNotFound(true)
                                enteredUsername = "${getCountryCodePicker()?.selectedCountryCode}${getPhoneInput()?.text.toString().trim()}"
                                sendMobileOtp(enteredUsername)
                            }

                        } else {
                            hideLoading()
                        }
                    } else {
                        hideLoading()
                    }

                    logdExt(throwable.localizedMessage)
                })!!
        )
    }

    /**
     * Builds the server OTP request for the number in enteredUsername, which has no '+'. exist is
     * false once a 404 has set userNotFound.
     */
    private fun sendEvolokGenerateOtp() {
        val requestBody = JsonObject().apply {
            addProperty("ev_guid", "")
            addProperty("deviceid", AppConstants.getAndroidId(requireContext()))
            addProperty("version", "5.6.4.3")
            addProperty("appId", "com.garvefen")
            addProperty("si", "")
            addProperty("os", AppConstants.getOsVersion())
            addProperty("platform", AccountService.platform)
            addProperty("version", "5.6.4.3")
            addProperty("devicetype", AccountService.deviceType)
            addProperty("action", "generate_otp")
            addProperty("username", enteredUsername)
            addProperty("exist", !isUserNotFound())
        }
        requestOtpLogin(requestBody)
    }

    /**
     * The parameter shadows the field; the '+' is added here, so 919876543210 is verified as
     * +919876543210. send-otp success is tracked before verification starts, and failure only if
     * starting it throws.
     */
    private fun sendMobileOtp(enteredUsername: String) {
        try {
            showLoading()
            trackEvent("send-otp", "success", "mobile", userNotFound)
            verifyMobileWithFirebase("+$enteredUsername")

        } catch (e: Exception) {

            trackEvent("send-otp", "failure", "mobile", userNotFound)
            e.printStackTrace()

        }
    }

    /**
     * Results that arrive after the fragment is detached are ignored. On success, the Firebase
     * user's number is stored without '+' in local preferences and on the shared user detail, then
     * loginWithMobileNumber runs. A wrong code shows a dialog, and any other failure only restores
     * the buttons.
     */
    private fun onFirebaseSignInComplete(task: Task<AuthResult>) {
        if (!isAdded) return
        hideLoading()

        if (task.isSuccessful) {
            logdExt("task is successful")
            val user: FirebaseUser? = task.result?.user
            val userMobilenumber = user?.phoneNumber
            logdExt("user phone number is $userMobilenumber")
            LocalPreferenceManager.getInstance(activity?.applicationContext!!)
                .setString("SP_USER_PHONE_NUMBER", userMobilenumber?.replace("+", "").toString())
            RequestParams.userDetail.mobileNumber = userMobilenumber

            loginWithMobileNumber()

        } else if (task.exception is FirebaseAuthInvalidCredentialsException) {
            logdExt("task is failure verification entered is invalid")
            AlertDialog.Builder(context)
                .setTitle(resources.getString(R.string.error))
                .setCancelable(false)
                .setMessage(resources.getString(R.string.error_otp_valid))
                .setNegativeButton(android.R.string.ok, null).setIcon(R.drawable.ic_also_read_fire)
                .show()
        }
    }

    /**
     * Shared sender for the generate_otp and verified-login requests, each with a fresh request
     * id. On status 1, verify_otp and the three login actions store both session ids and continue
     * with loginWithEvolok. generate_otp tracks send-otp success, shows the server's message and
     * opens OtpFragment in server mode. Any other status, or an error, tracks send-otp failure as
     * email or mobile by the '@' in enteredUsername.
     */
    private fun requestOtpLogin(requestBody: JsonObject) {
        showLoading()
        val uecId = AppUtils().epochBase64()
        compositeDisposable.add(
            onboardingViewModel?.login(uecId, requestBody)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ loginModel: LoginModel ->
                    if (loginModel.status == "1") {
                        when (loginModel.action) {
                            "verify_otp" -> {
                                val userInfo: JsonObject =
                                    Gson().fromJson(loginModel.data, object : TypeToken<JsonObject>() {}.type)
                                if (userInfo.get("mainSession") != null) {
                                    val mainSession = userInfo.get("mainSession").asJsonObject.get("sessionId").asString
                                    val secureSessionID = userInfo.get("secureSession").asJsonObject.get("sessionId").asString
                                    AppUtils.putStringPref(requireActivity(), "ev_ss", mainSession)
                                    AppUtils.putStringPref(requireActivity(), "ev_secure_ss", secureSessionID)
                                    val evolokLoginParams =
                                        "Evolok evolok.api.service=registration evolok.api.secureSessionId=" + secureSessionID
                                    loginWithEvolok(userInfo.get("guid").asString, evolokLoginParams, false)
                                }
                            }
                            "verified_account_login", "other_login", "mobile_number_login" -> {
                                val userInfo: JsonObject =
                                    Gson().fromJson(loginModel.data, object : TypeToken<JsonObject>() {}.type)
                                if (userInfo.get("mainSession") != null) {
                                    val mainSession = userInfo.get("mainSession").asJsonObject.get("sessionId").asString
                                    val secureSessionID = userInfo.get("secureSession").asJsonObject.get("sessionId").asString
                                    AppUtils.putStringPref(requireActivity(), "ev_ss", mainSession)
                                    AppUtils.putStringPref(requireActivity(), "ev_secure_ss", secureSessionID)
                                    val evolokLoginParams =
                                        "Evolok evolok.api.service=registration evolok.api.secureSessionId=" + secureSessionID
                                    loginWithEvolok(userInfo.get("guid").asString, evolokLoginParams, false)
                                }
                            }
                            "generate_otp" -> {
                                // Email and mobile successes carry different flags: isExistingUser
                                // for email, userNotFound for mobile.
                                if (enteredUsername.contains("@")) {
                                    trackEvent("send-otp", "success", "email", isExistingUser())
                                } else {
                                    trackEvent("send-otp", "success", "mobile", isUserNotFound())
                                }
                                hideLoading()
                                Toast.makeText(requireContext(), loginModel.msg, Toast.LENGTH_LONG).show()
                                // The OTP screen is told that the server, not Firebase, checks
                                // this code. The request id is empty, and the existing-user flag
                                // is false.
                                navigateToOtpScreen(false, "", false)
                            }
                        }
                    } else {
                        loginModel.msg?.let {
                            Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
                        }
                        if (enteredUsername.contains("@")) {
                            trackEvent("send-otp", "failure", "email", isExistingUser())
                        } else {
                            trackEvent("send-otp", "failure", "mobile", isUserNotFound())
                        }
                        hideLoading()
                    }
                }, { e: Throwable ->
                    hideLoading()
                    if (enteredUsername.contains("@")) {
                        trackEvent("send-otp", "failure", "email", isExistingUser())
                    } else {
                        trackEvent("send-otp", "failure", "mobile", isUserNotFound())
                    }
                    logdExt(e.localizedMessage)
                })!!
        )
    }

    /**
     * After Firebase sign-in, sends the number from enteredUsername, country code without '+', to
     * requestLogin with the mobile_number_login action.
     */
    private fun loginWithMobileNumber() {

        val requestBody = JsonObject().apply {
            addProperty("action", "mobile_number_login")
            addProperty("mobile_number", enteredUsername)
        }
        requestLogin(requestBody)
    }

    /**
     * Opens the One Tap sheet with signUpRequest, which lists all accounts on the device. A picked
     * account returns to onActivityResult just like the first request. If the sheet cannot open,
     * nothing else happens.
     */
    private fun startOneTapSignIn() {
        try {
            oneTapClient.beginSignIn(signUpRequest)
                .addOnSuccessListener(requireActivity()) { result ->
                    try {
                        startIntentSenderForResult(
                            result.pendingIntent.intentSender, oneTapRequestCode,
                            null, 0, 0, 0, null
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        "Couldn't start One Tap UI: ${e.localizedMessage}"
                    }
                }
                .addOnFailureListener(requireActivity()) { e ->
                    e.localizedMessage
                }
        } catch (exception: Exception) {

            exception.printStackTrace()

        }
    }

    /**
     * Ends the login chain. It clears the referral-code and interest preferences and queues
     * InitializeBasicsWorker. It saves the user, sets RESULT_OK, posts LoginEventLogger on the
     * app's event bus, reports the login to AnalyticsTracker and finishes the activity. When the
     * remote config flag is "Y", the flag is set to "N", MainActivity starts in a fresh task and
     * FORCE_REGISTER is logged.
     */
    @SuppressLint("CheckResult")
    private fun finishLogin(userDetail: UserDetail?) {
        showLoading()
        if (activity != null) {
            // The preference work and the worker are skipped when the fragment has no activity;
            // the rest still runs.
            AppUtils.putStringPref(requireActivity(), "install_referral_code", "")
            AppUtils.putStringPref(requireActivity(), "myinterest_topics", "")
            val request: WorkRequest = OneTimeWorkRequest.Builder(InitializeBasicsWorker::class.java).build()
            WorkManager.getInstance(requireContext()).enqueue(request)
        }
        saveUserSession(userDetail)
        activity?.setResult(Activity.RESULT_OK)
        GarveFen.getInstance().getRxEventBus().post(LoginEventLogger())
        val showLoginScreen = AppUtils.getStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN")
        if (!TextUtils.isEmpty(showLoginScreen) && showLoginScreen == "Y") {
            AppUtils.putStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN", "N")
            val intent = Intent(activity as Activity, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK removes the current task's activities before MainActivity
            // starts, so going back does not return to the login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            val bundle = Bundle()
            bundle.putString(AppConstants.getUserIdKey(), userDetail!!.userId)
            bundle.putString(AppConstants.getMobileKey(), userDetail.mobileNumber)
            bundle.putString(AppConstants.getEmailKey(), userDetail.emailId)
            AnalyticsTracker().logFirebaseEvent("FORCE_REGISTER", bundle)
        }
        AnalyticsTracker.getInstance().onLoginCompleted()
        activity?.finish()
    }

    /**
     * Called by UserAccessCallback after it has set the user type.
     */
    private fun onUserDetailReady(detail: UserDetail?) = finishLogin(detail)

    /**
     * Called by UserAccessCallback when reading the access reply throws; it only restores the
     * buttons.
     */
    private fun handleAccessError() = hideLoading()

    /**
     * Asks the server for an event tied to this login, keyed by the detail's ev guid, the device
     * id and the platform. A non-empty event name is recorded with AnalyticsTracker and logged to
     * Firebase, and FreeTrialActivated also sets a preference flag. Success, failure and a null
     * detail all continue to finishLogin, so this step does not stop the login.
     */
    private fun fetchLoginEvent(userDetail: UserDetail?) {
        if (userDetail != null) {
            // toString() turns a null guid into the text "null" rather than failing.
            val evGuid = userDetail.evGuid.toString()
            showLoading()
            compositeDisposable.add(
                onboardingViewModel?.fetchLoginEvent(
                    evGuid,
                    AppConstants.getAndroidId(requireContext()),
                    AccountService.platform,
                    "5.6.4.3"
                )
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ loginModel: LoginModel ->
                        hideLoading()
                        if (loginModel.status == "1") {
                            if (loginModel.eventName != null) {
                                if (loginModel.eventName!!.isNotEmpty()) {
                                    AnalyticsTracker.getInstance().recordEvent(loginModel.eventName!!)
                                    val bundle = Bundle()
                                    AnalyticsTracker().logFirebaseEvent(loginModel.eventName!!, bundle)
                                    if (loginModel.eventName.equals("FreeTrialActivated")) {
                                        AppUtils.putStringPref(activity as Activity, "FreeTrialActivated", "Y")
                                        logdExt("===FREE_TRIAL_ACTIVATED")
                                    }
                                }
                            }
                        }
                        finishLogin(userDetail)
                    }, { e: Throwable ->
                        hideLoading()
                        logdExt("error : " + e.localizedMessage)
                        finishLogin(userDetail)
                    })!!
            )
        } else {
            hideLoading()
            finishLogin(userDetail)
        }
    }

    /**
     * Makes the detail the app-wide current user, stores it as JSON under SP_USER_DETAIL, sets the
     * analytics user properties, and logs a Firebase login event with the id, mobile and email.
     * The !! requires a non-null detail.
     */
    private fun saveUserSession(userDetails: UserDetail?) {
        val bundle = Bundle()
        bundle.putString("method", "login")
        bundle.putString(AppConstants.getUserIdKey(), userDetails!!.userId)
        bundle.putString(AppConstants.getMobileKey(), userDetails.mobileNumber)
        bundle.putString(AppConstants.getEmailKey(), userDetails.emailId)
        RequestParams.userDetail = userDetails
        val userJsonString = Gson().toJson(userDetails)
        activity?.applicationContext?.let {
            LocalPreferenceManager(it).setString(
                "SP_USER_DETAIL",
                userJsonString
            )
        }

        AnalyticsTracker().setUserProperties(userDetails)
        AnalyticsTracker().logFirebaseEvent(
            "login",
            bundle
        )
    }

    /**
     * Reports the screen name three ways with no attributes: a Firebase event, a WebEngage event,
     * and AppUtils.trackScreenView.
     */
    private fun trackScreenView(screenName: String) {
        val webEngage: Analytics = WebEngage.get().analytics()
        val bundle = Bundle()
        val attributes: MutableMap<String, String> = HashMap()
        AnalyticsTracker.getInstance().logFirebaseEvent(
            screenName,
            bundle
        )
        webEngage.track(
            screenName,
            attributes
        )
        AppUtils.trackScreenView(requireActivity(), screenName, "")
    }

    /**
     * Opens the Truecaller profile sheet. The answer reaches truecallerCallback, whose failure
     * paths undo the showLoading set here. Nothing happens without an activity.
     */
    private fun showTruecallerPrompt() {
        activity?.apply {
            trackEvent("truecaller-displayed", "", "truecaller", false)

            TruecallerSDK.getInstance().getUserProfile(this)
            showLoading()
        }
    }

    /**
     * Sends the email and password with the login action. Status 1 tracks password-verify success,
     * stores both session ids and continues with loginWithSocialToken when migrating to social, or
     * with loginWithEvolok otherwise. Any other status, or an error, tracks failure, restores the
     * buttons and shows the server's message from the body or from the HTTP error body.
     */
    private fun requestPasswordLogin(requestBody: JsonObject) {
        showLoading()

        val utecId = AppUtils().epochBase64()
        compositeDisposable.add(
            onboardingViewModel?.login(utecId, requestBody)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ responseBody: LoginModel ->
                    if (responseBody.status == "1") {
                        trackEvent(
                            "password-verify",
                            "success",
                            "email",
                            isExistingUser()
                        )
                        val userInfo: JsonObject =
                            Gson().fromJson(responseBody.data, object : TypeToken<JsonObject>() {}.type)
                        logdExt("success")
                        if (userInfo.get("mainSession") != null) {
                            val sessionId =
                                userInfo.get("mainSession").asJsonObject.get("sessionId").asString
                            val secureSid = userInfo.get("secureSession").asJsonObject.get("sessionId").asString
                            AppUtils.putStringPref(requireActivity(), "ev_ss", sessionId)
                            AppUtils.putStringPref(requireActivity(), "ev_secure_ss", secureSid)
                            val evolokLoginParams =
                                "Evolok evolok.api.service=registration evolok.api.secureSessionId=" + secureSid

                            if (isMigratingToSocial()) {
                                loginWithSocialToken(userInfo.get("guid").asString, evolokLoginParams)
                            } else {
                                loginWithEvolok(userInfo.get("guid").asString, evolokLoginParams, false)
                            }
                        }

                    } else {
                        hideLoading()
                        trackEvent(
                            "password-verify",
                            "failure",
                            "email",
                            isExistingUser()
                        )
                        responseBody.msg?.let {
                            Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
                        }
                    }
                }, { e: Throwable ->
                    trackEvent("password-verify", "failure", "email", isExistingUser())
                    hideLoading()
                    if (e is HttpException) {
                        val errorResponse = e.response()
                        val errorJson = errorResponse?.errorBody()?.string()
                        if (!errorJson.isNullOrEmpty()) {
                            val errorResponseEvolok: ErrorResponseEvolok? = Gson().fromJson(
                                errorJson,
                                object : TypeToken<ErrorResponseEvolok>() {}.type
                            )
                            Toast.makeText(requireContext(), errorResponseEvolok?.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    logdExt(e.localizedMessage)
                })!!
        )
    }

    fun isMigratingToSocial(): Boolean {
        return isMigrating
    }

    /**
     * Links the social account given in the arguments to the guid that just logged in, by sending
     * the stored access token and client id. On success, loginWithEvolok follows with the same
     * guid and parameters. On error, the server's message is shown.
     */
    private fun loginWithSocialToken(guid: String, loginParams: String) {
        showLoading()
        val requestBody = JsonObject()
        requestBody.addProperty("access_token", accessToken)
        requestBody.addProperty("client_id", clientId)
        compositeDisposable.add(
            loginViewModel?.loginWithSocialNetwork(socialAuth, guid, loginParams, requestBody)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ responseBody: JsonObject? ->
                    logdExt("success")
                    loginWithEvolok(guid, loginParams, false)
                }, { e: Throwable ->
                    hideLoading()
                    logdExt(e.localizedMessage)
                    if (e is HttpException) {
                        val errorResponse = e.response()

                        val errorJson = errorResponse?.errorBody()?.string()
                        if (!errorJson.isNullOrEmpty()) {
                            val errorResponseEvolok: ErrorResponseEvolok? = Gson().fromJson(
                                errorJson,
                                object : TypeToken<ErrorResponseEvolok>() {}.type
                            )
                            Toast.makeText(requireContext(), errorResponseEvolok?.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                })!!
        )
    }

    /**
     * Turns the profile reply into a UserDetail and passes it to sendRegistrationEvent. The
     * created time becomes the join date, and each attribute with a known name fills one field,
     * while unknown names are skipped. legacy_referral_code fills both referralCode and vuid. A
     * missing userProfile, created or attributes value throws.
     */
    private fun completeUserProfile(data: JsonObject, evGuid: String?) {

        LoginModel()
        val userDetail = UserDetail()
        val myFormat = "yyyy-MM-dd HH:mm:ss"
        val dateFormat: DateFormat
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dateFormat = SimpleDateFormat(myFormat)
        } else {
            dateFormat = SimpleDateFormat(myFormat)
        }

        val created = data["userProfile"].asJsonObject["created"].asLong
        // created is read as epoch milliseconds and formatted in the default zone. Example: 0
        // gives 1970-01-01 00:00:00 when that zone is UTC.
        val joinDate = dateFormat.format(Date(created))
        userDetail.joinDate = joinDate!!.toString()

        val attributes = data["userProfile"].asJsonObject["attributes"].asJsonArray

        for (res in attributes) {
            when (res.asJsonObject["name"].asString) {
                "email_address" -> userDetail.emailId = res.asJsonObject["value"].asString
                "first_name" -> userDetail.userName = res.asJsonObject["value"].asString
                "mobile_number" -> {
                    var mobileNumber: String? = res.asJsonObject["value"].asString
                    if (mobileNumber != null) {
                        // Drops the first character when a '+' is present, so "+911234567890" is
                        // stored as "911234567890".
                        if (mobileNumber.contains("+")) {
                            mobileNumber = mobileNumber.removeRange(0, 1)
                        }
                        userDetail.mobileNumber = mobileNumber
                    }
                }
                "legacy_referral_code" -> {
                    userDetail.referralCode = res.asJsonObject["value"].asString
                    userDetail.vuid = res.asJsonObject["value"].asString
                }
                "legacy_uid" -> userDetail.userId = res.asJsonObject["value"].asString
                "password" -> userDetail.password = res.asJsonObject["value"].asString
            }
        }
        // A null guid leaves the detail's own evGuid as it was.
        if (evGuid != null) {
            userDetail.evGuid = evGuid
        }

        sendRegistrationEvent(userDetail)

    }

    /**
     * Locks or unlocks the email field as a whole: focus, touch focus, clicks and the enabled
     * state change together.
     */
    private fun setFormFocusable(enabled: Boolean) {
        emailInput?.isFocusable = enabled
        emailInput?.isFocusableInTouchMode = enabled
        emailInput?.isClickable = enabled
        emailInput?.isEnabled = enabled
    }


    /**
     * Second email step. It shows the password field with its toggle and the button group that
     * includes edit mail, and hides continue. It locks the email field so the address being
     * checked cannot change.
     */
    private fun showOnboardingForm() {
        emailInput?.visibility = View.VISIBLE
        passwordInput?.visibility = View.VISIBLE
        showHidePasswordIcon?.visibility = View.VISIBLE
        emailButtonGroup?.visibility = View.VISIBLE
        getEditMailButton?.visibility = View.VISIBLE
        emailContinueLayout?.visibility = View.GONE
        setFormFocusable(false)
    }

    /**
     * Trades the guid and session parameters for the user profile. Both outcomes are tracked as
     * login-status. With an '@' in enteredUsername the mode is onetap or email, chosen by
     * isOneTap; otherwise it is truecaller. Success passes the profile and guid to
     * completeUserProfile, and the guid must not be null there. An HTTP error shows the server's
     * message.
     */
    private fun loginWithEvolok(guid: String?, loginParams: String, isOneTap: Boolean) {

        showLoading()
        compositeDisposable.add(
            loginViewModel?.login(guid, loginParams)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ jsonObject: JsonObject ->
                    if (enteredUsername.contains("@")) {
                        if (isOneTap) {
                            trackEvent("login-status", "success", "onetap", false)
                        } else {
                            trackEvent("login-status", "success", "email", isExistingUser())
                        }
                    } else {
                        trackEvent("login-status", "success", "truecaller", false)
                    }
                    logdExt("success")
                    completeUserProfile(jsonObject, guid!!)

                }, { e: Throwable ->
                    if (enteredUsername.contains("@")) {

                        if (isOneTap) {
                            trackEvent("login-status", "failure", "onetap", false)
                        } else {
                            trackEvent("login-status", "failure", "email", isExistingUser())
                        }
                    } else {
                        trackEvent("login-status", "failure", "truecaller", false)
                    }
                    hideLoading()
                    logdExt(e.localizedMessage)
                    if (e is HttpException) {
                        val errorResponse = e.response()

                        val errorJson = errorResponse?.errorBody()?.string()
                        if (!errorJson.isNullOrEmpty()) {
                            val errorResponseEvolok: ErrorResponseEvolok? = Gson().fromJson(
                                errorJson,
                                object : TypeToken<ErrorResponseEvolok>() {}.type
                            )
                            Toast.makeText(requireContext(), errorResponseEvolok?.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                })!!
        )
    }

    /**
     * Sends the mobile-number login that follows Firebase sign-in. Both outcomes restore the
     * buttons, and a non-success status also shows the server's message.
     */
    private fun requestLogin(requestBody: JsonObject) {
        showLoading()

        compositeDisposable.add(
            onboardingViewModel?.loginWithJson(requestBody)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ loginModel: LoginModel ->
                    val button = getSendOtpButton()
                    button?.isClickable = true
                    getProgressBar()?.hide()
                    if (loginModel.status == "1") {
                        hideLoading()

                        when (loginModel.action) {
                            "verify_otp" -> {}
                            "mobile_number_login" -> {}
                        }
                    } else {
                        hideLoading()
                        Toast.makeText(requireContext(), loginModel.msg, Toast.LENGTH_LONG).show()
                    }
                }, { throwable: Throwable ->
                    hideLoading()
                    logdExt("error : " + throwable.localizedMessage)
                })!!
        )
    }

    /**
     * Reads the stored ev_ss, ev_sid and ev_did preferences and posts a fixed event with them;
     * most other fields stay empty. Each of the three is used with !!, so all must be stored.
     */
    private fun sendRegistrationEvent(userDetail: UserDetail) {
        val ev_ss = AppUtils.getStringPref(requireContext(), "ev_ss")
        val ev_sid = AppUtils.getStringPref(requireContext(), "ev_sid")
        val ev_did = AppUtils.getStringPref(requireContext(), "ev_did")

        postEvolokEvent("", true, "vikatan", "", "", "", "", "article", "ANDROID_MOBILE_APP", "", ev_ss!!, ev_sid!!, ev_did!!, 0L, "", "",
            "", "storePage", "", "",
            "vikatan", "", "", "", "", "", "", userDetail)
    }

    /**
     * Wraps sendArticleEvent: a null argument becomes an empty string, or 0 for duration, and
     * three empty values are added at the end. Either outcome moves on to fetchLoginEvent; only a
     * 404 error first shows the server's message.
     */
    private fun postEvolokEvent(
        event: String?,
        isEventTriggered: Boolean,
        appName: String?,
        event_page_url: String?,
        event_name: String?,
        event_item_group_id: String?,
        event_origin: String?,
        eventSource: String?,
        eventVersion: String?,
        eventReferrer: String?,
        secureSid: String?,
        eventSessionID: String?,
        evolokDid: String?,
        duration: Long?,
        searchKeyword: String?,
        event_author: String?,
        event_publisher: String?,
        previouseScreen: String?,
        contentType: String?,
        content_id: String?,
        application: String?,
        pushId: String?,
        deviceId: String?,
        secureSessionId: String?,
        si: String?,
        did: String?,
        userProperties: String?,
        userDetail: UserDetail
    ) {
        showLoading()
        compositeDisposable.add(
            loginViewModel?.sendArticleEvent(
                event ?: "",
                isEventTriggered,
                appName ?: "",
                event_page_url ?: "",
                event_name ?: "",
                event_item_group_id ?: "",
                event_origin ?: "",
                eventSource ?: "",
                eventVersion ?: "",
                eventReferrer ?: "",
                secureSid ?: "",
                eventSessionID ?: "",
                evolokDid ?: "",
                duration ?: 0L,
                searchKeyword ?: "",
                event_author ?: "",
                event_publisher ?: "",
                previouseScreen ?: "",
                contentType ?: "",
                content_id ?: "",
                application ?: "",
                pushId ?: "",
                deviceId ?: "",
                secureSessionId ?: "",
                si ?: "",
                did ?: "",
                userProperties ?: "",
                "",
                "",
                ""
            )
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ responseBody: JsonObject? ->
                    fetchLoginEvent(userDetail)
                }, { e: Throwable? ->
                    logdExt("error from  evolok Event Api info === $e")
                    hideLoading()
                    if (e is HttpException) {
                        val errorResponse = e.response()

                        if (e.code() == 404) {
                            val errorJson = errorResponse?.errorBody()?.string()
                            if (!errorJson.isNullOrEmpty()) {
                                val errorResponseEvolok: ErrorResponseEvolok? = Gson().fromJson(
                                    errorJson,
                                    object : TypeToken<ErrorResponseEvolok>() {}.type
                                )
                                Toast.makeText(requireContext(), errorResponseEvolok?.message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    fetchLoginEvent(userDetail)
                })!!
        )
    }

     /**
      * Reads an access reply for a user detail. ALLOW_ACCESS, and any result other than
      * REQUIRE_LOGIN, set userType from the subscription code of the segments, while REQUIRE_LOGIN
      * leaves it unchanged. The detail then goes to onUserDetailReady, which finishes the login.
      * Any exception, such as a missing result field, calls handleAccessError instead.
      */
     class UserAccessCallback(
         private val detail: UserDetail?,
         private val fragment: OnboardingFragment,
     ) : Function1<JsonObject, Unit> {
        override fun invoke(response: JsonObject) {

            try {
                if (response.get("result").asString.equals("ALLOW_ACCESS")) {
                    // getAsJsonArray gives null when segments is missing. Then segment?.size() is
                    // null, which is not 0, so getSubscriptionCode is called with null.
                    val segment = response.getAsJsonArray("segments")
                    // skip only when segments are present but empty
                    if(segment?.size() != 0){
                        detail?.userType = AnalyticsTracker.getInstance().getSubscriptionCode(segment)
                        logdExt("===userType:"+AnalyticsTracker.getInstance().getSubscriptionCode(segment))
                    }

                } else {
                    if (response.get("result").asString.equals("REQUIRE_LOGIN")) {

                    } else {
                        val segment = response.getAsJsonArray("segments")
                        // skip only when segments are present but empty
                        if(segment?.size() != 0){
                            detail?.userType = AnalyticsTracker.getInstance().getSubscriptionCode(segment)
                            logdExt("===userType:"+AnalyticsTracker.getInstance().getSubscriptionCode(segment))
                        }
                    }
                }
                fragment.onUserDetailReady(detail)
            } catch (e: NullPointerException) {
                fragment.handleAccessError()
                logdExt("error from  evolok Event Api info === $e")
            } catch (e: Exception) {

                logdExt("error from  evolok Event Api info === $e")
                fragment.handleAccessError()
            }
        }
    }

    object NoOpCallback : Function1<JsonObject, Unit> {
        override fun invoke(response: JsonObject) {
        }
    }
    object ErrorEvolokToken : Function1<Throwable, Unit> {
        override fun invoke(error: Throwable) {
        }
    }

    class ErrorResponseToken() : TypeToken<ErrorResponseEvolok>()

    class SegmentToken() : TypeToken<JsonObject>()

    class SegmentTokenA() : TypeToken<JsonObject>()

    class SegmentTokenB() : TypeToken<JsonObject>()

    class ErrorEvolokTokenG() : TypeToken<ErrorResponseEvolok>()

    class ResponseTokenL() : TypeToken<JsonObject>()

    class ResponseTokenO() : TypeToken<JsonObject>()

    class ErrorEvolokTokenP() : TypeToken<ErrorResponseEvolok>()

    class ErrorEvolokTokenT() : TypeToken<ErrorResponseEvolok>()

    class ErrorEvolokTokenV() : TypeToken<ErrorResponseEvolok>()

    class ErrorEvolokTokenZ() : TypeToken<ErrorResponseEvolok>()
}
