/*
 * Shows a sign-in choice screen (Google, Facebook, email or mobile, register, skip) and turns a
 * successful Google or Facebook sign-in into a server login. onCreateView binds the lateinit
 * views, and onActivityCreated then sets up the view models, the Google client, the Facebook
 * callback manager, the click listeners and the styling, so the two must run in that order. Clicks
 * go to onClick, which defers its work through UiDispatcher and checks connectivity first. Both
 * social results come back through onActivityResult and end in loginWithSocialAccount, which posts
 * a JSON body through AccountViewModel.signUp. The preference REMOTE_CONFIG_SHOW_LOGIN_SCREEN
 * drives force_login, the skip row's visibility, and whether a successful login jumps straight to
 * MainActivity.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.snackbar.Snackbar
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.activities.LoginActivity
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.garvefen.vikatan.ui.main.activities.TutorialActivity
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.wang.avi.AVLoadingIndicatorView
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.isNetworkAvailable
import analytics.showLongToast
import analytics.showShortToast
import analytics.trackEvent
import app.data.remote.AccountService
import app.events.LoginEventLogger
import app.preferences.LocalPreferenceManager
import app.state.RequestParams
import app.state.UiDispatcher
import app.viewmodels.AccountViewModel
import app.viewmodels.SessionViewModel
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.Task
import io.reactivex.schedulers.Schedulers
import com.google.gson.JsonObject
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Arrays

/**
 * One onClick handler serves all seven clickable views, which onActivityCreated registers with
 * this as their listener.
 */
class RegistrationHomeFragment : BaseFragment(), View.OnClickListener {
    private var socialViewModel: SessionViewModel? = null

    private lateinit var loginWithGoogleLayout: ConstraintLayout

    private lateinit var registerNowText: TextView

    /**
     * Stays null until initGoogleClient runs in onActivityCreated; startGoogleSignIn and
     * handleGoogleSignInResult dereference it with !!, so a Google sign-in cannot start before
     * that point.
     */
    private var googleSignInClient: GoogleSignInClient? = null

    private lateinit var backImage: ImageView

    private lateinit var mainConstraintLayout: ConstraintLayout

    private lateinit var loginWithFacebookLayout: ConstraintLayout

    private lateinit var skipImageText: TextView


    /**
     * Set in onActivityCreated and read by the Facebook onError callback, which can fire later
     * than the other callbacks.
     */
    private var mContext: Context? = null

    private lateinit var skipText: TextView

    private lateinit var loginWithEmailMobileLayout: ConstraintLayout

    private lateinit var loginText: TextView

    private lateinit var registerContentText : TextView

    /**
     * Holds 0 or 1, recomputed from preferences on every loginWithSocialAccount call and sent as
     * force_login.
     */
    private var forceLogin = 0

    private lateinit var headingText : TextView

    private lateinit var subheadingText : TextView

    private lateinit var progressBar: AVLoadingIndicatorView

    private lateinit var bottomLayout : ConstraintLayout

    /**
     * onActivityResult matches this code to pick out the Google sign-in result; Facebook results
     * are recognised by callbackManager instead.
     */
    private val requestCodeSignIn = 1

    private var loginViewModel: AccountViewModel? = null

    /**
     * Read from the arguments in onActivityCreated; it chooses between the dark and light styling
     * and where the email/mobile button leads.
     */
    private var isFromTutorial: Boolean = false

    /**
     * Shared key: newInstance writes the flag under it and onActivityCreated reads it back.
     */
    private val isFromTutorialKey = "is_from_tutorial"

    private lateinit var scrollView: ScrollView

    /**
     * Created in onActivityCreated and registered with LoginManager; onActivityResult forwards
     * every activity result to it so the Facebook callback can fire.
     */
    private var callbackManager: CallbackManager? = null


    /**
     * Adds the email scope to the default sign-in options, so the returned account can carry the
     * email that handleGoogleSignInResult requires.
     */
    private fun initGoogleClient(extras: String?) {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        googleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
    }


    //*************************methods for logging the events****************************************************

