/*
 * Drives a one-time-code login screen where six single-character boxes collect a code sent to a
 * phone number or email, with Google and Facebook sign-in as alternatives. A value containing "@"
 * follows the email route and is verified by the server; a phone code goes through Firebase when
 * isFirebaseOtp is set and through the server otherwise. The OTP, Firebase and social routes all
 * reach sessionLogin when the server returns a session, then continue through fetchSessionData,
 * saveUserDetail, storeUserDetail, sendLoginEvent and goToHomePage, which finishes the activity.
 * onCreateView binds the views that onActivityCreated fills and wires.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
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
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.models.LoginModel
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.garvefen.vikatan.ui.main.receiver.SMSBroadcastReceiver
import com.garvefen.vikatan.utils.worker.InitializeBasicsWorker
import com.wang.avi.AVLoadingIndicatorView
import com.webengage.sdk.android.WebEngage
import app.viewmodels.AccountViewModel
import app.viewmodels.LoginViewModel
import app.viewmodels.SessionViewModel
import app.preferences.LocalPreferenceManager
import app.data.remote.EventApi
import app.events.LoginEventLogger
import app.state.UserSessionManager
import analytics.AnalyticsTracker
import analytics.AppUtils
import analytics.AppPreferences
import analytics.EventType
import analytics.encodeAuthCode
import analytics.getEmailKey
import analytics.getFirebaseSource
import analytics.getMobileKey
import analytics.getOsName
import analytics.getUniqueId
import analytics.getUserIdKey
import analytics.hideKeyboard
import analytics.inflate
import analytics.isNetworkAvailable
import analytics.showErrorToast
import analytics.showToast
import java.nio.charset.StandardCharsets
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class OtpFragment : BaseFragment() {

    private var resendToken: PhoneAuthProvider.ForceResendingToken? = null
    private var sessionViewModel: SessionViewModel? = null
    /**
     * Holds the AccountViewModel instance; its otpLogin, googleLogin and createSession calls serve
     * the OTP, social and session steps, while accountLoginViewModel serves login and
     * sendArticleEvent.
     */
    private var loginViewModel: AccountViewModel? = null
    /**
     * Number of boxes the code is split across: validateOtpLength rejects any other length and the
     * SMS listener only spreads messages at least this long, so the six otpEdit fields must match
     * it.
     */
    private val otpLength = 6
    /**
     * Starts from the verification id argument and is replaced by onCodeSent after a Firebase
     * resend; verifyOtpInput pairs it with the typed code to build the phone credential.
     */
    var verificationId = ""
    /**
     * Argument keys read in onActivityCreated; the screen that opens this fragment must use the
     * same strings.
     */
    val verificationIdKey = "verification_id"
    val resendTokenKey = "resend_token"
    val phoneNumberKey = "phone_number"
    val firebaseOtpKey = "firebaseotp"
    val oneTimeReqIdKey = "oneTimeReqID"
    val existingUserKey = "isExituser"
    /**
     * Phone number or email from the arguments; wherever it contains "@" the email route is taken,
     * otherwise it is treated as digits without a leading plus, which sendFirebaseOtp adds.
     */
    var phoneOrEmail = ""
        private set
    private var firebaseAuth: FirebaseAuth? = null
    /**
     * Chooses how a phone code is verified: true sends it to Firebase through
     * signInWithPhoneCredential, false to the server through verifyOtp. onCodeSent sets it and a
     * WhatsApp resend clears it.
     */
    var isFirebaseOtp = false
    var isExistingUserOtp = false
    private var oneTimeReqId = ""
    val migrationKey = "ismigrationtosocial"
    private var isMigrationToSocial = false
    val socialAuthKey = "social_auth"
    val socialAccessTokenKey = "social_access_token"
    val socialClientIdKey = "social_client_id"
    /**
     * Both keys are read with getBoolean into isExistingMobileUser and isExistingEmailUser, not as
     * a number or an address.
     */
    val mobileKey = "new_user_mobile_number"
    val emailKey = "new_user_email"
    private var socialAuth = ""
    private var socialAccessToken = ""
    private var socialClientId = ""
    private var accountLoginViewModel: LoginViewModel? = null
    private var socialLoginPending: Boolean = false
    private var googleSignInClient: GoogleSignInClient? = null
    private var callbackManager: CallbackManager? = null
    private var credentialsClient: CredentialsClient? = null
    /**
     * These two flags are sent to the server negated as "exist" and to analytics as
     * isnewregistration; the email one applies when phoneOrEmail contains "@", the mobile one
     * otherwise.
     */
    var isExistingEmailUser = false
        private set
    var isExistingMobileUser = false
        private set
    /**
     * Request code for the Google sign-in intent; onActivityResult routes only this code to
     * handleGoogleSignInResult, while saveCredential uses 2 for its resolution prompt.
     */
    private var requestCode = 3
    /**
     * Bound in onCreateView; as lateinit properties, reading them before that throws
     * UninitializedPropertyAccessException, which matters for the SMS listener started in
     * onCreate.
     */
    lateinit var otpEdit1: EditText
    lateinit var otpEdit2: EditText
    lateinit var otpEdit3: EditText
    lateinit var otpEdit4: EditText
    lateinit var otpEdit5: EditText
    lateinit var otpEdit6: EditText
    /**
     * Nullable view references bound in onCreateView; every use goes through ?., so a view missing
     * from the layout leaves its control inert rather than crashing.
     */
    private var progressBar: AVLoadingIndicatorView? = null
    var smsReceiver: SMSBroadcastReceiver? = null
    private var otpViaText: TextView? = null
    private var timerBeforeText: TextView? = null
    private var inputTextView: TextView? = null
    private var resendOtpRl: RelativeLayout? = null
    private var socialLoginLayout: LinearLayout? = null
    private var resendOtpTransferLayout: RelativeLayout? = null
    private var otpTimerText: TextView? = null
    private var continueText: TextView? = null
    private var openGmailText: TextView? = null
    private var resendOtpText: TextView? = null
    private var mainContainer: NestedScrollView? = null
    private var otpErrorText: TextView? = null
    private var resendOtpSmsLayout: RelativeLayout? = null
    private var resendOtpWhatsappLayout: RelativeLayout? = null
    private var editImage: ImageView? = null
    private var helpText: TextView? = null
    private var backImage: ImageView? = null
    private var gmailImage: ImageView? = null
    private var gmailLayout: RelativeLayout? = null
    private var fbImage: ImageView? = null

    /**
     * Details of the last social login, written by socialLogin before its request goes out.
     */
    var accessToken = ""
    var clientId = ""
    var socialMedium = ""

    /**
     * The retriever starts before any view exists; its listener writes into the OTP boxes only
     * when a message later arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startSmsRetriever()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Clients are created before the listeners below, which use firebaseAuth,
        // googleSignInClient and callbackManager when tapped.
        firebaseAuth = FirebaseAuth.getInstance()
        buildGoogleSignInClient()

        credentialsClient = Credentials.getClient(requireActivity())
        callbackManager = CallbackManager.Factory.create()

        // onActivityCreated runs after onCreateView, so the views bound there can be filled here.
        // The Boolean reads apply !! to the arguments, so the fragment must be given arguments; an
        // absent Boolean key reads as false.
        verificationId = arguments?.getString(verificationIdKey).toString()
        resendToken = arguments?.getParcelable(resendTokenKey)
        phoneOrEmail = arguments?.getString(phoneNumberKey).toString()
        isFirebaseOtp = arguments?.getBoolean(firebaseOtpKey)!!
        isExistingUserOtp = arguments?.getBoolean(existingUserKey)!!
        oneTimeReqId = arguments?.getString(oneTimeReqIdKey).toString()

        isMigrationToSocial = arguments?.getBoolean(migrationKey)!!
        socialAuth = arguments?.getString(socialAuthKey).toString()
        socialAccessToken  = arguments?.getString(socialAccessTokenKey).toString()
        socialClientId = arguments?.getString(socialClientIdKey).toString()
        isExistingEmailUser = arguments?.getBoolean(emailKey)!!
        isExistingMobileUser = arguments?.getBoolean(mobileKey)!!

        // Both branches bold the same part; only the timer prefix text differs between the email
        // and phone cases.
        if(phoneOrEmail.contains("@")){
            val spannableString = SpannableStringBuilder("உங்களின் " + phoneOrEmail + " என்ற")
            // The span offsets assume the fixed prefix before phoneOrEmail is nine characters
            // long, so exactly the inserted value is bold: for a ten-digit number the span runs
            // from 9 to 19. Editing the prefix text means changing both offsets.
            spannableString.setSpan(StyleSpan(Typeface.BOLD), 9, phoneOrEmail.length + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            otpViaText?.setText(spannableString)
            timerBeforeText?.setText("மின்னஞ்சலுக்கு OTP இன்னும் ")
        }else {
            val spannableString = SpannableStringBuilder("உங்களின் " + phoneOrEmail + " என்ற")
            spannableString.setSpan(StyleSpan(Typeface.BOLD), 9, phoneOrEmail.length + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            otpViaText?.setText(spannableString)
            timerBeforeText?.setText("எண்ணுக்கு OTP இன்னும் ")
        }
        inputTextView?.setText(phoneOrEmail)

        continueText?.setOnClickListener {
            onContinueClicked(it)
        }

        openGmailText?.setOnClickListener{
            openGmail()
        }

        // An empty type resends by the default route: a server email code when the value contains
        // "@", otherwise a Firebase SMS code.
        resendOtpText?.setOnClickListener {
            onResendOtpRequested("")
        }
        resendOtpSmsLayout?.setOnClickListener {
            onResendOtpRequested("")
        }
        // WhatsApp codes are checked by the server, so isFirebaseOtp is cleared to send the next
        // Continue through verifyOtp instead of Firebase.
        resendOtpWhatsappLayout?.setOnClickListener {
            onResendOtpRequested("whatsapp")
            isFirebaseOtp = false
            isExistingUserOtp = false
        }
        // Returns to the previous screen so the number or email can be changed.
        editImage?.setOnClickListener {
            popBackStack()
        }
        helpText?.setOnClickListener {
            val fragment = FeedbackFragment.newInstance()
            callback?.replaceFragment(fragment, fragment.getFragmentTag(), "slide_left")
        }

        // The resend controls stay locked for the first 60 seconds from here.
        startResendCountdown()
        trackEvent("otp_login")

        backImage?.setOnClickListener {
            activity?.onBackPressed()
        }
        helpText?.setOnClickListener {
            openFeedbackScreen()
        }
        // Both Google entry points clear socialLoginPending and share startGoogleSignIn.
        gmailImage?.setOnClickListener {
            socialLoginPending = false
            startGoogleSignIn()
        }
        gmailLayout?.setOnClickListener {
            socialLoginPending = false
            startGoogleSignIn()
        }
        // The Facebook result comes back through onActivityResult, which hands it to
        // callbackManager and so to the callback registered below.
        fbImage?.setOnClickListener {
            showProgress()
            socialLoginPending = false
            trackOtpEvent("social-continue", "", "facebook", false)
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))
        }

        // Registered on each onActivityCreated with the callbackManager created above; the SDK
        // reports results only through the manager that onActivityResult feeds.
        LoginManager.getInstance()?.registerCallback(callbackManager, object :
            FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                logdExt("onSuccess of Facebook login the access token is -  ${loginResult.accessToken}")
                // A Graph me request limited to the name and email fields set below; its callback
                // performs the app login.
                val request: GraphRequest = GraphRequest.newMeRequest(loginResult.accessToken) { `object`, response ->
                    try {
                        val email = `object`?.optString("email")
                        val name = `object`?.optString("name")
                        // Without an email the account cannot serve as the username, so an alert
                        // is shown instead of logging in.
                        if (!TextUtils.isEmpty(email)) {
                            socialLogin(
                                "facebook",
                                getString(R.string.facebook_app_id),
                                name!!,
                                email!!,
                                loginResult.accessToken.token
                            )
                        } else {
                            showErrorAlert(getString(R.string.facebook_login_failed_msg))
                        }
                        // Clears the Facebook SDK login in both branches once the profile has been
                        // read; the access token was already copied into socialLogin.
                        LoginManager.getInstance().logOut()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                val parameters = Bundle()
                parameters.putString("fields", "name,email")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                progressBar?.hide()
                logdExt("OnCancel of Facebook Login ")
            }

            // Reports the SDK error with the generic login-failed toast.
            override fun onError(exception: FacebookException) {
                progressBar?.hide()
                logdExt("onError of Facebook Login - ${exception.message}")
                showErrorToast(requireContext(), requireActivity().resources?.getString(R.string.login_failed_message)!!)
            }

        })
    }


    /**
     * showProgress disables Continue before verification starts, so a second tap cannot submit the
     * same code again while it runs.
     */
    private fun onContinueClicked(view: View) {
        if (NetworkUtils.isConnected(requireContext())) {
            showProgress()
            verifyOtpInput()
        } else {
            val noInternet = resources.getString(R.string.no_internet)
            showSnackbar(noInternet)
        }
    }

    /**
     * Joins the six boxes in order, so boxes holding 1,2,3,4,5,6 give "123456". After the length
     * check, email codes and non-Firebase phone codes go to the server via verifyOtp; Firebase
     * phone codes become a credential.
     */
    private fun verifyOtpInput() {
        val otp =
            otpEdit1.text.toString() + otpEdit2.text.toString() + otpEdit3.text.toString() + otpEdit4.text.toString() + otpEdit5.text.toString() + otpEdit6.text.toString()
        if (validateOtpLength(otp)) {
            if (phoneOrEmail.contains("@") == true) {
                verifyOtp(otp)
            } else {
                if (isFirebaseOtp) {
                    // verificationId must belong to the Firebase send that delivered this code:
                    // the argument, or the id from the latest onCodeSent.
                    val credential = PhoneAuthProvider.getCredential(verificationId!!, otp)

                    signInWithPhoneCredential(credential)
                } else {
                    verifyOtp(otp)
                }
            }
        }
    }


    /**
     * Logs in with a social identity through the same otpLogin call as the OTP flow, using action
     * "other_login" with the email as username and the provider token as id. Google calls it with
     * an exchanged access token or an empty one, Facebook with its SDK token. The response goes to
     * socialLoginSuccess.
     */
    private fun socialLogin(
        socialType: String,
        clientId: String,
        name: String,
        email: String,
        accessToken: String
    ) {
        showProgress()
        socialMedium = socialType
        this.accessToken = accessToken
        this.clientId = clientId
        val params = JsonObject()
        params.addProperty("action", "other_login")
        params.addProperty("name", name)
        params.addProperty("username", email)
        params.addProperty("id", accessToken)
        // The registration source string embeds the same fixed app version that other requests in
        // this class send.
        params.addProperty("reg", "ANDROID_APP/RegisterLoginHomePage/5.6.4.3")
        params.addProperty("le_reg", getFirebaseSource(context))
        params.addProperty("medium", socialType)
        // The stored auth token is passed as the request configuration for otpLogin.
        val config = AppPreferences().getAuthToken()
        disposables.add(
            loginViewModel?.otpLogin(config, params)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ response ->
                    socialLoginSuccess(response, socialType)
                }, { errorLogin ->
                    trackOtpEvent("login-status", "failure", socialType, false)
                    hideProgress()
                    logeExt("error cause: ${errorLogin.cause}")
                    logeExt("error errorBody: ${errorLogin}")
                })!!
        )
    }

    /**
     * Status "1" means the server accepted the social login; its data JSON carries the guid, which
     * goes to sessionLogin with an empty session header. Any other status shows the server message
     * in an alert.
     */
    private fun socialLoginSuccess(socialLoginModel: LoginModel, socialType: String) {
        if (socialLoginModel.status == "1") {
            trackOtpEvent("login-status", "success", socialType, false)
            val session = Gson().fromJson(socialLoginModel.data, JsonObject::class.java)
            // guid is read with ?., so a response without it reaches sessionLogin as null.
            sessionLogin(session?.get("guid")?.asString, "")
        } else {
            hideProgress()
            showErrorAlert(socialLoginModel.message)
        }
    }

    /**
     * Creates a server session for the guid with the device id, platform and app version, then
     * moves on to fetchSessionData. A failed call still goes to fetchSessionData; only a response
     * with a status other than "1" ends the chain. A null guid skips session creation.
     */
    private fun sessionLogin(guid: String?, eVSessionID: String) {
        if (guid != null){
            showProgress()
            disposables.add(loginViewModel?.createSession(
                guid,
                getUniqueId(requireContext()),
                EventApi.getPlatform(),
                "5.6.4.3"
            )?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ sessionLoginModel ->
                    if (sessionLoginModel.status == "1") {
                        // A non-empty eventName from the server is set as an analytics attribute
                        // and logged as an event with an empty bundle.
                        if (sessionLoginModel.eventName != null && sessionLoginModel.eventName!!.isNotEmpty()) {
                            AnalyticsTracker.getInstance().setAttribute(sessionLoginModel.eventName!!)
                            val bundle = Bundle()
                            AnalyticsTracker().logEvent(sessionLoginModel.eventName!!, bundle)
                            // Only the FreeTrialActivated event also leaves a "Y" flag in
                            // preferences.
                            if (sessionLoginModel.eventName.equals("FreeTrialActivated"))
                                AppPreferences.putString(activity as Activity, "FreeTrialActivated", "Y")
                        }
                        fetchSessionData(guid, eVSessionID)
                    } else {
                        hideProgress()
                    }
                }, {
                    hideProgress()
                    logdExt("error : ${it.localizedMessage}")
                    fetchSessionData(guid, eVSessionID)
                })!!
            )
        } else {
            hideProgress()
            fetchSessionData(guid, eVSessionID)
        }
    }


    /**
     * Posts an OTP-flow request built by the callers and dispatches on the action echoed in the
     * response: send actions only confirm delivery, while login and verify actions carry a session
     * and continue to sessionLogin. A status other than "1" is reported as an otp-status failure
     * whatever the action was.
     */
    private fun requestOtpLogin(params: JsonObject) {
        showProgress()

        val config = AppPreferences().getAuthToken()

        disposables.add(loginViewModel?.otpLogin(config, params)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ otpModel ->
                if (otpModel.status == "1") {
                    // An action not listed below produces no further step.
                    when (otpModel.action) {
                        "generate_otp", "whatsapp" -> {
                            if (phoneOrEmail.contains("@")) {
                                trackOtpEvent(
                                    "send-otp",
                                    "success",
                                    "email",
                                    isExistingEmailUser
                                )
                            } else {
                                trackOtpEvent(
                                    "send-otp",
                                    "success",
                                    "mobile",
                                    isExistingMobileUser
                                )
                            }
                            hideProgress()
                            isExistingUserOtp = false
                            var toast = Toast.makeText(
                                requireContext(),
                                otpModel.message,
                                Toast.LENGTH_LONG
                            )
                            toast?.show()
                        }

                        "verified_account_login", "mobile_number_login" -> {
                            // The data field is a JSON string; its guid, mainSession and
                            // secureSession objects drive the next step.
                            val session: JsonObject = Gson().fromJson(
                                otpModel.data, object : TypeToken<JsonObject>() {}.type
                            )

                            // Without mainSession nothing further happens; when it is present,
                            // secureSession must also be present or the asJsonObject chain throws.
                            if (session.get("mainSession") != null) {
                                val mainSession =
                                    session.get("mainSession").asJsonObject.get("sessionId").asString
                                val secureSessionID =
                                    session.get("secureSession").asJsonObject.get("sessionId").asString
                                // Both session ids are stored under "ev_ss" and "ev_secure_ss",
                                // and the secure id is appended to a fixed header prefix that
                                // sessionLogin hands on to fetchSessionData.
                                AppPreferences.putString(requireActivity(), "ev_ss", mainSession)
                                AppPreferences.putString(requireActivity(), "ev_secure_ss", secureSessionID)
                                sessionLogin(
                                    session.get("guid").asString, "Evolok evolok.api.service=registration evolok.api.secureSessionId=" + secureSessionID)
                            }
                        }

                        "verify_otp" -> {
                            // verify_otp repeats the login handling above after tracking a
                            // successful otp-status for the email or mobile route.
                            if (phoneOrEmail.contains("@")) {
                                trackOtpEvent(
                                    "otp-status",
                                    "success",
                                    "email",
                                    isExistingEmailUser
                                )
                            } else {
                                trackOtpEvent(
                                    "otp-status",
                                    "success",
                                    "mobile",
                                    isExistingMobileUser
                                )
                            }
                            val session: JsonObject = Gson().fromJson(
                                otpModel.data, object : TypeToken<JsonObject>() {}.type
                            )

                            if (session.get("mainSession") != null) {
                                val mainSession =
                                    session.get("mainSession").asJsonObject.get("sessionId").asString
                                val secureSessionID =
                                    session.get("secureSession").asJsonObject.get("sessionId").asString
                                AppPreferences.putString(requireActivity(), "ev_ss", mainSession)
                                AppPreferences.putString(requireActivity(), "ev_secure_ss", secureSessionID)
                                sessionLogin(
                                    session.get("guid").asString, "Evolok evolok.api.service=registration evolok.api.secureSessionId=" + secureSessionID)
                            }
                        }
                    }
                } else {
                    // Rejected requests show the server's message and count as an otp-status
                    // failure for the current route.
                    hideProgress()
                    Toast.makeText(
                        requireContext(),
                        otpModel.message,
                        Toast.LENGTH_LONG)?.show()
                    if (phoneOrEmail.contains("@")) {
                        trackOtpEvent(
                            "otp-status",
                            "failure",
                            "email",
                            isExistingEmailUser
                        )
                    } else {
                        trackOtpEvent(
                            "otp-status",
                            "failure",
                            "mobile",
                            isExistingMobileUser
                        )
                    }
                }
            }, {
                // Transport errors only hide progress and log; nothing is tracked.
                hideProgress()
                logdExt(it.localizedMessage)
            })!!
        )
    }


    /**
     * Asks the credentials API to store the Google account; the success toast appears only while
     * the fragment is attached.
     */
    private fun saveCredential(credential: Credential) {
        if (credentialsClient == null) {
            return
        }
        val task: Task<Void>? = credentialsClient?.save(credential)
        task?.addOnCompleteListener(OnCompleteListener<Void> { task ->
            if (task.isSuccessful && activity != null) {
                Toast.makeText(requireContext(), "Credentials saved", Toast.LENGTH_SHORT).show()
            }
            val e: Exception? = task.exception
            if (e is ResolvableApiException) {
                // Try to resolve the save request. This will prompt the user if
                // the credential is new.
                val rae: ResolvableApiException = e
                try {
                    val hostActivity = activity ?: return@OnCompleteListener

                    // Request code 2 is not the Google code, so its result reaches the else branch
                    // of onActivityResult, which hides progress.
                    rae.startResolutionForResult(hostActivity, 2)
                } catch (sendException: IntentSender.SendIntentException) {
                    // Could not resolve the request
                }
            }
        })
    }

    /**
     * Called after Firebase has verified the phone number, so the server logs the number in
     * without a code. "exist" is the negation of isExistingMobileUser: a true flag sends false.
     */
    private fun verifiedAccountLogin() {
        val params = JsonObject()
        params.addProperty("action", "verified_account_login")
        params.addProperty("username", phoneOrEmail)
        params.addProperty("exist", !isExistingMobileUser) //boolean

        requestOtpLogin(params)
    }


    /**
     * Restarts the 60-second lock first, then resends by route: the email and WhatsApp routes post
     * a generate_otp or whatsapp action with the device details, and plain phone resends go to
     * Firebase. Without a connection only a snackbar is shown and the countdown is not restarted.
     */
    private fun onResendOtpRequested(type: String) {
        if (NetworkUtils.isConnected(requireContext())) {
            startResendCountdown()
            if (phoneOrEmail.contains("@") == true) {
                showProgress()
                val params = JsonObject()
                params.addProperty("ev_guid", "")
                params.addProperty("deviceid", getUniqueId(requireContext()))
                params.addProperty("version", "5.6.4.3")
                params.addProperty("appId", "com.garvefen")
                params.addProperty("si", "")
                params.addProperty("os", getOsName())
                params.addProperty("platform", EventApi.getPlatform())
                params.addProperty("version", "5.6.4.3")
                params.addProperty("devicetype", EventApi.getDeviceType())
                params.addProperty("action", "generate_otp")
                params.addProperty("username", phoneOrEmail)
                params.addProperty("exist", !isExistingEmailUser) //boolean

                requestOtpLogin(params)
            } else {
                if (type == "whatsapp") {
                    showProgress()
                    val params = JsonObject()
                    params.addProperty("ev_guid", "")
                    params.addProperty("deviceid", getUniqueId(requireContext()))
                    params.addProperty("version", "5.6.4.3")
                    params.addProperty("appId", "com.garvefen")
                    params.addProperty("si", "")
                    params.addProperty("os", getOsName())
                    params.addProperty("platform", EventApi.getPlatform())
                    params.addProperty("version", "5.6.4.3")
                    params.addProperty("devicetype", EventApi.getDeviceType())
                    params.addProperty("action", "whatsapp")
                    params.addProperty("username", phoneOrEmail)
                    params.addProperty("exist", !isExistingMobileUser) //boolean

                    requestOtpLogin(params)
                } else {
                    // phoneOrEmail holds digits without a plus, so one is prepended to form the
                    // number Firebase expects.
                    sendFirebaseOtp("+$phoneOrEmail")
                }
            }
        } else {
            val noInternet = resources.getString(R.string.no_internet)
            showSnackbar(noInternet)
        }
    }

    /**
     * Sends a Firebase SMS code with a 60-second auto-retrieval timeout. onCodeSent stores the new
     * id and switches verification to Firebase; instant or automatic verification signs in
     * straight away without a typed code.
     */
    private fun sendFirebaseOtp(phoneNumber: String) {
        logdExt("firebase otp")
        showProgress()
        // firebaseAuth is set in onActivityCreated, so this must not run before it.
        val options = PhoneAuthOptions.newBuilder(firebaseAuth!!)
            .setPhoneNumber(phoneNumber)
            .setTimeout(60L, TimeUnit.SECONDS)
            .setActivity(requireActivity())
            .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                // The code can still be typed after auto-retrieval gives up; only the indicator is
                // hidden.
                override fun onCodeAutoRetrievalTimeOut(expiredVerificationId: String) {
                    super.onCodeAutoRetrievalTimeOut(expiredVerificationId)
                    hideProgress()
                }

                // Replacing verificationId keeps the credential built in verifyOtpInput tied to
                // the latest send.
                override fun onCodeSent(
                    verificationId: String,
                    token: PhoneAuthProvider.ForceResendingToken
                ) {
                    trackOtpEvent("send-otp", "success", "mobile", isExistingMobileUser)
                    this@OtpFragment.verificationId = verificationId
                    hideProgress()
                    isFirebaseOtp = true
                    isExistingUserOtp = false
                }

                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                    hideProgress()
                    signInWithPhoneCredential(credential)
                    val smsCode = credential.smsCode
                    if (smsCode != null) {
                        logdExt("Firebase authentication code received")
                    }
                }

                // Invalid-credential failures are shown under the boxes and quota failures in a
                // snackbar; other failures are only tracked.
                override fun onVerificationFailed(firebaseException: FirebaseException) {
                    hideProgress()
                    trackOtpEvent("otp-status", "failure", "mobile", isExistingMobileUser)
                    if (firebaseException is FirebaseAuthInvalidCredentialsException) {
                        otpErrorText?.text = "Invalid request."
                    } else if (firebaseException is FirebaseTooManyRequestsException) {
                        Snackbar.make(mainContainer!!, "Quota exceeded.", Snackbar.LENGTH_SHORT).show()
                    }
                }
            })
            .build()
        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    /**
     * Sends one named event with no properties to three analytics sinks: the shared tracker, the
     * WebEngage analytics object and the preference-backed event log.
     */
    private fun trackEvent(eventName: String) {
        val webEngage = WebEngage.get()
        val analytics = webEngage.analytics()
        val eventData = Bundle()
        val map = HashMap<String, String>()

        AnalyticsTracker.getInstance().logEvent(eventName, eventData)
        analytics.track(eventName, map)
        AppPreferences.logEvent(requireActivity(), eventName, "")
    }

    /**
     * Posts the typed code for server verification with the device details; the response is
     * handled in the verify_otp branch of requestOtpLogin.
     */
    private fun verifyOtp(otp: String) {
        val params = JsonObject()
        params.addProperty("ev_guid", "")
        params.addProperty("deviceid", getUniqueId(requireContext()))
        params.addProperty("version", "5.6.4.3")
        params.addProperty("appId", "com.garvefen")
        params.addProperty("si", "")
        params.addProperty("os", getOsName())
        params.addProperty("platform", EventApi.getPlatform())
        params.addProperty("version", "5.6.4.3")
        params.addProperty("devicetype", EventApi.getDeviceType())
        params.addProperty("action", "verify_otp")
        params.addProperty("username", phoneOrEmail)
        params.addProperty("verify_code", otp)
        // The exist flag uses the email or mobile flag according to the route, negated as in the
        // other requests.
        if (phoneOrEmail.contains("@")) {
            params.addProperty("exist", !isExistingEmailUser) //boolean
        } else {
            params.addProperty("exist", !isExistingMobileUser) //boolean
        }

        requestOtpLogin(params)
    }

    /**
     * Builds a UserDetail from the profile returned by login: the created timestamp becomes the
     * join date, the named attributes fill the fields, and the guid from the session chain is
     * attached before storeUserDetail.
     */
    private fun saveUserDetail(payLoad: JsonObject, guid: String?) {
        LoginModel()
        val user = UserDetail()

        // Both SDK branches build the same pattern; SimpleDateFormat uses the default locale and
        // time zone, so the stored join date is in local time.
        var simpleDateFormat: DateFormat? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //24
            simpleDateFormat =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        } else {
            simpleDateFormat =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        }

        // created is read as epoch milliseconds; a missing userProfile or created field throws
        // here.
        val millis: Long = payLoad.get("userProfile").asJsonObject.get("created").asLong
        val dateString = simpleDateFormat.format(Date(millis))
        user.joinDate = dateString.toString()

        // Attributes are name/value pairs; names not matched below are ignored and a later
        // duplicate overwrites an earlier one.
        val attributes = payLoad.get("userProfile").asJsonObject.get("attributes").asJsonArray

        for (attribute in attributes) {
            when (attribute.asJsonObject.get("name").asString) {
                "email_address" ->
                    user.email = attribute.asJsonObject.get("value").asString

                "first_name" ->
                    user.firstName = attribute.asJsonObject.get("value").asString

                "mobile_number" -> {
                    // removeRange(0, 1) drops the first character whenever a plus appears, so "+"
                    // followed by digits is stored as just the digits, matching the plus-less
                    // numbers used elsewhere.
                    var mobileNumber: String? = attribute.asJsonObject.get("value").asString

                    if (mobileNumber != null) {
                        if (mobileNumber.contains("+")) {
                            mobileNumber = mobileNumber.removeRange(0, 1)
                        }
                        user.mobile = mobileNumber
                    }
                }

                "password" ->
                    user.password = attribute.asJsonObject.get("value").asString

                "legacy_referral_code" -> {
                    // The referral code attribute fills both referralCode and vuid with the same
                    // value.
                    user.referralCode = attribute.asJsonObject.get("value").asString
                    user.vuid = attribute.asJsonObject.get("value").asString
                }

                "legacy_uid" ->
                    user.userId = attribute.asJsonObject.get("value").asString
            }
        }

        // guid is passed down from fetchSessionData.
        if (guid != null) {
            user.guid = guid
        }

        storeUserDetail(user)
    }

    /**
     * Reads the three stored session values and posts the login event for the user; !! makes each
     * of them required, so a null value throws before any request.
     */
    private fun storeUserDetail(user: UserDetail) {
        val evSession = AppPreferences.getString(requireContext(), "ev_ss")
        val evSessionId = AppPreferences.getString(requireContext(), "ev_sid")
        val evDeviceId = AppPreferences.getString(requireContext(), "ev_did")
        sendLoginEvent(
            "", true, "vikatan", "", "", "", "", "article", "ANDROID_MOBILE_APP", "",
            evSession!!, evSessionId!!, evDeviceId!!, 0L, "", "", "", "storePage", "", "", "vikatan",
            "", "", "", "", "", "", user
        )
    }

    /**
     * Posts a page event through sendArticleEvent, turning each null argument into an empty string
     * and a null timeSpent into 0, with three trailing empty values. Success continues to
     * goToHomePage with the user; failure re-enables Continue and stays on this screen.
     */
    private fun sendLoginEvent(
        userGuid: String?,
        isApp: Boolean,
        publisher: String?,
        storyId: String?,
        storyTitle: String?,
        sectionName: String?,
        authorName: String?,
        contentType: String?,
        platform: String?,
        storyUrl: String?,
        evSession: String?,
        evSessionId: String?,
        evDeviceId: String?,
        timeSpent: Long?,
        referrer: String?,
        utmSource: String?,
        utmMedium: String?,
        pageType: String?,
        utmCampaign: String?,
        tags: String?,
        brand: String?,
        collectionName: String?,
        subscriptionType: String?,
        planName: String?,
        offerName: String?,
        couponCode: String?,
        extraInfo: String?,
        user: UserDetail?
    ) {
        showProgress()
        disposables.add(accountLoginViewModel?.sendArticleEvent(
            userGuid ?: "", isApp, publisher ?: "", storyId ?: "", storyTitle ?: "",
            sectionName ?: "", authorName ?: "", contentType ?: "", platform ?: "", storyUrl ?: "",
            evSession ?: "", evSessionId ?: "", evDeviceId ?: "", timeSpent ?: 0L, referrer ?: "",
            utmSource ?: "", utmMedium ?: "", pageType ?: "", utmCampaign ?: "", tags ?: "",
            brand ?: "", collectionName ?: "", subscriptionType ?: "", planName ?: "",
            offerName ?: "", couponCode ?: "", extraInfo ?: "", "", "", ""
        )?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                goToHomePage(user)
            }, {
                logdExt("error from  evolok Event Api info === $it")
                hideProgress()
                continueText?.isClickable = true
            })!!
        )
    }

    /**
     * On success guid is passed to saveUserDetail with !!, so a null guid reaching that point
     * throws.
     */
    private fun fetchSessionData(guid: String?, sessionHeader: String) {

        // Fetches the user profile for the guid with the given session header; the social route
        // passes an empty header and the OTP routes the secure-session header built in
        // requestOtpLogin.
        showProgress()

        disposables.add(accountLoginViewModel?.login(guid, sessionHeader)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                if (phoneOrEmail.contains("@")) {
                    trackOtpEvent(
                        "login-status",
                        "success",
                        "email",
                        isExistingEmailUser
                    )
                } else {
                    trackOtpEvent(
                        "login-status",
                        "success",
                        "mobile",
                        isExistingMobileUser
                    )
                }
                logdExt("success")
                // guid is the one passed into this call, not a value read from the response.
                saveUserDetail(it, guid!!)
            }, {
                // A failed fetch is tracked as a login-status failure and the user can press
                // Continue again.
                if (phoneOrEmail.contains("@")) {
                    trackOtpEvent(
                        "login-status",
                        "failure",
                        "email",
                        isExistingEmailUser
                    )
                } else {
                    trackOtpEvent(
                        "login-status",
                        "failure",
                        "mobile",
                        isExistingMobileUser
                    )
                }
                hideProgress()
                continueText?.isClickable = true
                logdExt("error from  evolok Event Api info === $it")
            })!!
        )
    }

    /**
     * Exchanges the Google server auth code for an access token through googleLogin, then logs in
     * through socialLogin as a Google user. Without a network only a snackbar is shown.
     */
    private fun loginWithGoogleToken(
        code: String,
        accountId: String,
        name: String,
        email: String
    ) {
        if (isNetworkAvailable(requireContext())) {
            val params = JsonObject()
            params.addProperty("code", encodeAuthCode(code))

            disposables.add(
                loginViewModel?.googleLogin(params)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ googleLoginSuccess ->
                        logdExt("success")

                        // The response field is Base64 text of a UTF-8 JSON object; its
                        // access_token becomes the social login token. A missing field or bad
                        // Base64 throws inside this success handler.
                        val base64Response: String = googleLoginSuccess.get("response").asString

                        val decodedResponse = Base64.decode(base64Response, Base64.DEFAULT)

                        val accessToken: String =
                            JsonParser.parseString(String(decodedResponse, StandardCharsets.UTF_8))
                                .asJsonObject.get("access_token").asString

                        socialLogin(
                            "google",
                            getString(R.string.google_client_id),
                            name,
                            email,
                            accessToken
                        )
                    }, {
                        hideProgress()
                        logdExt(it.localizedMessage)
                        progressBar?.hide()
                    })!!
            )

        } else {
            hideProgress()
            val noInternet = getString(R.string.no_internet)
            showSnackbar(noInternet)
            progressBar?.hide()
        }
    }

    /**
     * Shows a custom error dialog that only its own button can close, since outside touches and
     * back are disabled.
     */
    private fun showErrorAlert(message: String?) {
        var dialog: androidx.appcompat.app.AlertDialog? = null
        val dialogBuilder =
            androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)
        val dialogView: View =
            LayoutInflater.from(requireContext()).inflate(R.layout.custom_error_alert_view, null)
        dialogBuilder.setView(dialogView)
        val alertHeaderView = dialogView.findViewById<ConstraintLayout>(R.id.error_alert_header)
        val alertTitleView = dialogView.findViewById<ConstraintLayout>(R.id.error_alert_title)
        val messageTV = dialogView.findViewById<TextView>(R.id.tv_error_alert_message)
        val alertTV = dialogView.findViewById<TextView>(R.id.tv_error_alert_title)
        val alertNegativeButton = dialogView.findViewById<Button>(R.id.error_alert_negative_btn)
        alertHeaderView.visibility = View.VISIBLE
        alertTitleView.visibility = View.GONE
        messageTV.text = message
        // The listener reads dialog when tapped, after create() below has assigned it.
        alertNegativeButton.setOnClickListener { dialog?.dismiss() }
        dialog = dialogBuilder.create()
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * The retry action only dismisses the snackbar; mainContainer must be bound, since it is
     * dereferenced with !!.
     */
    private fun showSnackbar(message: String) {
        val snackbar = Snackbar.make(mainContainer!!, message, Snackbar.LENGTH_LONG)
        snackbar.setAction(getString(R.string.retry)) { snackbar.dismiss() }
        snackbar.show()
    }

    /**
     * Signs in with a Firebase phone credential, whether built from a typed code or delivered by
     * automatic verification. Success saves the verified number and continues with
     * verifiedAccountLogin; failure is tracked, and only an invalid code shows a dialog.
     */
    private fun signInWithPhoneCredential(credential: PhoneAuthCredential) {
        firebaseAuth?.signInWithCredential(credential)
            ?.addOnCompleteListener(requireActivity(), OnCompleteListener<AuthResult> { task ->

                if (!isAdded()) {
                    // The callback can arrive after the fragment has been removed, when its
                    // resources and views can no longer be used.
                    return@OnCompleteListener
                }
                hideProgress()
                if (task.isSuccessful) {
                    trackOtpEvent(
                        "otp-status",
                        "success",
                        "mobile",
                        isExistingMobileUser
                    )
                    logdExt("task is successful")
                    val user: FirebaseUser? = (task.result as AuthResult?)?.user
                    val phoneNumber: String? = user?.phoneNumber
                    logdExt("user phone number is $phoneNumber")
                    // The verified number is stored with every plus removed, so "+" followed by
                    // digits d is stored as d.
                    LocalPreferenceManager.getInstance(activity?.applicationContext!!)
                        .setString(
                            "SP_USER_PHONE_NUMBER", phoneNumber?.replace("+", "").toString())
                    // The session user gets the number with its plus, unlike the stored copy.
                    UserSessionManager.getUserDetail().mobile = phoneNumber
                    verifiedAccountLogin()
                } else {
                    trackOtpEvent(
                        "otp-status",
                        "failure",
                        "mobile",
                        isExistingMobileUser
                    )
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        logdExt("task is failure verification entered is invalid")
                        AlertDialog.Builder(context)
                            .setTitle(resources.getString(R.string.error))
                            .setCancelable(false)
                            .setMessage(resources.getString(R.string.error_otp_valid)).setNegativeButton(
                                android.R.string.ok,
                                null
                            ).setIcon(R.drawable.ic_also_read_fire)
                            .show()
                        hideProgress()
                        continueText?.isClickable = true
                    }
                }
            })
    }

    /**
     * Starts SMS user consent and the SMS retriever. When the retriever start succeeds, a listener
     * is set on SMSBroadcastReceiver that forwards received codes into the boxes, and a receiver
     * instance is kept in smsReceiver.
     */
    private fun startSmsRetriever() {
        val client = SmsRetriever.getClient(requireActivity())
        // A null sender accepts a consent message from any sender; only failure is logged.
        val task = client.startSmsUserConsent(null)
        task.addOnSuccessListener { }
            .addOnFailureListener { logdExt("SMS Receiever user content failure") }
        client.startSmsRetriever()
        val task2 = client.startSmsRetriever()
        // The OTP listener is installed only after the retriever start task succeeds.
        task2.addOnSuccessListener {
            val listener = object : SMSBroadcastReceiver.OtpListener {
                override fun onOtpReceived(otp: String?) {
                    // A code of the full length is spread one character per box; any other text
                    // is written into the first box and handled by its OtpDigitWatcher.
                    if (otp != null && otp.length >= otpLength) {
                        OtpFillListener(this@OtpFragment).onOtpReceived(otp)
                    } else {
                        otpEdit1.setText(otp)
                    }
                }

                override fun onTimeout() {
                }

            }
            SMSBroadcastReceiver.setListener(listener)
            smsReceiver = SMSBroadcastReceiver()
        }
        task2.addOnFailureListener { }
    }


    /**
     * Locks the resend controls and counts down 60 seconds in whole seconds before unlocking them.
     * The email layout dims the resend text and shows the mail shortcut and social login; the
     * phone layout shows the transfer panel and hides social login while keeping its space.
     */
    private fun startResendCountdown() {
        if(phoneOrEmail.contains("@")==true){
            openGmailText?.visibility = View.VISIBLE
            resendOtpText?.visibility = View.VISIBLE
            socialLoginLayout?.visibility = View.VISIBLE
            // foreground exists only from API 23, so older devices get no dimming, only a
            // non-clickable text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resendOtpText?.foreground = context?.getDrawable(R.color.trans_white_color)
            }
            resendOtpText?.isClickable = false
            resendOtpText?.isFocusable = false
        }
        else{
            openGmailText?.visibility = View.GONE
            resendOtpRl?.visibility = View.VISIBLE
            resendOtpTransferLayout?.visibility = View.VISIBLE
            resendOtpWhatsappLayout?.isClickable = false
            resendOtpWhatsappLayout?.isFocusable = false
            resendOtpSmsLayout?.isClickable = false
            resendOtpSmsLayout?.isFocusable = false
            socialLoginLayout?.visibility = View.INVISIBLE
        }

        object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole remaining seconds padded to two digits: 5400 ms left gives 5 seconds and
                // the text "00:05".
                val secondsString =
                    String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))
                otpTimerText?.text = "00:$secondsString"
            }

            /**
             * Unlocks the resend control for the route and hides the phone transfer panel.
             */
            override fun onFinish() {
                if(phoneOrEmail.contains("@")==true){
                    resendOtpText?.visibility = View.VISIBLE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        resendOtpText?.foreground = null
                    }
                    resendOtpText?.isClickable = true
                    resendOtpText?.isFocusable = true
                }
                else{
                    resendOtpRl?.visibility = View.VISIBLE
                    resendOtpTransferLayout?.visibility = View.GONE
                    resendOtpWhatsappLayout?.isClickable = true
                    resendOtpWhatsappLayout?.isFocusable = true
                    resendOtpSmsLayout?.isClickable = true
                    resendOtpSmsLayout?.isFocusable = true
                }
                otpTimerText?.text = "00:00"

            }
        }.start()
    }

    /**
     * Checks only the length: "12345" (five characters) shows the error, hides progress and
     * returns false, while any six characters pass and hide the error again. Digits are not
     * checked here.
     */
    private fun validateOtpLength(otp: String): Boolean {
        if (otp.isEmpty() || (otp.length != otpLength)) {
            otpErrorText?.visibility = View.VISIBLE
            otpErrorText?.text = resources.getString(R.string.error_otp_valid)
            hideProgress()
            continueText?.isClickable = true
            return false
        }
        otpErrorText?.visibility = View.INVISIBLE
        return true
    }

    /**
     * Attached to each of the six boxes by onCreateView, keyed by the box's view id. It moves
     * focus between neighbouring boxes, spreads pasted pairs, and submits the code through
     * handleNetworkState when a change completes all six boxes. setText calls inside it re-enter
     * afterTextChanged for the box they change.
     */
    inner class OtpDigitWatcher(private val view: View) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {

            var isLastDigitFilled = false
            var previousEditText: EditText? = null
            var nextEditText: EditText? = null

            // For each box, isLastDigitFilled is true when the other five boxes each hold one
            // character, and previous/next name its neighbours; the first box has no previous and
            // the last no next.
            when (view.id) {
                R.id.otp_et1 -> {
                    isLastDigitFilled =
                        otpEdit2.text.length == 1 && otpEdit3.text.length == 1 && otpEdit4.text.length == 1 && otpEdit5.text.length == 1 && otpEdit6.text.length == 1
                    previousEditText = null
                    nextEditText = otpEdit2
                }
                R.id.otp_et2 -> {
                    isLastDigitFilled =
                        otpEdit1.text.length == 1 && otpEdit3.text.length == 1 && otpEdit4.text.length == 1 && otpEdit5.text.length == 1 && otpEdit6.text.length == 1
                    nextEditText = otpEdit3
                    previousEditText = otpEdit1
                }
                R.id.otp_et3 -> {
                    isLastDigitFilled =
                        otpEdit1.text.length == 1 && otpEdit2.text.length == 1 && otpEdit4.text.length == 1 && otpEdit5.text.length == 1 && otpEdit6.text.length == 1
                    nextEditText = otpEdit4
                    previousEditText = otpEdit2
                }
                R.id.otp_et4 -> {
                    isLastDigitFilled =
                        otpEdit1.text.length == 1 && otpEdit2.text.length == 1 && otpEdit3.text.length == 1 && otpEdit5.text.length == 1 && otpEdit6.text.length == 1
                    nextEditText = otpEdit5
                    previousEditText = otpEdit3
                }
                R.id.otp_et5 -> {
                    isLastDigitFilled =
                        otpEdit1.text.length == 1 && otpEdit2.text.length == 1 && otpEdit3.text.length == 1 && otpEdit4.text.length == 1 && otpEdit6.text.length == 1
                    nextEditText = otpEdit6
                    previousEditText = otpEdit4
                }
                R.id.otp_et6 -> {
                    isLastDigitFilled =
                        otpEdit1.text.length == 1 && otpEdit2.text.length == 1 && otpEdit3.text.length == 1 && otpEdit4.text.length == 1 && otpEdit5.text.length == 1
                    nextEditText = null
                    previousEditText = otpEdit5
                }
            }

            // One character completes the code if the others are full; more than one either
            // submits and trims, or spills into the next box; zero moves focus back.
            val length = s.length
            if (length == 1) {
                if (isLastDigitFilled) {
                    handleNetworkState(true)
                    hideKeyboard(view)
                }
            } else if (length > 1) {
                // The trim drops the last character, and its setText re-enters this watcher for
                // the same box.
                if (isLastDigitFilled) {
                    handleNetworkState(true)
                    hideKeyboard(view)
                    (view as EditText).setText(
                        view.text.toString()
                            .substring(0, view.text.toString().length - 1)
                    )
                } else if (nextEditText != null) {
                    if (nextEditText.text.length == 0) {
                        shiftDigits(nextEditText, view as EditText)
                    } else {
                        handleNetworkState(false)
                        keepFirstDigit(view as EditText)
                    }
                }
            } else if (length < 1) {
                if (previousEditText != null) {
                    moveCursorToEnd(previousEditText)
                }
                handleNetworkState(false)
            }
        }


        /**
         * Keeps only the first character and places the cursor after it; the setText triggers this
         * watcher again with one character.
         */
        private fun keepFirstDigit(editText: EditText) {
            val firstDigit = editText.text.toString().substring(0, 1)
            editText.setText(firstDigit)
            editText.setSelection(editText.text.length)
        }

        /**
         * true submits the code when the fragment is attached and online, otherwise shows the
         * no-internet snackbar; false hides progress and makes the Continue text invisible.
         */
        private fun handleNetworkState(proceed: Boolean) {
            if (proceed) {
                if (!isAdded()) {
                    return
                }
                if (NetworkUtils.isConnected(activity?.applicationContext as Context)) {
                    showProgress()
                    verifyOtpInput()
                } else {
                    val errorMessage = resources.getString(R.string.no_internet)
                    showSnackbar(errorMessage)
                }
            } else {
                hideProgress()
                continueText?.visibility = View.INVISIBLE
            }
        }

        private fun moveCursorToEnd(editText: EditText) {
            editText.setSelection(editText.text.length)
            editText.requestFocus()
        }

        // Moves the second typed digit into the next (empty) box and keeps the first one here
        private fun shiftDigits(nextEditText: EditText, editText: EditText) {
            // substring(1, 2) takes only the second character, so "472" puts 7 in the next box,
            // keeps 4 here and drops 2; setting nextEditText runs that box's watcher before this
            // box is trimmed.
            val secondDigit = editText.text.toString().substring(1, 2)
            nextEditText.setText(secondDigit)
            nextEditText.requestFocus()
            nextEditText.setSelection(nextEditText.text.length)

            val firstDigit = editText.text.toString().substring(0, 1)
            editText.setText(firstDigit)
        }


    }

    /**
     * Makes the user current: stores it in UserSessionManager, saves it as JSON under
     * "SP_USER_DETAIL" in local preferences while attached, and reports a login event with the id,
     * mobile and email. A null user throws at the !!.
     */
    private fun sendUserEvent(user: UserDetail?) {
        val eventData = Bundle()
        eventData.putString("method", "login")
        eventData.putString(getUserIdKey(), user!!.userId)
        eventData.putString(getMobileKey(), user.mobile)
        eventData.putString(getEmailKey(), user.email)

        UserSessionManager.setUserDetail(user)

        val prefStore = Gson().toJson(user)

        activity?.apply {
            applicationContext?.apply {
                LocalPreferenceManager(this).setString("SP_USER_DETAIL", prefStore)
            }
        }
        AnalyticsTracker().setUser(user)
        AnalyticsTracker().logEvent("login", eventData)
    }


    /**
     * Clears referral and interest prefs, queues InitializeBasicsWorker, stores the user, posts
     * LoginEventLogger and finishes the activity.
     */
    @SuppressLint("CheckResult")
    private fun goToHomePage(user: UserDetail?) {
        // Progress is hidden first because the activity is finished at the end whichever branch is
        // taken.
        hideProgress()
        logdExt("===goToHomePageevolok")
        // The preference resets and the InitializeBasicsWorker request run only while an activity
        // is attached.
        activity?.apply {
            AppPreferences.putString(requireActivity(), "install_referral_code", "")
            AppPreferences.putString(requireActivity(), "myinterest_topics", "")
            val myWorkRequest: WorkRequest =
                OneTimeWorkRequest.Builder(InitializeBasicsWorker::class.java).build()
            WorkManager.getInstance(requireContext()).enqueue(myWorkRequest)
        }

        sendUserEvent(user)
        activity?.setResult(Activity.RESULT_OK)
        // A LoginEventLogger is posted on the application-wide Rx event bus after the result is
        // set.
        GarveFen.getInstance().getRxEventBus().post(LoginEventLogger())

        // When the stored flag is "Y", it is flipped to "N" and MainActivity is started in a
        // cleared task with a FORCE_REGISTER event; any other value, or an empty one, just
        // finishes this activity.
        val showLoginScreen = AppPreferences.getString(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN")

        if (!TextUtils.isEmpty(showLoginScreen)) {
            if (showLoginScreen.equals("Y")) {
                AppPreferences.putString(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN", "N")
                val intent = Intent(activity as Activity, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                val bundle = Bundle()
                bundle.putString(getUserIdKey(), user!!.userId)
                bundle.putString(getMobileKey(), user.mobile)
                bundle.putString(getEmailKey(), user.email)
                AnalyticsTracker().logEvent("FORCE_REGISTER", bundle)
            }
        }
        AnalyticsTracker.getInstance().syncUser()
        activity?.finish()
    }

    /**
     * The result arrives in onActivityResult under requestCode; googleSignInClient is built in
     * onActivityCreated and must exist here.
     */
    private fun startGoogleSignIn() {
        showProgress()
        trackOtpEvent("social-continue", "", "gmail", false)
        val signInIntent = googleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, requestCode)
    }


    /**
     * The account id and email are both required. The server auth code path is tried before plain
     * socialLogin. An ApiException from a cancelled or failed sign-in hides progress and shows the
     * login-failed toast.
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            if (TextUtils.isEmpty(account.id) || TextUtils.isEmpty(account.email)) {
                context?.let { showToast(it, getString(R.string.login_failed_message)) }
                hideProgress()
            } else {
                var displayName: String = ""
                if (account.displayName?.isNotEmpty() == true) {
                    displayName = account.displayName!!
                }

                var credential: Credential? = null
                // A saved credential needs an email and a photo; without a photo nothing is saved
                // but the login still proceeds.
                if (account.email != null && account.photoUrl != null) {
                    credential = Credential.Builder(account.email!!)
                        .setAccountType("https://accounts.google.com").setName(displayName)
                        .setProfilePictureUri(account.photoUrl!!)
                        .build()
                }

                if (credential != null) {
                    saveCredential(credential!!)
                }
                // Only one branch runs: with a server auth code the token exchange runs first and
                // socialLogin follows from its result; without one socialLogin runs at once with
                // an empty token.
                if (account.serverAuthCode != null) {
                    showProgress()
                    loginWithGoogleToken(
                        account.serverAuthCode!!,
                        account.id!!,
                        displayName,
                        account.email!!
                    )

                } else {
                    showProgress()
                    socialLogin(
                        "google",
                        getString(R.string.google_client_id),
                        displayName,
                        account.email!!,
                        ""
                    )
                }

                // The client is signed out right after the requests start; they carry the values
                // already read from account.
                googleSignInClient!!.signOut()
            }
        } catch (e: ApiException) {
            hideProgress()
            context?.let { showToast(it, getString(R.string.login_failed_message)) }
        }
    }

    /**
     * Requests an ID token, a server auth code and the email, all for the same client id resource;
     * the auth code feeds loginWithGoogleToken.
     */
    private fun buildGoogleSignInClient() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.google_client_id))
            .requestServerAuthCode(getString(R.string.google_client_id))
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
    }

    /**
     * Opens FeedbackFragment with the host callback's slide-left transition; nothing happens when
     * no callback is set.
     */
    fun openFeedbackScreen() {
        val fragment = FeedbackFragment()
        val navigator = callback
        navigator?.replaceFragment(fragment, fragment.getFragmentTag(), "slide_left")
    }

    /**
     * Launches the Gmail app by package name; a missing app gives a null intent, which is turned
     * into ActivityNotFoundException so the toast below is shown.
     */
    fun openGmail() {
        try {
            val mailBox: Intent? =
                requireActivity().packageManager.getLaunchIntentForPackage("com.google.android.gm")
            startActivity(mailBox ?: throw ActivityNotFoundException())
        } catch (exception: ActivityNotFoundException) {
            Toast.makeText(
                requireContext(),
                "There is no email client installed.",
                Toast.LENGTH_SHORT
            ).show()
        } catch (ex: Exception) {
            logdExt("open gmail exception === $ex")
        }
    }

    /**
     * Disables the Google, Facebook and Continue controls while a request is running; hideProgress
     * restores all three, so every path that ends a request must call it to re-enable them.
     */
    fun showProgress() {
        logdExt("===showprogress")
        gmailImage?.isClickable = false
        fbImage?.isClickable = false
        continueText?.isClickable = false
        progressBar?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        logdExt("===hideprogress")
        gmailImage?.isClickable = true
        fbImage?.isClickable = true
        continueText?.isClickable = true
        progressBar?.visibility = View.GONE
    }

    /**
     * Builds an analytics ping with user, event and device sections and posts it when the remote
     * ping config allows, then reports the same event with its status, mode and registration flag
     * to the shared tracker. Any Exception is caught after hiding progress, so tracking failures
     * do not reach the caller.
     */
    fun trackOtpEvent(eventName: String, status: String, mode: String, isNewRegistration: Boolean) {
        try {
            val ipAddress: String? = context?.let { AppPreferences.getString(it, "pulbic_ip_address") }
            // A stored score must be a JSON object string; it becomes the device rfm block, which
            // stays an empty object when nothing is stored.
            val rfm: String? = context?.let { AppPreferences.getString(it, "user_rfm_score") }
            var rfmObject = JsonObject()
            if (!rfm.isNullOrEmpty()) {
                val gson = Gson()
                rfmObject = gson.fromJson(rfm, JsonObject::class.java)
            }
            // timeInMillis is the same epoch instant in any zone, so the GMT+05:30 calendar does
            // not shift the timestamp.
            val gmtTime: Calendar =
                Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"))

            val eventObject = JsonObject()
            eventObject.addProperty("timestamp", gmtTime.timeInMillis)

            val eventAttributeObject = JsonObject()
            val eventMapData = HashMap<String, String>()
            eventAttributeObject.addProperty("pageTitle", "Otp page")
            eventAttributeObject.addProperty("PagePath", "")
            eventAttributeObject.addProperty("source", "app")
            eventAttributeObject.addProperty("domain", "androidapp")
            eventAttributeObject.addProperty("UtmSource", "vikatan_androidapp")
            eventAttributeObject.addProperty(
                "UtmCampaign",
                UserSessionManager.getInstallationDetails()!!.appVersionName
            )
            eventObject.addProperty("type", eventName)
            // Empty status or mode values are left out; e.g. social-continue with an empty status
            // carries only mode and isnewregistration.
            if (status.isNotEmpty()) {
                eventAttributeObject.addProperty("status", status)
                eventMapData["status"] = status
            }
            if (mode.isNotEmpty()) {
                eventAttributeObject.addProperty("mode", mode)
                eventMapData["mode"] = mode
            }
            // login-status events omit isnewregistration, so the flag their callers pass is not
            // sent.
            if (eventName != "login-status") {
                eventAttributeObject.addProperty("isnewregistration", isNewRegistration)
                eventMapData["isnewregistration"] = isNewRegistration.toString()
            }

            eventObject.add("eventattribute", eventAttributeObject)

            val pingDeviceObject = JsonObject()
            pingDeviceObject.addProperty("devicetype", "mobile")
            pingDeviceObject.addProperty("CookieID", context?.let { getUniqueId(it) })
            pingDeviceObject.addProperty("AppVersion", "5.6.4.3")
            pingDeviceObject.addProperty("AppId", "com.garvefen")
            val platForm: String? = UserSessionManager.getInstallationDetails()?.platform
            // Missing installation details make this !! throw, which the catch below absorbs, so
            // neither the ping nor the tracker event is sent.
            pingDeviceObject.addProperty("Platform", platForm!!)
            pingDeviceObject.addProperty("lpId", "")
            pingDeviceObject.addProperty("ip", ipAddress)
            pingDeviceObject.addProperty("city", "")
            pingDeviceObject.addProperty("country", Locale.getDefault().getCountry())
            pingDeviceObject.addProperty("SessionID", context?.let { AppPreferences.getString(it, "app_session_id") })
            pingDeviceObject.add("rfm", rfmObject)

            val userObject = JsonObject()
            // For a signed-in user the customer block is filled from the session user and the user
            // id also goes to sendPing; otherwise every customer field is empty.
            val isUserSignedIn = GarveFen.getInstance().isUserLoggedIn()
            var userId: String = ""
            if (isUserSignedIn) {
                userId = UserSessionManager.getUserDetail().userId!!
                userObject.addProperty("userId", UserSessionManager.getUserDetail().userId)
                userObject.addProperty("username", UserSessionManager.getUserDetail().userName)
                userObject.addProperty("userType", UserSessionManager.getUserDetail().userType)
                userObject.addProperty("userEmail", UserSessionManager.getUserDetail().email)
                userObject.addProperty("userJoinDate", UserSessionManager.getUserDetail().joinDate)
            } else {
                userObject.addProperty("userId", "")
                userObject.addProperty("username", "")
                userObject.addProperty("userType", "")
                userObject.addProperty("userEmail", "")
                userObject.addProperty("userJoinDate", "")
            }

            userObject.addProperty("lpId", "")
            userObject.addProperty("ip", ipAddress)
            userObject.addProperty("city", "")
            userObject.addProperty(
                "country",
                Locale.getDefault().getCountry()
            )

            val userChildObject = JsonObject()
            userChildObject.addProperty("cookie", context?.let { getUniqueId(it) })
            userChildObject.add("customer", userObject)


            val pingDataObject = JsonObject()
            pingDataObject.add("user", userChildObject)
            pingDataObject.add("event", eventObject)
            pingDataObject.add("device", pingDeviceObject)

            val payload = JsonObject()
            payload.add("data", pingDataObject)


            // The ping config is a JSON string with "ping" and "base_url"; the ping is sent only
            // when ping is "Y" and the URL is non-empty. A config missing either key throws and
            // ends tracking in the catch.
            val pingConfig: String? =
                context?.let { AppPreferences.getString(it, "vikatan_ping_base_url") }

            var ping_flag = ""
            var pingUrl = ""
            if (!TextUtils.isEmpty(pingConfig)) {
                val gson = Gson()
                val remotePingProp: JsonObject? = gson.fromJson(
                    pingConfig, object : TypeToken<JsonObject?>() {}.type
                )
                if (remotePingProp != null) {
                    ping_flag = remotePingProp.get("ping")!!.asString
                    pingUrl = remotePingProp.get("base_url")!!.asString
                }
            }
            if (ping_flag == "Y") {
                if (pingUrl.isNotEmpty()) {
                    val pingRequest = EventApi()
                        .sendPing(userId, payload, pingUrl
                        ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                    // Both the result and the error of the ping are ignored.
                    pingRequest.subscribe({ result ->

                    }, { error ->

                    })
                }
            }

            // The analytics event is reported only while an activity is still attached.
            val context = activity
            if (context != null) {
                AnalyticsTracker.getInstance()
                    .trackEvent(context, EventType.EVENT, eventName, eventMapData)
            }

        } catch (e: NullPointerException) {
            hideProgress()
        } catch (e: Exception) {
            hideProgress()
        }
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every result first goes to the Facebook callbackManager; only requestCode goes to Google
     * handling, and any other code, such as Facebook's or the credential-save prompt's, hides
     * progress.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            // The task carries either the account or, for a cancelled or failed sign-in, an
            // ApiException that getResult rethrows.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        } else {
            hideProgress()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Inflates the layout, obtains the three view models scoped to this fragment and binds the
     * views. The view!! calls require container to be non-null, since the inflate helper is called
     * on it with ?.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = container?.inflate(R.layout.otp_new_fragment)

        loginViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        sessionViewModel = ViewModelProvider(this).get(SessionViewModel::class.java)
        accountLoginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        otpViaText = view?.findViewById(R.id.otp_new_fragment_tv_via)
        timerBeforeText = view?.findViewById(R.id.otp_new_fragment_tv_timerbefore)
        inputTextView = view?.findViewById(R.id.otp_new_fragment_input_tv)
        continueText = view?.findViewById(R.id.otp_new_fragment_continue)
        openGmailText = view?.findViewById(R.id.otp_open_gmail)
        resendOtpText = view?.findViewById(R.id.otp_new_fragment_resend_otp)
        resendOtpSmsLayout = view?.findViewById(R.id.otp_new_fragment_resend_otp_sms)
        resendOtpWhatsappLayout = view?.findViewById(R.id.otp_new_fragment_resend_otp_whatup)
        editImage = view?.findViewById(R.id.otp_fragment_edit_tv)
        helpText = view?.findViewById(R.id.otp_new_help)
        gmailImage = view?.findViewById(R.id.otp_new_fragment_gmail)
        gmailLayout = view?.findViewById(R.id.ll_cont_with_gmail)
        fbImage = view?.findViewById(R.id.otp_new_fragment_fb)
        progressBar = view?.findViewById(R.id.otp_new_fragment_progress_bar)
        resendOtpRl = view?.findViewById(R.id.otp_new_fragment_resend_otp_rl)
        socialLoginLayout = view?.findViewById(R.id.otp_new_fragment_social_rl)
        resendOtpTransferLayout =
            view?.findViewById(R.id.otp_new_fragment_resend_otp_rl_tranfer)
        otpTimerText = view?.findViewById(R.id.otp_new_fragment_otp_timer)
        mainContainer = view?.findViewById(R.id.otp_new_fragment_main_container)
        otpErrorText = view?.findViewById(R.id.otp_new_fragment_tv_otp_error)
        backImage = view?.findViewById(R.id.otp_new_back)

        // Each box gets its own watcher holding that box, so afterTextChanged can tell which box
        // changed by its id.
        otpEdit1 = view!!.findViewById(R.id.otp_et1)
        otpEdit1.addTextChangedListener(OtpDigitWatcher(otpEdit1))
        otpEdit2 = view!!.findViewById(R.id.otp_et2)
        otpEdit2.addTextChangedListener(OtpDigitWatcher(otpEdit2))
        otpEdit3 = view!!.findViewById(R.id.otp_et3)
        otpEdit3.addTextChangedListener(OtpDigitWatcher(otpEdit3))
        otpEdit4 = view!!.findViewById(R.id.otp_et4)
        otpEdit4.addTextChangedListener(OtpDigitWatcher(otpEdit4))
        otpEdit5 = view!!.findViewById(R.id.otp_et5)
        otpEdit5.addTextChangedListener(OtpDigitWatcher(otpEdit5))
        otpEdit6 = view!!.findViewById(R.id.otp_et6)
        otpEdit6.addTextChangedListener(OtpDigitWatcher(otpEdit6))
        return view
    }


    /**
     * Logs a success message for a task with a Void result.
     */
    private class SmsUploadSuccessListener : OnSuccessListener<Void> {
        override fun onSuccess(result: Void?) {
            logdExt("SMS Receiever user content success")
        }
    }

    /**
     * Sets the user's type from a subscription check and then goes home. For any result other than
     * "REQUIRE_LOGIN" the segments are converted by getSubscriptionCode unless the array is empty;
     * e.g. "REQUIRE_LOGIN" leaves userType unchanged but still calls goToHomePage. An exception,
     * including one from a null response, re-enables Continue instead.
     */
    private class UserTypeCallback : Function1<JsonObject?, Unit> {
        val detail : UserDetail?
        val otp : OtpFragment

        constructor(detail:UserDetail?, otp: OtpFragment) : super() {
            this.detail = detail
            this.otp = otp
        }

        override fun invoke(resp: JsonObject?) {
            try {
                val equals =
                    resp!!.get("result").asString.equals("ALLOW_ACCESS")
                if (equals) {
                    val segments = resp.getAsJsonArray("segments")
                    if (segments?.size() != 0) {
                        detail?.userType = (
                            AnalyticsTracker.getInstance()
                                .getSubscriptionCode(segments)
                        )
                        logdExt("===userType:" + AnalyticsTracker.getInstance()
                            .getSubscriptionCode(segments))
                    }
                } else if (!resp.get("result").asString
                        .equals("REQUIRE_LOGIN")
                ) {
                    val segments = resp.getAsJsonArray("segments")
                    if (segments?.size() != 0) {
                        detail?.userType = (
                            AnalyticsTracker.getInstance()
                                .getSubscriptionCode(segments)
                        )
                        logdExt("===userType:" + AnalyticsTracker.getInstance()
                            .getSubscriptionCode(segments))
                    }
                }
                otp.goToHomePage(detail)
            } catch (e:NullPointerException)
            {
                logdExt("error from  evolok Event Api info === " + e);
                otp.hideProgress()
                otp.continueText?.setClickable(true)
            }
            catch (e:Exception)
            {
                logdExt("error from  evolok Event Api info === " + e);
                otp.hideProgress()
                 otp.continueText?.setClickable(true)
            }
        }
    }

    /**
     * Handles an other_login response: status "1" with that action tracks a social login success
     * (gmail for "google", facebook otherwise), stores both session ids and goes straight to
     * fetchSessionData with the secure-session header. Status "1" with another action does
     * nothing; any other status tracks a failure and toasts msg when present.
     */
    private class LoginResultCallback : Function1<LoginModel?, Unit> {
        /**
         * A TypeToken subclass that captures JsonObject? as the Gson target type.
         */
        private class SessionTokenType : TypeToken<JsonObject?>()

        private val provider : String
        private val otp : OtpFragment

        constructor(provider:String, otp:OtpFragment) : super() {
            this.provider = provider
            this.otp = otp
        }
        override fun invoke(model: LoginModel?) {
            if(model!!.status == "1")
            {
                if(model.action == "other_login")
                {
                    if(provider == "google")
                    {
                        otp.trackOtpEvent( "login-status", "success", "gmail", false)
                    }
                    else
                    {
                        otp.trackOtpEvent( "login-status", "success", "facebook", false);
                    }
                    logdExt("success")
                    val sessionDetailTokenType = SessionTokenType().getType()
                    val sessionData: JsonObject = Gson().fromJson(model.data, sessionDetailTokenType)
                    if(sessionData.get("mainSession") != null) {
                        val mainSessionId = sessionData.get("mainSession").asJsonObject.get("sessionId").asString
                        val secureSessionId = sessionData.get("secureSession").asJsonObject.get("sessionId").asString
                        // store main and secure session id
                        AppUtils.putStringPref(otp.requireActivity(), "ev_ss", mainSessionId);
                        AppUtils.putStringPref(otp.requireActivity(), "ev_secure_ss", secureSessionId);
                        val evolokHeader = "Evolok evolok.api.service=registration evolok.api.secureSessionId="+secureSessionId

                        val evGuid = sessionData.get("guid").asString

                        otp.fetchSessionData(
                            evGuid,
                            evolokHeader
                        )
                    }
                }
            }
            else
            {
                otp.trackOtpEvent("login-status", "failure", provider, false)
                otp.hideProgress()
                val msg = model.msg
                if(msg != null) {
                    Toast.makeText(otp.requireContext(), msg, Toast.LENGTH_LONG).show()
                }
            }
        }

    }


    /**
     * TypeToken subclasses capturing JsonObject? for Gson.
     */
    private class ResponseTokenTypeA : TypeToken<JsonObject?>()
    private class ResponseTokenTypeB : TypeToken<JsonObject?>()
    private class ResponseTokenTypeC : TypeToken<JsonObject?>()


    /**
     * Swallows any error it is given.
     */
    private class IgnoreErrorHandler : Function1<Throwable?, Unit> {


        override fun invoke(e: Throwable?) {
            // do nothing
        }

    }

    private object EmptyResponseHandler : Function1<JsonObject?, Unit> {
        override fun invoke(responseModel: JsonObject?) {
            // do nothing
        }
    }

    /**
     * Spreads an SMS code over the six boxes one character each, using the first six characters;
     * e.g. "482913" puts 4 through 3 into boxes one to six. The message must have at least six
     * characters or the otpArray indexing throws; startSmsRetriever checks this. Setting the last
     * box while the first five are full makes its watcher submit the code.
     */
    private class OtpFillListener(private val otp: OtpFragment) : SMSBroadcastReceiver.OtpListener
        {
            override fun onOtpReceived(message: String?) {


                if (message.isNullOrEmpty()) {
                    return
                }

                    val otpArray: Array<Char> = message.toCharArray().toTypedArray()
                    otp.otpEdit1.setText(otpArray[0].toString().trim())
                    otp.otpEdit2.setText(otpArray[1].toString().trim())
                    otp.otpEdit3.setText(otpArray[2].toString().trim())
                    otp.otpEdit4.setText(otpArray[3].toString().trim())
                    otp.otpEdit5.setText(otpArray[4].toString().trim())
                    otp.otpEdit6.setText(otpArray[5].toString().trim())
        }

        override fun onTimeout() {
        }
    }


}
