/*
 * Shows a login screen offering email or mobile login, Google sign-in and Facebook login, plus
 * register, back and skip actions. onCreateView binds the views. onActivityCreated then builds the
 * view models, the Google client, the Facebook callback manager and the credentials client, and
 * attaches the click listeners, so setup is done before any click is handled. Both social flows
 * end in loginWithServer, which sends a JSON body through AccountViewModel.signUp and passes the
 * reply to onLoginSuccess to store the user and close the screen. The pref
 * REMOTE_CONFIG_SHOW_LOGIN_SCREEN controls skip visibility, the force_login value and whether
 * success restarts MainActivity.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.data.remote.AccountService
import app.events.LoginEventLogger
import app.preferences.LocalPreferenceManager
import app.state.RequestParams
import app.state.UiDispatcher
import app.viewmodels.AccountViewModel
import app.viewmodels.SocialViewModel
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.inflateView
import analytics.isNetworkAvailable
import analytics.showLongToast
import analytics.showShortToast
import analytics.trackEvent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.material.snackbar.Snackbar
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.models.LoginModel
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.wang.avi.AVLoadingIndicatorView
import com.google.android.gms.tasks.Task
import org.json.JSONObject
import com.google.android.gms.auth.api.credentials.CredentialsClient
import java.util.Arrays
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * This class is used for logging the User
 */
class LoginFragment2 : BaseFragment(), View.OnClickListener {