    private fun logEvent(eventName: String) {
        // Runs only while the fragment is attached, since requireActivity below would throw
        // otherwise; the params map and the bundle are both empty, so the event name is the only
        // data sent to either tracker.
        activity?.let {
            val paramsMap = HashMap<String, String>()
            AnalyticsTracker.getInstance().trackEvent(
                requireActivity(),
                TrackingSource.EVENT,
                eventName, paramsMap
            )
            val bundle = Bundle()
            AnalyticsTracker.getInstance().logFirebaseEvent(eventName, bundle)
        }

    }


    //******************************GOOGLE SIGNIN METHODS *********************************************************

    private fun startGoogleSignIn() {
        // The result arrives in onActivityResult under requestCodeSignIn; !! throws if
        // onActivityCreated has not yet created the client.
        val signInIntent = googleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, requestCodeSignIn)
    }


    /**
     * getResult throws ApiException when sign-in fails or is cancelled, and that case shows the
     * same toast as a missing token or email. Both the ID token and the email must be non-empty
     * before a server login is tried.
     */
    private fun handleGoogleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            val account = task.getResult(ApiException::class.java)
            if (!(TextUtils.isEmpty(account.idToken)) && !TextUtils.isEmpty(account.email)) {
                var userName: String = ""
                // The display name is optional; if it is null or empty, first_name goes out as an
                // empty string.
                if (account.displayName != null && account.displayName!!.isNotEmpty()) {
                    userName = account.displayName!!
                }

                // The token and email are copied into the request body here, so signing the Google
                // client out right afterwards does not affect the server call, which completes
                // asynchronously.
                loginWithSocialAccount("google", account.idToken!!, userName, account.email!!)
                googleSignInClient!!.signOut()
            } else {
                context?.let {
                    showLongToast(it, getString(R.string.login_failed_message))
                }
            }


        } catch (e: ApiException) {
            context?.let {
                showLongToast(it, getString(R.string.login_failed_message))
            }
        }

    }

    /**
     * Callers pass only a detail whose userId they have checked as non-empty, so the !! holds for
     * them. The detail goes three places: a Firebase "login" event with id, mobile and email, the
     * in-memory RequestParams singleton, and a Gson JSON string stored under SP_USER_DETAIL. The
     * preference write is skipped if the fragment has lost its activity.
     */
    private fun saveUserDetail(mUserDetail : UserDetail?) {
        val bundle = Bundle()
        bundle.putString("method", "login")
        bundle.putString(AppConstants.getUserIdKey(), mUserDetail!!.userId)
        bundle.putString(AppConstants.getMobileKey(), mUserDetail.mobileNumber)
        bundle.putString(AppConstants.getEmailKey(), mUserDetail.emailId)
        AnalyticsTracker().logFirebaseEvent("login", bundle)
        RequestParams.getInstance().setUserDetail(mUserDetail)
        val jsonParser = Gson()
        val jsonDetail = jsonParser.toJson(mUserDetail)
        activity?.applicationContext?.let { LocalPreferenceManager(it).setString("SP_USER_DETAIL", jsonDetail) }
        AnalyticsTracker().setUserProperties(mUserDetail)
    }


    //************************SHOW ERROR DIALOG AND SNACKBAR**************************************************************************************

    private fun showErrorDialog(message: String?) {
        // Called from the Facebook Graph callback; requireActivity throws if the fragment is
        // detached by then, and that exception is caught there. The dialog is not cancelable, so
        // only the OK button closes it.
        AlertDialog.Builder(requireActivity())
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(
                getString(R.string.ok)
            ) { dialog, which -> dialog.dismiss() }.create().show()
    }

    /**
     * Anchored to scrollView, so it needs the view from onCreateView. The action labelled retry
     * only dismisses the bar, so the user has to tap the button again to retry.
     */
    private fun showSnackbar(message: String) {
        val snackbar = Snackbar.make(scrollView, message, Snackbar.LENGTH_LONG)
        snackbar.setAction(
            getString(R.string.retry)
        ) { v -> snackbar.dismiss() }
        snackbar.show()
    }


    // ************************************************* methods for login **********************************************************************************

    @SuppressLint("CheckResult")
    private fun loginWithSocialAccount(authSource: String, authToken: String, name: String, email: String) {

        // When offline, nothing is sent and only the no-internet snackbar appears.
        if (isNetworkAvailable(requireActivity())) {
            val loginScreenFlag = AppUtils.getStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN")
            // The match is exact and case-sensitive: "Y" gives 1, while null, "", "N" or "y" all
            // give 0.
            forceLogin = if (TextUtils.isEmpty(loginScreenFlag) || loginScreenFlag != "Y") 0 else 1

            val loginParamsObject = JsonObject()
            loginParamsObject.addProperty("auth_source", authSource)
            loginParamsObject.addProperty("auth_type", "social")
            loginParamsObject.addProperty("first_name", name)
            loginParamsObject.addProperty("auth_token", authToken)
            loginParamsObject.addProperty("email_id", email)
            loginParamsObject.addProperty("force_login", forceLogin)
            loginParamsObject.addProperty("platform", AccountService.platform)
            loginParamsObject.addProperty("version", "5.6.4.3")
            loginParamsObject.addProperty("deviceid", AppConstants.getAndroidId(requireActivity()))
            loginParamsObject.addProperty("devicetype", AccountService.deviceType)
            loginParamsObject.addProperty("referral_code", AppUtils().installReferralCode(requireActivity()))
            // "version" and "platform" are sent again and replace the values set above
            loginParamsObject.addProperty("logintype", "evolok")
            loginParamsObject.addProperty("version", "5.5.7.4")
            loginParamsObject.addProperty("platform", "android")

            // If loginViewModel is still null, signUp is null and the whole chain is skipped with
            // no message. The request runs on the io scheduler and the callbacks on the main
            // thread. The subscription is not kept or disposed, so callbacks can arrive after the
            // fragment detaches, which is why they go through activity?. and context?.
            val signUp = loginViewModel?.signUp(loginParamsObject)
            signUp?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.
            subscribe({ loginModelresponse ->
                logdExt("login response is successfull and userId ==== " + loginModelresponse?.udetail?.userId)

                // A null udetail leaves the screen as it is. A udetail with an empty userId skips
                // saving and RESULT_OK but still reaches finish below.
                if (loginModelresponse?.udetail != null) {
                    if (!TextUtils.isEmpty(loginModelresponse.udetail?.userId)) {
                        saveUserDetail(loginModelresponse.udetail)
                        activity?.setResult(Activity.RESULT_OK)
                        // Only a non-empty event name is forwarded to both trackers. If the name
                        // contains "FreeTrialActivated" anywhere, the FreeTrialActivated
                        // preference is also set to "Y".
                        if (activity != null && loginModelresponse.webengageEvent!=null && loginModelresponse.webengageEvent!!.isNotEmpty()) {
                            AnalyticsTracker.getInstance().trackSimpleEvent(loginModelresponse.webengageEvent!!)
                            var bundle = Bundle()
                            AnalyticsTracker().logFirebaseEvent(loginModelresponse.webengageEvent!!, bundle)

                            if (loginModelresponse.webengageEvent!!.contains("FreeTrialActivated")) {
                                AppUtils.putStringPref(
                                    activity as Activity,
                                    "FreeTrialActivated", "Y"
                                )
                            }
                        }
                        // Posts a LoginEventLogger on the app-wide Rx bus so subscribers elsewhere
                        // can react to the completed login.
                        GarveFen.getInstance().getRxEventBus().post(LoginEventLogger())

                        if (activity != null) {
                            // The preference is read again here rather than reusing forceLogin.
                            // When it is "Y", it is switched to "N" so the forced flow happens
                            // only once, and MainActivity starts as the root of a fresh task.
                            // FORCE_LOGIN is logged with id, mobile and email.
                            val loginScreenFlag = AppUtils.getStringPref(
                                requireActivity(),
                                "REMOTE_CONFIG_SHOW_LOGIN_SCREEN"
                            )
                            if (!TextUtils.isEmpty(loginScreenFlag) && loginScreenFlag == "Y") {
                                AppUtils.putStringPref(
                                    activity as Activity,
                                    "REMOTE_CONFIG_SHOW_LOGIN_SCREEN",
                                    "N"
                                )
                                TutorialActivity.markTutorialShown(requireActivity())
                                val intent = Intent(activity as Activity, MainActivity::class.java)
                                intent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK or
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                                )

                                startActivity(intent)

                                var bundle = Bundle()
                                bundle.putString(AppConstants.getUserIdKey(),loginModelresponse.udetail!!.userId)
                                bundle.putString(AppConstants.getMobileKey(),loginModelresponse.udetail!!.mobileNumber)
                                bundle.putString(AppConstants.getEmailKey(),loginModelresponse.udetail!!.emailId)
                                AnalyticsTracker().logFirebaseEvent(
                                   "FORCE_LOGIN",  bundle
                                )
                            }
                        }


                        // Sign-in tracking event with action AppSignIn and LoginType SocialLogin.
                        // context may be null here if the fragment has detached.
                        val params = Bundle()
                        params.putString(
                            "action",
                            "AppSignIn"
                        )
                        params.putString("LoginType", "SocialLogin")
                        trackEvent(
                            context,
                            TrackingSource.EVENT,
                            "[login_screen] ",
                            params,
                            ""
                        )
                        AnalyticsTracker.getInstance().onUserSignedIn()


                    }

                    // Runs whenever udetail was non-null, even if userId was empty, so the host
                    // activity closes in both cases.
                    activity?.finish()
                }
            }, { throwable ->
                logdExt("login throwable is ==== " + throwable)
                context?.let {
                    showLongToast(it, getString(R.string.login_failed_message))
                }
            })
        } else {
            showSnackbar(getString(R.string.no_internet))
        }

    }

     /**
      * Binds every lateinit view; onActivityCreated and showSnackbar dereference them, so this has
      * to run first.
      */
     override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.registration_home_fragment, container, false)
        progressBar = rootView.findViewById(R.id.registration_home_fragment_progress_bar)
        loginWithGoogleLayout =
            rootView.findViewById(R.id.registration_home_fragment_ll_login_with_google)
        registerNowText = rootView.findViewById(R.id.registration_home_fragment_tv_register_now)
        backImage = rootView.findViewById(R.id.registration_home_fragment_iv_back)
        mainConstraintLayout = rootView.findViewById(R.id.registration_home_fragment_constraint)
        loginWithFacebookLayout =
            rootView.findViewById(R.id.registration_home_fragment_ll_login_with_facebook)
        skipImageText = rootView.findViewById(R.id.registration_home_fragment_tv_skip_img)
        skipText = rootView.findViewById(R.id.registration_home_fragment_tv_skip)
        loginWithEmailMobileLayout =
            rootView.findViewById(R.id.registration_home_fragment_ll_login_with_email_mobile)
        loginText = rootView.findViewById(R.id.registration_home_fragment_txt_login)
        registerContentText = rootView.findViewById(R.id.registration_fragment_register_content_tv)
        headingText = rootView.findViewById(R.id.registration_home_fragment_tv_text)
        subheadingText = rootView.findViewById(R.id.registration_home_fragment_tv_text1)
        bottomLayout = rootView.findViewById(R.id.registration_home_fragment_bottom_constraint)
        scrollView = rootView.findViewById(R.id.registration_home_fragment_sv_main_container)

        return rootView
    }

    /**
     * Instance method that builds a fresh fragment with the tutorial flag in its arguments.
     * onActivityCreated calls requireArguments, so the fragment needs an arguments bundle such as
     * the one built here.
     */
    fun newInstance(isFromTutorial: Boolean): RegistrationHomeFragment {
        val registrationHomeFragment = RegistrationHomeFragment()
        val bundle = Bundle()
        bundle.putBoolean(isFromTutorialKey, isFromTutorial)
        registrationHomeFragment.arguments = bundle
        return registrationHomeFragment
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * The whole handler is deferred through UiDispatcher, and connectivity is checked when it runs
     * rather than at tap time. When offline, every button, including back, only shows the
     * snackbar. requireContext throws if the fragment has detached before the runnable executes.
     */
    override fun onClick(v: View?) {
        UiDispatcher.instance.schedule(
            Runnable {

                if (NetworkUtils.isConnected(requireContext())) {
                    AppConstants.hideKeyboard(v)
                    when (v?.id) {
                        // The Google and Facebook flows are deferred once more through
                        // UiDispatcher, after the tutorial is marked as shown.
                        R.id.registration_home_fragment_ll_login_with_google -> {
                            TutorialActivity.markTutorialShown(requireActivity())
                            UiDispatcher.instance.schedule(Runnable {
                                startGoogleSignIn()
                            })
                        }

                        // Opens LoginActivity and finishes the host, so back does not return to
                        // this screen.
                        R.id.registration_home_fragment_tv_register_now -> {
                            TutorialActivity.markTutorialShown(requireActivity())
                            val intent = Intent(requireActivity(), LoginActivity::class.java)
                            startActivity(intent)
                            requireActivity().finish()
                        }

                        R.id.registration_home_fragment_ll_login_with_facebook -> {
                            TutorialActivity.markTutorialShown(requireActivity())
                            UiDispatcher.instance.schedule(Runnable {
                                // Passing this fragment makes the Facebook result come back to
                                // onActivityResult, which hands it to callbackManager and so to
                                // the callback registered in onActivityCreated.
                                LoginManager.getInstance().logInWithReadPermissions(
                                    this,
                                    Arrays.asList("email")
                                )
                            })
                        }

                        R.id.registration_home_fragment_iv_back -> activity?.onBackPressed()

                        // Both skip views behave the same way. The login-screen preference is set
                        // to "N" so the forced screen is not shown again, MainActivity replaces
                        // the task, and the event is logged after finish.
                        R.id.registration_home_fragment_tv_skip_img, R.id.registration_home_fragment_tv_skip -> {
                            TutorialActivity.markTutorialShown(requireActivity())
                            AppUtils.putStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN", "N")
                            val intent = Intent(activity, MainActivity::class.java)
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                            startActivity(intent)
                            activity?.finish()
                            logEvent("onboarding_registration_skip")
                        }

                        // From the tutorial, the button opens LoginActivity with the
                        // fromRegistration extra and closes the host. Otherwise it pushes
                        // RegistrationFragment2 through the host callback with IS_FROM set to
                        // login_screen; if callback is null, nothing happens.
                        R.id.registration_home_fragment_ll_login_with_email_mobile -> {
                            if (isFromTutorial) {
                                TutorialActivity.markTutorialShown(requireActivity())
                                val intent = Intent(requireActivity(), LoginActivity::class.java)
                                intent.putExtra("isFromTutorialReg", "fromRegistration")
                                startActivity(intent)
                                requireActivity().finish()
                            } else {
                                val registerFragment = RegistrationFragment2()
                                val bundle = Bundle()
                                bundle.putString("IS_FROM", "login_screen")
                                registerFragment.arguments = bundle
                                callback?.openFragment(registerFragment,registerFragment.screenName,"slide_left")
                            }

                        }


                    }
                } else {
                    showSnackbar(resources.getString(R.string.no_internet))
                }

            }
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mContext = requireContext()

        progressBar.hide()

        // Both view models are scoped to this fragment, so they live as long as the fragment does.
        loginViewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        socialViewModel = ViewModelProvider(this).get(SessionViewModel::class.java)

        initGoogleClient(null)

        callbackManager = CallbackManager.Factory.create()
        // A missing key returns null and leaves isFromTutorial false. A missing arguments bundle
        // makes requireArguments throw.
        if (requireArguments().get(isFromTutorialKey) != null) {
            isFromTutorial = requireArguments().get(isFromTutorialKey) as Boolean
        }

        loginWithGoogleLayout.setOnClickListener(this)
        registerNowText.setOnClickListener(this)
        backImage.setOnClickListener(this)
        loginWithFacebookLayout.setOnClickListener(this)
        skipImageText.setOnClickListener(this)
        skipText.setOnClickListener(this)
        loginWithEmailMobileLayout.setOnClickListener(this)

        val skip = AppUtils.getStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_SKIP_BUTTON")
        val showLoginScreen = AppUtils.getStringPref(activity as Activity, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN")

        // Example: with the tutorial flag set, a login-screen flag of "Y" and a skip flag of "N",
        // the skip row is hidden. If the login-screen flag is not "Y", the skip row keeps whatever
        // visibility the layout declares.
        if (isFromTutorial) {
            backImage.visibility = View.GONE
            mainConstraintLayout.background = resources.getDrawable(R.drawable.login_register_bg, null)
            loginText.setTextColor(resources.getColor(R.color.white))
            registerContentText.setTextColor(resources.getColor(R.color.white))
            headingText.setTextColor(resources.getColor(R.color.white))
            subheadingText.setTextColor(resources.getColor(R.color.white))
            if (!TextUtils.isEmpty(showLoginScreen) &&
                showLoginScreen == "Y"
            ) {

                if (!TextUtils.isEmpty(skip) && skip == "Y"
                ) {
                    bottomLayout.visibility = View.VISIBLE
                } else {
                    bottomLayout.visibility = View.GONE
                }
            }
        } else {
            backImage.visibility = View.VISIBLE
            mainConstraintLayout.setBackgroundColor(resources.getColor(R.color.login_page_white_bg))
            loginText.setTextColor(resources.getColor(R.color.login_text))
            registerContentText.setTextColor(resources.getColor(R.color.login_text))
            headingText.setTextColor(resources.getColor(R.color.login_text))
            subheadingText.setTextColor(resources.getColor(R.color.login_text))
            bottomLayout.visibility = View.GONE
        }

        // Registers on the LoginManager singleton using this fragment's callbackManager; a new
        // registration happens each time onActivityCreated runs.
        LoginManager.getInstance()?.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                logdExt("onSuccess of Facebook login")

                // Graph "me" request limited to the name and email fields; the lambda runs after
                // executeAsync returns.
                val request = GraphRequest.newMeRequest(
                    loginResult.accessToken
                ) { json, response ->
                    try {
                        // optString returns "" for a missing field. A null json leaves email null
                        // and leads to the error dialog, so name!! is reached only when json is
                        // non-null and name is at least "".
                        val email: String? = json?.optString("email")
                        val name: String? = json?.optString("name")
                        if (!TextUtils.isEmpty(email)) {
                            loginWithSocialAccount("facebook", loginResult.accessToken.token, name!!, email!!)
                        } else {
                            showErrorDialog(getString(R.string.facebook_login_failed_msg))
                        }
                        // The Facebook session is logged out in both branches once its token and
                        // email have been read or rejected.
                        LoginManager.getInstance().logOut()

                    } catch (e: Exception) {
                        // Catches failures inside the callback, such as requireActivity throwing
                        // in showErrorDialog after detaching, and only prints them.
                        e.printStackTrace()
                    }
                }
                val parameters = Bundle()
                parameters.putString("fields", "name,email")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                logdExt("OnCancel of Facebook Login ")
            }

            // Cancelling only logs. An error shows a short toast using the context saved in
            // onActivityCreated, and does nothing if that was never set.
            override fun onError(exception: FacebookException) {
                logdExt("onError of Facebook Login - " + exception.message)
                mContext?.let { ctx ->
                    showShortToast(
                        ctx, mContext?.resources?.getString(
                            R.string.login_failed_message
                        )!!
                    )
                }
            }
        })
    }

    /**
     * Every result goes to the Facebook callbackManager first, and then the Google result is
     * picked out by request code; super is called last.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)

        if (requestCode == requestCodeSignIn) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


}