    /**
     * Hidden when opened from the tutorial; otherwise its visibility is set from prefs only when
     * the login-screen pref is "Y".
     */
    private var skipText: TextView? = null
    private var emailLoginLayout: ConstraintLayout? = null
    private var constraintLayout: ConstraintLayout? = null
    private var emailPattern = "^[0-9]*$"
    private var loginViewModel: AccountViewModel? = null
    private var googleLoginLayout: ConstraintLayout? = null
    private var socialViewModel: SocialViewModel? = null
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Request code for the Google sign-in intent. onActivityResult uses the literal 2 for
     * credential-save resolution, so these two codes must stay different.
     */
    private val rcSignIn = 1
    private var callbackManager: CallbackManager? = null
    private var facebookLoginButton: LoginButton? = null
    private var loginEnabled = true
    /**
     * Captured in onActivityCreated so the Facebook error callback can show a toast without
     * calling requireContext.
     */
    private var appContext: Context? = null
    /**
     * Written only inside loginWithServer (1 when the login-screen pref is "Y", else 0). The email
     * route passes the current value to LoginFragment3, so it stays 0 until a social login has
     * been attempted.
     */
    private var forceLogin: Int = 0
    private val tutorialExtraKey="is_from_tutorial";
    /**
     * Read from the arguments in onActivityCreated. When true, skip and back are hidden and the
     * dark background is used.
     */
    private var isFromTutorial=false
    //smartlog
    private var credentialsClient: CredentialsClient?=null
    private val smartLockTag = "SmartLock"
    private var progressBar: AVLoadingIndicatorView? = null
    private var registerText: TextView? = null
    private var backImage: ImageView? = null
    private var scrollView: ScrollView? = null
    private var facebookLoginLayout: ConstraintLayout? = null


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // When container is null the inflated view is null, so every lookup and the return value
        // are null; later uses of these fields go through ?. and then do nothing.
        val view = container?.inflateView(R.layout.login_fragment)
        progressBar = view?.findViewById(R.id.login_fragment_progress_bar)
        googleLoginLayout = view?.findViewById(R.id.login_fragment_ll_login_with_google)
        registerText = view?.findViewById(R.id.login_fragment_tv_register_now)
        backImage = view?.findViewById(R.id.login_fragment_iv_back)
        facebookLoginLayout = view?.findViewById(R.id.login_fragment_ll_login_with_facebook)
        skipText = view?.findViewById(R.id.login_fragment_btn_skip)
        emailLoginLayout = view?.findViewById(R.id.login_fragment_ll_login_with_email_mobile)
        constraintLayout = view?.findViewById(R.id.login_fragment_constraint)
        scrollView = view?.findViewById(R.id.login_fragment_sv_main_container)
        return view
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClick(v: View?) {

        // The whole handler runs through UiDispatcher, and connectivity is checked when it runs.
        // While offline every button, back and skip included, only shows the no-internet snackbar.
        UiDispatcher.instance.schedule({
            if (NetworkUtils.isConnected(requireContext())) {
                AppConstants.hideKeyboard(v)
                if (v?.id == R.id.login_fragment_tv_register_now) {
                    // The bundle assigned here replaces the fragment's arguments, so the
                    // registration screen receives only IS_FROM=login_screen.
                    val registrationFragment = RegistrationHomeFragment().newInstance(false)
                    val regArgs = Bundle()
                    regArgs.putString("IS_FROM", "login_screen")
                    registrationFragment.arguments = regArgs
                    callback?.openFragment(registrationFragment, registrationFragment.screenName, "slide_left")
                } else if (v?.id == R.id.login_fragment_ll_login_with_email_mobile) {
                    val fragment = LoginFragment3()
                    val bundle = Bundle()
                    // The key is spelled "isFourceLogin"; LoginFragment3 must read the same
                    // spelling.
                    bundle.putInt("isFourceLogin", forceLogin)
                    fragment.arguments = bundle
                    callback?.openFragment(fragment, fragment.screenName, "slide_left")
                } else if (v?.id == R.id.login_fragment_ll_login_with_google) {
                    // This is scheduled a second time, inside the block that is already scheduled,
                    // so startGoogleSignIn runs on a later pass of the dispatcher.
                    UiDispatcher.instance.schedule({
                        startGoogleSignIn()
                    })

                }else if(v?.id==R.id.login_fragment_ll_login_with_facebook){
                    UiDispatcher.instance.schedule({
                        // Passing the fragment routes the result to this fragment's
                        // onActivityResult and then to callbackManager. Asking for the email
                        // permission lets the Graph "me" request return an email.
                        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"))
                    })

                }else if (v?.id == R.id.login_fragment_iv_back) {
                    activity?.onBackPressed()
                }else if(v?.id==R.id.login_fragment_btn_skip){
                    // Writing "N" turns off the login-screen flag. The task is then cleared so
                    // MainActivity becomes the only activity, and this activity is finished.
                    AppUtils.putStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN", "N")
                    val intent = Intent(activity, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    activity?.finish()
                }
            } else {
                showSnackbar(resources.getString(R.string.no_internet))
            }
        })
    }

    /**
     * This creates a new fragment rather than configuring the receiver. The flag is stored as a
     * Serializable under tutorialExtraKey and read back in onActivityCreated.
     */
    fun newInstance(isFromTutorial: Boolean): LoginFragment2 {
        val loginFragment = LoginFragment2()
        val args = Bundle()
        args.putSerializable(tutorialExtraKey,isFromTutorial)
        loginFragment.arguments = args
        return loginFragment
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Kept for the Facebook onError callback, which can run after other callbacks.
        appContext = requireContext()
        progressBar?.hide()
        loginViewModel = ViewModelProvider(this)[AccountViewModel::class.java]
        socialViewModel = ViewModelProvider(this)[SocialViewModel::class.java]
        initGoogleClient(null)

        callbackManager = CallbackManager.Factory.create()
        facebookLoginButton=activity?.findViewById(R.id.login_fragment_btn_facebook)

        // requireArguments throws if the fragment has no arguments, which newInstance always sets.
        // A missing key leaves isFromTutorial false.
        if(requireArguments().get(tutorialExtraKey)!=null){
            isFromTutorial= requireArguments().get(tutorialExtraKey) as Boolean
        }




         // Listeners are attached only after the Google client and callbackManager exist, so a
         // click cannot reach a client that has not been built.
         googleLoginLayout?.setOnClickListener(this)
         registerText?.setOnClickListener(this)
         backImage?.setOnClickListener(this)
         facebookLoginLayout?.setOnClickListener(this)
         skipText?.setOnClickListener(this)
        emailLoginLayout?.setOnClickListener(this)


        if(isFromTutorial){
            skipText?.visibility=View.GONE
            backImage?.visibility=View.GONE
            constraintLayout?.setBackgroundColor(resources.getColor(R.color.login_page_dark_bg))
        }else{
            constraintLayout?.setBackgroundColor(resources.getColor(R.color.login_page_white_bg))

            var remoteConfigSkipButtonFlag: String? = AppUtils.getStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_SKIP_BUTTON")
            var remoteConfigLoginScreenFlag: String? = AppUtils.getStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN")
            // Both prefs must be exactly "Y" to show skip. For example, login "Y" with skip "N"
            // gives GONE, and login "N" leaves the layout's own visibility unchanged.
            if (!TextUtils.isEmpty(remoteConfigLoginScreenFlag) && remoteConfigLoginScreenFlag == "Y") {
                if (!TextUtils.isEmpty(remoteConfigSkipButtonFlag) && remoteConfigSkipButtonFlag == "Y") {
                    skipText?.visibility = View.VISIBLE
                } else {
                    skipText?.visibility = View.GONE
                }
            }
        }


        credentialsClient = Credentials.getClient(requireActivity())

        trackEvent(activity, TrackingSource.SCREEN, "[SignIn]  ", null, "Home")
        AppUtils.trackScreenView(context as Activity, "login_screen", "")

        // FACEBOOK SDK START
        val loginManager = LoginManager.getInstance()
        // The callback is registered on the LoginManager singleton with this fragment's
        // callbackManager; each pass through onActivityCreated registers again with a new manager.
        loginManager?.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onCancel() {
                logdExt("OnCancel of Facebook Login ")
            }

            override fun onError(exception: FacebookException) {
                logdExt("onError of Facebook Login - ${exception.message}")
                // appContext is set before this callback is registered, so the toast uses it with
                // !!.
                if (appContext != null) {
                    showShortToast(appContext!!, appContext?.resources?.getString(R.string.login_failed_message)!!)
                }
            }

            override fun onSuccess(loginResult: LoginResult) {
                logdExt("onSuccess of Facebook login the access token is -  ${loginResult.accessToken}")
                // The callback runs after executeAsync completes. optString returns "" for a
                // missing field, and a null jObjFb makes email null; either way TextUtils.isEmpty
                // routes the flow to the error dialog.
                val request = GraphRequest.newMeRequest(loginResult.accessToken) { jObjFb: JSONObject?, response: GraphResponse? ->
                    try {
                        val email = jObjFb?.optString("email")
                        val firstName = jObjFb?.optString("name")
                        if (!TextUtils.isEmpty(email)) {
                            // firstName is non-null here because a non-empty email means jObjFb
                            // was non-null, and optString returns a string. The access token
                            // string is sent as auth_token.
                            loginWithServer(authSource = "facebook", authToken = loginResult.accessToken.token, firstName = firstName!!, emailId = email!!)

                        } else {
                            val errorMsg = resources.getString(R.string.facebook_login_failed_msg)
                            showErrorDialog(errorMsg)
                        }
                        // The Facebook session is cleared on both outcomes. loginWithServer has
                        // already copied the token, so the server call is not affected.
                        LoginManager.getInstance().logOut()
                    } catch (e: Exception) {
                        // This also catches the IllegalStateException from resources or
                        // requireActivity when the fragment has been detached before the Graph
                        // reply arrives.
                        e.printStackTrace()
                    }
                }
                val parameters = Bundle()
                // Only name and email are requested, matching the two fields read in the callback.
                parameters.putString("fields", "name,email")
                request.parameters = parameters
                request.executeAsync()
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to callbackManager first so the Facebook SDK sees its own request
        // codes. Then code 1 (Google) or 2 (credential save) is handled here.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == rcSignIn) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleResult(task)
        }
        // SmartLock api result
        else if (requestCode == 2) {
            // Only RESULT_OK shows a toast; a declined save prompt is ignored.
            if (resultCode == Activity.RESULT_OK) {
                // Credential Saved
                activity
                Toast.makeText(activity, "Credentials saved", Toast.LENGTH_SHORT).show()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Stores the user in three places: the RequestParams singleton in memory, JSON in local prefs
     * under SP_USER_DETAIL, and analytics user properties. It then logs a "login" event with the
     * user id, mobile and email.
     */
    private fun saveUserDetail(userDetail: UserDetail) {
        // Firebase Analytics
        val params = Bundle()
        params.putString("method", "login")
        params.putString(AppConstants.userIdKey, userDetail.userId)
        params.putString(AppConstants.mobileKey, userDetail.mobileNumber)
        params.putString(AppConstants.emailKey, userDetail.emailId)

        // save object in memory
        RequestParams.instance.userDetail = userDetail

        val gson = Gson()
        val userDetailStr = gson.toJson(userDetail)
        // Without an activity the JSON is not written to prefs, but the in-memory copy and
        // analytics are still set.
        activity?.applicationContext?.let {
            LocalPreferenceManager(it).setString("SP_USER_DETAIL", userDetailStr)
        }
        AnalyticsTracker().setUserProperties(userDetail)
        AnalyticsTracker().logFirebaseEvent("login", params)
    }


    @SuppressLint("CheckResult")
    private fun loginWithServer(authSource: String, authToken: String, firstName: String, emailId: String) {
        // Connectivity is checked again because the Facebook and Google flows reach this point
        // after their own asynchronous steps.
        if (isNetworkAvailable(requireActivity())) {
            progressBar?.show()

            // Example: pref "Y" sends force_login 1, and the same pref later makes onLoginSuccess
            // restart MainActivity.
            var remoteConfigLoginScreenFlag: String? = AppUtils.getStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN")
            if (!TextUtils.isEmpty(remoteConfigLoginScreenFlag) && remoteConfigLoginScreenFlag == "Y") {
                forceLogin = 1
            } else
                forceLogin = 0

            // auth_token carries the Facebook access token or the Google account id, as chosen by
            // the caller through authSource. auth_type is fixed to "social".
            val attrMap = JsonObject()
            attrMap.addProperty("auth_source", authSource)
            attrMap.addProperty("auth_type", "social")
            attrMap.addProperty("first_name", firstName)
            attrMap.addProperty("auth_token", authToken)
            attrMap.addProperty("email_id", emailId)
            attrMap.addProperty("force_login", forceLogin)
            attrMap.addProperty("platform", AccountService.platform)
            attrMap.addProperty("version", "5.6.4.3")
            attrMap.addProperty("deviceid", AppConstants.getAndroidId(requireActivity()))
            attrMap.addProperty("devicetype", AccountService.deviceType)
            attrMap.addProperty("referral_code", AppUtils().installReferralCode(requireActivity()))
            attrMap.addProperty("logintype", "evolok")
            attrMap.addProperty("version", "5.5.7.4")
            attrMap.addProperty("platform", "android")

            // The request runs on the IO scheduler and the reply is handled on the main thread. On
            // error the failure is only logged and the progress bar hidden; the user sees no
            // message.
            loginViewModel?.signUp(attrMap)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ onLoginSuccess(it) }) {
                        logdExt("login throwable is ==== $it")
                        progressBar?.hide()
                    }

        } else {
            val noInternet = resources.getString(R.string.no_internet)
            showSnackbar(noInternet)
        }
    }

    /**
     * Three outcomes. If udetail is null, only the progress bar is hidden and the screen stays
     * open. If udetail is present with an empty userId, the activity finishes without saving. If
     * userId is present, the user is saved, RESULT_OK is set, events are sent and then the
     * activity finishes.
     */
    private fun onLoginSuccess(loginModel: LoginModel?) {
        val userId = loginModel?.udetail?.userId
        logdExt("login response is successfull and userId ==== $userId")
        if (loginModel?.udetail != null) {
            if (!TextUtils.isEmpty(loginModel.udetail?.userId)) {
                loginModel.udetail?.let { saveUserDetail(it) }

                // The result is set before finish so the activity that launched this screen
                // receives RESULT_OK.
                activity?.setResult(Activity.RESULT_OK)

                if (activity != null) {
                    // The server can supply an event name. A non-empty name is sent to both
                    // trackers, and a name containing FreeTrialActivated also sets the local
                    // FreeTrialActivated pref to "Y".
                    loginModel.webengageEvent?.let {
                        if(it.isNotEmpty()) {
                            AnalyticsTracker.instance.trackSimpleEvent(it)
                            val analyticsTracker = AnalyticsTracker()
                            analyticsTracker.logFirebaseEvent(it, Bundle())
                            if(it.contains("FreeTrialActivated")) {
                                AppUtils.putStringPref(activity as Activity, "FreeTrialActivated", "Y")
                            }
                        }
                    }
                }

                // Posts on the app-wide Rx event bus so subscribers elsewhere can react to the
                // login.
                GarveFen.instance.rxEventBus.post(LoginEventLogger())

                if (activity != null) {
                    val remoteConfigLoginScreenFlag = AppUtils.getStringPref(
                        requireActivity(),
                        "REMOTE_CONFIG_SHOW_LOGIN_SCREEN"
                    )
                    // Force-login path: the pref is reset to "N" so the next launch does not force
                    // login, MainActivity is started in a cleared task, and FORCE_LOGIN is logged.
                    // The code then falls through to finish.
                    if (!TextUtils.isEmpty(remoteConfigLoginScreenFlag) && remoteConfigLoginScreenFlag == "Y") {
                        AppUtils.putStringPref(
                            activity as Activity,
                            "REMOTE_CONFIG_SHOW_LOGIN_SCREEN",
                            "N"
                        )
                        val intent = Intent(activity as Activity, MainActivity::class.java)
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                        startActivity(intent)

                        val bundle = Bundle()
                        bundle.putString(AppConstants.userIdKey, loginModel.udetail!!.userId)
                        bundle.putString(AppConstants.mobileKey, loginModel.udetail!!.mobileNumber)
                        bundle.putString(AppConstants.emailKey, loginModel.udetail!!.emailId)
                        AnalyticsTracker().logFirebaseEvent("FORCE_LOGIN", bundle)

                    }
                }

                // The sign-in tracking below runs on every path where userId is present, forced or
                // not.
                val bundle = Bundle()
                bundle.putString("action", "AppSignIn")
                bundle.putString("LoginType", "SocialLogin")
                trackEvent(context, TrackingSource.EVENT, "[login_screen] ", bundle, "")
                AnalyticsTracker.instance.onUserSignedIn()
            }
            activity?.finish()
        }
        // Runs on every path, including a null loginModel.
        progressBar?.hide()
    }

    private fun showSnackbar(msg: String) {
        // Nothing is shown if scrollView was never bound. The "retry" action only dismisses the
        // snackbar and repeats nothing.
        val snackbar = scrollView?.let { Snackbar.make(it, msg, Snackbar.LENGTH_LONG) }
        snackbar?.setAction(resources.getString(R.string.retry)) { snackbar.dismiss() }
        snackbar?.show()
    }

    private fun showErrorDialog(msg: String) {
        // The dialog cannot be cancelled, so the user must press OK. requireActivity throws if the
        // fragment is detached.
        val alertDialog = AlertDialog.Builder(requireActivity())
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                .create()
        alertDialog.show()
    }


    private fun initGoogleClient(webClientId: String?) {
        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        googleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
    }

    private fun startGoogleSignIn() {
        // initGoogleClient runs in onActivityCreated before the click listeners are set, so the client exists by
        // the time a click arrives.
        val signInIntent = googleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, rcSignIn)
    }

    private fun handleGoogleResult(completedTask: Task<GoogleSignInAccount>) {
        try {

            // getResult throws ApiException when sign-in failed or was cancelled; the catch below
            // handles it.
            val account = completedTask.getResult(ApiException::class.java)
            // Both id and email must be non-empty. id is sent as auth_token and email as email_id.
            if (!TextUtils.isEmpty(account.id) && !TextUtils.isEmpty(account.email)) {

                var displayName = ""
                // A null or empty displayName becomes "", so first_name is never null.
                if (account.displayName.isNullOrEmpty())
                    displayName = ""
                else
                    displayName = account.displayName.toString()

                var credential: Credential? = null
                // A credential is saved only when photoUrl is non-null, because it becomes the profile
                // picture URI. The credential id is email.
                if (account.photoUrl != null) {
                    credential = account.email?.let {
                        Credential.Builder(it)
                            .setAccountType("https://accounts.google.com")
                            .setName(displayName)
                            .setProfilePictureUri(account.photoUrl!!)
                            .build()
                    }
                }
                if (credential != null)
                    // The credential save runs on its own task and does not wait for, or affect,
                    // the server login that follows.
                    saveCredential(credential)

                loginWithServer("google", account.id!!, displayName, account.email!!)
                // Signing out after the request has started means the next Google tap shows the
                // account chooser again instead of reusing this account.
                googleSignInClient!!.signOut()
            } else {
                if (context != null) {
                    val errorMsg = getString(R.string.login_failed_message)
                    showLongToast(context!!, errorMsg)
                }
            }
        } catch (e: ApiException) {
            // Google Sign In failed
            logdExt("Google sign in failed - ${e.statusCode}")
            // The status code is only logged; the user gets the same generic failure toast as for
            // a missing id or email.
            if (context != null) {
                showLongToast(context!!, getString(R.string.login_failed_message))
            }
        }
    }


    /**
     *           SmartLock
     */

    // SmartLock Save api
    private fun saveCredential(credential: Credential?) {
        if (credential == null)
            return
        // The save result arrives asynchronously in onCredentialSaved.
        credentialsClient?.save(credential)
            ?.addOnCompleteListener { task -> onCredentialSaved(task) }
    }

    /**
     * Success shows a toast. A ResolvableApiException starts a prompt from the host activity with
     * request code 2, the same code onActivityResult checks. Any other failure, or a failed
     * prompt, is ignored.
     */
    private fun onCredentialSaved(task: Task<Void>) {
        if (task.isSuccessful) {
            if (activity != null) {
                Toast.makeText(requireActivity(), "Credentials saved", Toast.LENGTH_SHORT).show()
            }
            return
        }
        val e = task.exception
        if (e is ResolvableApiException) {
            // Try to resolve the save request. This will prompt the user if
            // the credential is new.
            try {
                activity?.let { e.startResolutionForResult(it, 2) }
            } catch (se: IntentSender.SendIntentException) {
                // Could not resolve the request
            }

        }
    }

}
