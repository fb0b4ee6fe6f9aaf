/*
 * Runs the onboarding screen: three tutorial pages and an optional interest-filter page sit in an
 * auto-scrolling pager with a line indicator. Skip and get-started buttons mark the tutorial as
 * shown and open the main or login screen. After setup, a delayed background task reads the Play
 * install referrer and any Firebase dynamic-link campaign while the "INSTALL_REFERRER" preference
 * allows it, and posts the result through the account view model. A Google sign-in path goes from
 * a retrieved credential through silent or interactive sign-in to a social sign-up, session
 * storage and navigation.
 */
package com.garvefen.vikatan.ui.main.activities

import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.isNetworkAvailable
import analytics.showLongToast
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.adapters.FragmentsPagerAdapter
import base.BaseActivity
import app.data.remote.AccountService
import app.preferences.LocalPreferenceManager
import app.state.RequestParams
import app.ui.fragments.FirstTutorialFragment
import app.ui.fragments.MyNewsFilterFragment
import app.ui.fragments.RegistrationHomeFragment
import app.ui.fragments.SecondTutorialFragment
import app.ui.fragments.ThirdTutorialFragment
import app.viewmodels.AccountViewModel
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.credentials.IdentityProviders
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.models.IntroScreen
import com.garvefen.vikatan.ui.main.models.LoginModel
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.garvefen.vikatan.utils.AutoScrollViewPager
import com.garvefen.vikatan.utils.lineindicator.LinePageIndicator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class TutorialActivity : BaseActivity() {

    /**
     * Set from the layout in onCreate and bound to viewPager there, so it follows the pager's page
     * changes.
     */
    private var indicator: LinePageIndicator? = null
    private var viewPager: AutoScrollViewPager? = null
    private var credentialsClient: CredentialsClient? = null
    private var googleSignInClient: GoogleSignInClient? = null
    private lateinit var loginViewModel: AccountViewModel
    /**
     * Sent as "force_login" in the social sign-up body; loginWithSocial resets it to 0 before each
     * request.
     */
    private var forceLogin: Int = 0
    /**
     * Request code matched in onActivityResult to route the Google sign-in result to
     * handleGoogleSignInResult.
     */
    private val RC_GOOGLE_SIGN_IN = 3
    /**
     * Preference value read in onCreate; "Y" adds the interest-filter page and makes
     * navigateAfterTutorial move the pager instead of leaving the screen.
     */
    private var onboardingInterestFlag: String? = null
    private var loginButtonFlag: String? = null


    private var skipLoginView: TextView? = null
    private var getStartedView: TextView? = null
    private var pagerAdapter: FragmentsPagerAdapter? = null
    /**
     * Assigned only inside initInstallReferrer while the referrer preference is still true;
     * handleReferrerDetails runs from that connection's callback, so the assignment has always
     * happened by then.
     */
    private lateinit var referrerClient: InstallReferrerClient

    /**
     * Page list given to FragmentsPagerAdapter in onCreate; addLoginFragment changes it and then
     * calls notifyDataSetChanged so the pager refreshes.
     */
    private var fragments: ArrayList<Fragment> = ArrayList()

    companion object {
        // Request code that onActivityResult answers by opening the main screen and finishing,
        // whatever the result code.
        private var RC_SIGN_IN = 100
        /**
         * Returns the intro screens stored in preferences, or an empty list.
         */
        fun getIntroScreens(context: Context): ArrayList<IntroScreen> {
            // Reads the JSON stored under "tutorialtext"; an empty or missing value yields a new
            // empty list rather than null.
            val pref = AppUtils.getStringPref(context, "tutorialtext")
            if (!TextUtils.isEmpty(pref))
                // The type token keeps the generic list type that erasure would lose, so Gson
                // builds IntroScreen items rather than plain maps.
                return Gson().fromJson(pref, IntroScreenListTypeToken().type)
            return ArrayList()
        }

        /**
         * Returns true if app already shown tutorial
         */
        fun isTutorialShown(context: Context): Boolean {
            // Returns false until markTutorialShown has written the flag, since false is the
            // default for a missing key.
            return context.getSharedPreferences(
                AppConstants.tutorialKey,
                Context.MODE_PRIVATE
            ).getBoolean(AppConstants.tutorialIntroKey, false)
        }

        /**
         * Marks that the tutorial (app introduction) has been shown.
         */
        fun markTutorialShown(context: Context) {
            val map: HashMap<String?, Any?> = HashMap()
            val sharedPreferences =
                context.getSharedPreferences(
                    AppConstants.tutorialKey,
                    Context.MODE_PRIVATE
                )
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so isTutorialShown sees true right away.
            val editor = sharedPreferences.edit()
            editor.putBoolean(AppConstants.tutorialIntroKey, true)
            editor.apply()
        }

        private class IntroScreenListTypeToken : TypeToken<ArrayList<IntroScreen?>?>()
    }

    /**
     * Captures JsonObject as a runtime type for parsing the ping configuration in
     * trackTutorialEvent.
     */
    private class JsonObjectTypeToken : TypeToken<JsonObject?>()

    /**
     * Runs on the scheduled executor thread started in onCreate. The "INSTALL_REFERRER" preference
     * defaults to true, so the connection and the dynamic-link check keep happening until one of
     * the handlers writes false. The connection result arrives asynchronously in the listener;
     * response codes other than the three matched are ignored and leave the flag set, so the next
     * onCreate tries again.
     */
    private fun initInstallReferrer() {
        if (AppUtils.getBooleanPref(this, "INSTALL_REFERRER", true)) {
            referrerClient = InstallReferrerClient.newBuilder(this).build()
            referrerClient?.startConnection(object : InstallReferrerStateListener {

                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            logdExt("InstallReferrer - Connection established.")
                            // Connection established.
                            handleReferrerDetails()
                        }
                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            //API not available on the current Play Store app.
                            logeExt("InstallReferrer - API not available on the current Play Store app.")
                            // Clears the flag and still posts a record, with empty referrer values
                            // and the failure's name and detail in place of referrer data.
                            handleReferrerError(
                                "FEATURE_NOT_SUPPORTED",
                                "API not available on the current Play Store app."
                            )

                        }
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            //Connection couldn't be established.
                            logeExt("InstallReferrer - Connection couldn't be established.")
                            handleReferrerError(
                                "SERVICE_UNAVAILABLE",
                                "Connection couldn't be established."
                            )
                        }
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {
                }
            })
            //Firebase dynamic link
            if (intent != null) {
                // Runs in the same gated block, so the dynamic link is checked only while the
                // referrer flag is still true.
                handleDeepLink()
            }
        }
    }

    /**
     * Reads any Firebase dynamic link carried by the launch intent. Only links whose text contains
     * one of the three UTM keys count as campaign installs; they clear the referrer flag and log
     * "Firebase_Install_Referrer" with the link as "url". Failures and links without UTM keys
     * change nothing.
     */
    private fun handleDeepLink() {
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener { pendingDynamicLinkData ->
                if (pendingDynamicLinkData != null) {
                    val deepLink = pendingDynamicLinkData.link
                    // Matching is on the whole link string: a link ending in "?utm_medium=email"
                    // matches, while a null link becomes the text "null" and matches none.
                    if (("$deepLink").contains("utm_campaign") || ("$deepLink").contains("utm_medium") || ("$deepLink").contains(
                            "utm_source"
                        )
                    ) {
                        AppUtils.putBooleanPref(
                            this,
                            "INSTALL_REFERRER",
                            false
                        )
                        val bundle = Bundle()
                        bundle.putString("url", "$deepLink")
                        AnalyticsTracker.getInstance()
                            .logFirebaseEvent(
                                "Firebase_Install_Referrer",
                                bundle
                            )
                        AnalyticsTracker.getInstance()
                            .trackSimpleEvent("Firebase_Install_Referrer")

                    }
                }
            }
            .addOnFailureListener {

            }
    }

    /**
     * Called from the OK branch once the connection is up. The flag is cleared first so later
     * launches skip the referrer block even if reading fails. The details are logged, posted
     * through sendInstallReferrer and then copied to preferences; a failure in the copy step is
     * swallowed by the inner catch, while any other failure is only logged.
     */
    private fun handleReferrerDetails() {
        try {
            AppUtils.putBooleanPref(this@TutorialActivity, "INSTALL_REFERRER", false)
            val response = referrerClient!!.installReferrer
            val referrerUrl =
                response.installReferrer
            val referrerClickTime: Long =
                response.referrerClickTimestampSeconds
            val appInstallTime: Long =
                response.installBeginTimestampSeconds
            val instantExperienceLaunched: Boolean = response.googlePlayInstantParam
            logdExt(
                ("InstallReferrer - referrerUrl: "
                        + referrerUrl
                        + " , referrerClickTime :" + referrerClickTime
                        + " , appInstallTime : " + appInstallTime
                        + " , instantExperienceLaunched : " + instantExperienceLaunched)
            )
            referrerClient!!.endConnection()
            sendInstallReferrer(
                referrerUrl,
                referrerClickTime,
                appInstallTime,
                instantExperienceLaunched,
                "Ok", "Connection established."
            )

            // Store the utm_source value and the referrer details in preferences
            try {
                val url: String = referrerUrl
                // Example: "utm_source=abc&utm_medium=cpc" splits into two pairs; the first has
                // key "utm_source", so "abc" is stored as "affise_click_id". If no pair has that
                // key an empty string is stored, and a repeated key keeps its last value.
                val params: List<String> = url.split("&")
                var affiseClickId = ""
                for (pair in params) {
                    val key: String = pair.split("=")[0]
                    // A pair with no "=" is skipped. For "a=b=c" only "b" is taken as the value.
                    val value: String = pair.split("=").getOrNull(1) ?: continue
                    if (key == "utm_source") {
                        affiseClickId = value
                    }
                }
                AppUtils.putStringPref(this, "affise_click_id", affiseClickId)
                // Click and install times are the seconds values from the referrer response,
                // stored as decimal strings.
                AppUtils.putStringPref(this, "referrerUrl", referrerUrl)
                AppUtils.putStringPref(
                    this,
                    "referrerClickTime",
                    "" + referrerClickTime
                )
                AppUtils.putStringPref(
                    this,
                    "appInstallTime",
                    "" + appInstallTime
                )
            } catch (e: java.lang.Exception) {

            }
        } catch (e: Exception) {
            logeExt("InstallReferrer - " + e.message)
        } finally {
            referrerClient.endConnection()
        }
    }


    /**
     * Asks the sign-in client for a silent sign-in. A task that is already complete and successful
     * is handled at once; any other task gets a completion listener, and handleGoogleSignIn then
     * ignores it unless it succeeded.
     */
    private fun checkExistingSignIn() {
        val pendingResult = googleSignInClient?.silentSignIn()
        if (pendingResult?.isComplete == true && pendingResult.isSuccessful) {
            // There's immediate result available.
            handleGoogleSignIn(pendingResult)
        } else {
            // There's no immediate result ready, waits for the async callback.
            pendingResult!!.addOnCompleteListener {
                if (it.isComplete) {
                    handleGoogleSignIn(it)
                } else {
                    it.isSuccessful
                }
            }
        }
    }

    /**
     * Handles a silent sign-in result and uses only a successful task. A credential is saved only
     * when the account has both an email and a photo URL. The display name falls back to "-" when
     * empty, and the id token and email are passed to loginWithSocial. An ApiException is
     * swallowed, so a failure shows nothing to the user.
     */
    private fun handleGoogleSignIn(completedTask: Task<GoogleSignInAccount>) {
        if (completedTask.isSuccessful) {
            try {
                // Sign in succeeded, proceed with account
                val acct = completedTask.getResult(ApiException::class.java)
                val signedInMessage = String.format("Signed in as %s (%s)", acct?.displayName, acct?.email)
                val credential = acct?.let {
                    if (acct.email != null && acct.photoUrl != null) Credential.Builder(
                        acct.email!!
                    ).setAccountType(IdentityProviders.GOOGLE).setName(acct.displayName ?: "")
                        .setProfilePictureUri(acct.photoUrl!!).build() else null
                }
                if (credential != null) {
                    saveCredential(credential)
                }
                var name = "-"
                if (!TextUtils.isEmpty(acct?.displayName)) {
                    name = acct?.displayName!!
                }
                loginWithSocial(
                    "google",
                    acct?.idToken!!,
                    name,
                    acct.email!!
                )
            } catch (e: ApiException) {
                // The ApiException status code indicates the detailed failure reason.
            }
        }
    }

    /**
     * Handles the result delivered under RC_GOOGLE_SIGN_IN. Both an id token and an email are
     * required; without either, or on ApiException, a login-failed toast is shown. With them, a
     * credential is saved when a photo URL exists, an empty display name becomes "", the sign-up
     * request starts and the Google client is signed out.
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // Sign in succeeded, proceed with account
            val acct = completedTask.getResult(ApiException::class.java)
            if (!TextUtils.isEmpty(acct.idToken) && !TextUtils.isEmpty(acct.email)) {
                val firstName = if (acct.displayName.isNullOrEmpty()) "" else acct.displayName
                val credential = acct.email?.let {
                    return@let acct.photoUrl?.let { photoUrl ->
                        Credential.Builder(it)
                            .setAccountType(IdentityProviders.GOOGLE)
                            .setName(firstName!!)
                            .setProfilePictureUri(photoUrl)
                            .build()
                    }
                }
                if (credential != null) {
                    saveCredential(credential)
                }
                loginWithSocial(
                    "google",
                    acct.idToken!!,
                    firstName!!,
                    acct.email!!
                )

                // signOut runs right after the sign-up is subscribed on the io scheduler, so it
                // does not wait for the server reply; the token was already placed in the request
                // body.
                googleSignInClient!!.signOut()
            } else {
                if (applicationContext != null) {
                    val message = getString(R.string.login_failed_message)
                    showLongToast(applicationContext, message)
                }
            }

        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            showLongToast(applicationContext, getString(R.string.login_failed_message))
        }
    }

    /**
     * Builds the JSON body for a social sign-up and subscribes to loginViewModel.signUp on the io
     * scheduler, observing on the main thread. Nothing is sent when the network check fails. Only
     * a response with status "1" stores the session and navigates; errors are only logged, and
     * exceptions thrown while building or subscribing are swallowed.
     */
    private fun loginWithSocial(type: String?, token: String, name: String, email: String) {
        if (!isNetworkAvailable(this@TutorialActivity) ?: return) return
        try {
            forceLogin = 0
            val map = JsonObject()
            map.addProperty("auth_source", type)
            map.addProperty("auth_type", "social")
            map.addProperty("first_name", name)
            map.addProperty("auth_token", token)
            map.addProperty("email_id", email)
            map.addProperty("force_login", forceLogin)
            map.addProperty("platform", AccountService.platform)
            map.addProperty("version", "5.6.4.3")
            map.addProperty("deviceid", AppConstants.getAndroidId(this@TutorialActivity))
            map.addProperty("devicetype", AccountService.deviceType)
            map.addProperty("referral_code", AppUtils().installReferralCode(this))
            map.addProperty("logintype", "evolok")
            map.addProperty("version", "5.5.7.4")
            map.addProperty("platform", "android")
            loginViewModel.signUp(map)
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe(
                    { model: LoginModel ->
                        logdExt("User Loggedin successfully")
                        if (model.status == "1") {
                            logdExt("login response is successfull and userId ==== " + model.udetail)
                            saveUserSession(model.udetail)
                        }
                    },
                    { error: Throwable ->
                        logdExt("User Loggedin Failed " + error.message)
                    })
        } catch (ex: Exception) {

        }
    }

    /**
     * Requires a non-null UserDetail. Puts the user in the shared RequestParams instance and saves
     * it as JSON under "SP_USER_DETAIL". Then it sets analytics user properties, logs a "login"
     * event with id, mobile and email, and navigates on.
     */
    private fun saveUserSession(userDetail: UserDetail?) {

        val bundle = Bundle()
        bundle.putString("method", "login")
        bundle.putString(AppConstants.userIdKey, userDetail!!.userId)
        bundle.putString(AppConstants.mobileKey, userDetail.mobileNumber)
        bundle.putString(AppConstants.emailKey, userDetail.emailId)


        RequestParams.instance.userDetail = userDetail
        val gson = Gson()
        val userDetailStr = gson.toJson(userDetail)
        applicationContext?.let {
            LocalPreferenceManager(
                    it
            ).setString(
                "SP_USER_DETAIL",
                userDetailStr
            )
        }

        AnalyticsTracker().setUserProperties(userDetail)
        AnalyticsTracker().logFirebaseEvent("login", bundle)
        navigateAfterTutorial()
    }
    /**
     * With the interest flag "Y" the pager moves to index 2, the third tutorial page in the list
     * built by onCreate, and the activity stays open. Otherwise the tutorial is marked shown, the
     * main screen is launched and this activity finishes.
     */
    private fun navigateAfterTutorial() {
        if (onboardingInterestFlag != null && onboardingInterestFlag!!.length > 0 && onboardingInterestFlag == "Y") {
            viewPager!!.setCurrentItem(
                2,
                true
            )
        } else {
            markTutorialShown(this@TutorialActivity)
            MainActivity.launcher.launch(
                this@TutorialActivity
            )
            finish()
        }
    }

    /**
     * Saves the credential through the Credentials client. A toast appears only on success,
     * failures are silent, and nothing happens when configureGoogleSignIn has not yet created
     * credentialsClient.
     */
    private fun saveCredential(credential: Credential?) {
        if (credential == null) {
            return
        }
        credentialsClient?.save(credential)?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Toast.makeText(
                    this@TutorialActivity,
                    "Credentials saved",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
    /**
     * Used for the two matched connection failures: clears the referrer flag and posts an empty
     * URL, zero times and false, along with the response name and detail.
     */
    private fun handleReferrerError(
            responseMessage: String,responseMessageDetail: String
    ) {
        AppUtils.putBooleanPref(this@TutorialActivity, "INSTALL_REFERRER", false)
        sendInstallReferrer("", 0L, 0L, false, responseMessage,responseMessageDetail)
    }

    /**
     * Builds the device-sync body from the shared installationDetails, which must be set because
     * platform and deviceType are read with !!. The user id goes in "si" only when a user is
     * logged in. The request runs on the io scheduler, and success and failure are both only
     * logged.
     */
    private fun sendInstallReferrer(
        referrerUrl: String,
        referrerClickTime: Long,
        appInstallTime: Long,
        instantExperienceLaunched: Boolean, responseMessage: String, responseMessageDetail: String
    ) {
        val call: JsonObject = JsonObject()
        call.addProperty("platform", RequestParams.instance.installationDetails?.platform!!)
        call.addProperty("version", "5.6.4.3")
        call.addProperty("deviceid", AppConstants.getAndroidId(this))
        call.addProperty("devicetype", RequestParams.instance.installationDetails?.deviceType!!)
        call.addProperty("devicename", RequestParams.instance.installationDetails?.deviceName)
        call.addProperty("os", RequestParams.instance.installationDetails?.osVersionCode)
        call.addProperty("responseMessage",responseMessage)
        call.addProperty("responseMessageDetail",responseMessageDetail)
        if (GarveFen.getInstance().isUserLoggedIn)
            call.addProperty("si", RequestParams.instance.userDetail.userId)
        call.addProperty("referrerUrl", referrerUrl)
        call.addProperty("referrerClickTime", referrerClickTime)
        call.addProperty("appInstallTime", appInstallTime)
        call.addProperty("instantExperienceLaunched", instantExperienceLaunched)
        loginViewModel.syncDevice(this, call)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                logeExt("Install Referrer API Success")
            }, {
                logeExt("Install Referrer API Error")
            })
    }

    override fun onTutorialReady() {

    }

    /**
     * Puts the registration page at index 3 and moves there. With three pages it is appended as
     * the fourth; with four, the page at index 3 (the interest filter when present) is removed
     * first and replaced.
     */
    fun addLoginFragment() {
        if (fragments.size > 3) {
            fragments.remove(fragments[3])
        }
        fragments.add(RegistrationHomeFragment().newInstance(true))
        pagerAdapter?.notifyDataSetChanged()
        viewPager!!.currentItem = 3
    }

    /**
     * Called at the end of onCreate, after the adapter and indicator are attached, so scrolling
     * starts on a populated pager.
     */
    private fun setupAutoScroll() {
        viewPager?.setCycle(false)
        viewPager?.startAutoScroll()
    }

    /**
     * Sets up Google sign-in for an account id taken from a retrieved credential. Both clients are
     * created here and silent sign-in starts at once, so checkExistingSignIn must not run before
     * this method.
     */
    private fun configureGoogleSignIn(accountId: String?) {
        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
        // The retrieved account is preselected and an id token for the app's client id is
        // requested only when an id is supplied. Without one, the sign-in handlers get no idToken.
        if (accountId != null) {
            googleSignInOptions.setAccountName(accountId).requestIdToken(getString(R.string.google_client_id))
        }
        credentialsClient = Credentials.getClient(this)
        googleSignInClient =
            GoogleSignIn.getClient(this, googleSignInOptions.build())
        checkExistingSignIn()
    }

    /**
     * Sends the named event to the tracker with an empty parameter map and to Firebase with an
     * empty bundle; "get_started_click" also posts a "GetStarted" event through
     * trackTutorialEvent.
     */
    private fun logAnalyticsEvent(name: String) {
        val eventParams: MutableMap<String, Any> = HashMap()
        AnalyticsTracker.getInstance()
            .trackEvent(this, TrackingSource.EVENT, name, eventParams)
        val bundle = Bundle()
        AnalyticsTracker.getInstance()
            .logFirebaseEvent(name, bundle)
        if (name == "get_started_click") {
            trackTutorialEvent("GetStarted")
        }
    }


    /**
     * Builds a ping payload shaped {data:{user:{cookie, customer}, event:{timestamp, type,
     * eventattribute}, device:{..., rfm}}} and posts it through AccountService.pingEvent. Customer
     * fields come from the shared user detail when logged in and are empty strings otherwise.
     * Sending depends on the JSON under "vikatan_ping_base_url"; any exception, parse errors
     * included, stops the send silently.
     */
    fun trackTutorialEvent(eventName: String) {
        var isActive = ""
        var baseUrl = ""
        try {
            val public_ip = AppUtils.getStringPref(this, "pulbic_ip_address")
            val rfmScore = AppUtils.getStringPref(this, "user_rfm_score")
            var jsonPerson: JsonObject = JsonObject()
            if (!rfmScore.isNullOrEmpty()) {
                val gson = Gson()
                // The stored RFM JSON is nested as the device "rfm" object; an empty preference
                // leaves an empty object.
                jsonPerson = gson.fromJson(rfmScore, JsonObject::class.java)
            }

            val now: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"));
            // getTimeInMillis is milliseconds since the epoch whatever the calendar's zone, so the
            // GMT+05:30 zone does not change this timestamp.
            val milliseconds: Long = now.getTimeInMillis()

            val ed_time: Long = milliseconds
            val properties = JsonObject()
            val user = JsonObject()
            val device = JsonObject()
            val event = JsonObject()
            val event_attrbute = JsonObject()
            event_attrbute.addProperty("pageTitle", "Get Started")
            event_attrbute.addProperty("PagePath", "")
            event_attrbute.addProperty("source", "app")
            event_attrbute.addProperty("domain", "androidapp")
            event_attrbute.addProperty("UtmSource", "vikatan_androidapp")
            event_attrbute.addProperty(
                "UtmCampaign",
                RequestParams.instance.installationDetails!!.appVersionName
            )

            event.addProperty("timestamp", ed_time)

            event.addProperty("type", eventName)
            event.add("eventattribute", event_attrbute)

            device.addProperty("devicetype", "mobile")
            device.addProperty("CookieID", AppConstants.getAndroidId(this))
            device.addProperty("AppVersion", "5.6.4.3")
            device.addProperty("AppId", "com.garvefen")
            device.addProperty("Platform", RequestParams.instance.installationDetails?.platform!!)
            device.addProperty("lpId", "")
            device.addProperty("ip", public_ip)
            device.addProperty("city", "")
            device.addProperty("country", Locale.getDefault().country)
            device.addProperty("SessionID", AppUtils.getStringPref(this, "app_session_id"))

            device.add("rfm", jsonPerson)

            val customer = JsonObject()

            var userId = ""
            if (GarveFen.getInstance().isUserLoggedIn) {
                userId = RequestParams.instance.userDetail.userId!!
                customer.addProperty("userId", RequestParams.instance.userDetail.userId)
                customer.addProperty("username", RequestParams.instance.userDetail.userName)
                customer.addProperty("userType", RequestParams.instance.userDetail.userType)
                customer.addProperty("userEmail", RequestParams.instance.userDetail.emailId)
                customer.addProperty("userJoinDate", RequestParams.instance.userDetail.joinDate)
            } else {
                customer.addProperty("userId", "")
                customer.addProperty("username", "")
                customer.addProperty("userType", "")
                customer.addProperty("userEmail", "")
                customer.addProperty("userJoinDate", "")
            }

            customer.addProperty("lpId", "")
            customer.addProperty("ip", public_ip)
            customer.addProperty("city", "")
            customer.addProperty("country", Locale.getDefault().country)


            user.addProperty("cookie", AppConstants.getAndroidId(this))
            user.add("customer", customer)

            properties.add("user", user)
            properties.add("event", event)
            properties.add("device", device)
            val finalparms = JsonObject()
            finalparms.add("data", properties)

            val pingBaseUrl = AppUtils.getStringPref(this, "vikatan_ping_base_url")
            var pingEvent: JsonObject? = null
            if (!pingBaseUrl.isNullOrEmpty()) {
                val gson = Gson()
                pingEvent =
                    gson.fromJson(pingBaseUrl, JsonObjectTypeToken().type)
            }
            // The config must hold both "ping" and "base_url"; JsonObject.get returns null for a
            // missing key, so the !! throws and the outer catch skips the send.
            if (pingEvent != null) {
                isActive = pingEvent.get("ping")!!.asString
                baseUrl = pingEvent.get("base_url")!!.asString
            }

            // Example: {"ping":"Y","base_url":"X"} with a non-empty X sends the event to X; a
            // "ping" of "N" or an empty base_url sends nothing. The result is ignored either way.
            if (isActive == "Y" && baseUrl!!.isNotEmpty()) {
                AccountService().pingEvent(userId, finalparms, baseUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                    }, {
                    })
            }
        } catch (ex: Exception) {
        }
    }


    /**
     * Routes activity results by request code. RC_SIGN_IN opens the main screen and finishes
     * whatever the result; 1 carries a retrieved credential on RESULT_OK and otherwise shows a
     * read-failed toast; 2 shows "Saved" only on RESULT_OK; RC_GOOGLE_SIGN_IN hands the intent to
     * handleGoogleSignInResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            MainActivity.launcher.launch(
                this@TutorialActivity
            )
            finish()
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                val credential = data?.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")
                onCredentialRetrieved(credential!!)
            } else {
                Toast.makeText(
                    this@TutorialActivity,
                    "Credential Read Failed",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(
                    this@TutorialActivity,
                    "Saved",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (requestCode == RC_GOOGLE_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    /**
     * Only credentials of the Google account type go further; their id becomes the account name
     * for configureGoogleSignIn, which then also requests an id token. Other types are ignored.
     */
    private fun onCredentialRetrieved(credential: Credential) {
        val accountType = credential.accountType
        if (accountType != null) {
            if (accountType == IdentityProviders.GOOGLE) {
                // Google account
                val accountId = credential.id
                configureGoogleSignIn(accountId)
            }
        }
    }

    /**
     * Order matters here. The fragments list is filled before the adapter receives it. The view
     * model is created before the delayed referrer task can call sendInstallReferrer. Auto-scroll
     * starts only after the adapter and indicator are set.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        this@TutorialActivity.getWindow()
        .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        this@TutorialActivity.getWindow()
        .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        indicator = findViewById(R.id.indicator)
        viewPager = findViewById(R.id.viewPager)
        skipLoginView = findViewById(R.id.tut_skip_login)
        getStartedView = findViewById(R.id.tut_text_started)
        onboardingInterestFlag = AppUtils.getStringPref(
        this@TutorialActivity,
        "onboarding_myinterest_screen"
        )
        loginButtonFlag = AppUtils.getStringPref(this@TutorialActivity, "login_btn_introscreen")

        fragments.add(FirstTutorialFragment())
        fragments.add(SecondTutorialFragment())
        fragments.add(ThirdTutorialFragment())
        val filterFragment: Fragment = MyNewsFilterFragment()
        val bundle = Bundle()
        bundle.putBoolean("IS_SHOW_FILTER", true)
        bundle.putString("IS_FROM", "tutorial")
        filterFragment.arguments = bundle
        // The interest page follows the tutorial when Remote Config turns it on ("Y").
        if (onboardingInterestFlag == "Y") fragments.add(filterFragment)

        loginViewModel = ViewModelProvider(this).get(
        AccountViewModel::class.java
        )
        pagerAdapter =
        FragmentsPagerAdapter(
        supportFragmentManager,
        this@TutorialActivity, fragments
        )
        viewPager?.setAdapter(pagerAdapter)
        val density: Float? = getResources()?.displayMetrics?.density
        indicator?.setSelectedColor(resources.getColor(R.color.colorPrimary))
        indicator?.setUnselectedColor(resources.getColor(R.color.home_line_indicator_unselected_color))
        // Indicator sizes are dp values times density: at density 2.0 the line is 50 px wide and
        // the stroke 8 px.
        if (indicator != null) indicator?.setLineWidth(25 * density!!)
        if (indicator != null) indicator?.setStrokeWidth(4 * density!!)
        indicator?.setViewPager(viewPager)
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
        logAnalyticsEvent("onboarding_screen1")
        //Show/hide skip button
        val showSkipConfig: String = AppUtils.getStringPref(
        this@TutorialActivity,
        "REMOTE_CONFIG_SHOW_SKIP_BUTTON"
        )
        // The skip button is shown only for the exact value "Y"; an empty or any other value hides
        // it.
        if (!TextUtils.isEmpty(showSkipConfig) && showSkipConfig == "Y")
            skipLoginView?.setVisibility(View.VISIBLE)
        else skipLoginView?.setVisibility(View.GONE)
        if (skipLoginView != null) {
            skipLoginView?.setOnClickListener(View.OnClickListener {
            markTutorialShown(this@TutorialActivity)
            AppUtils.putStringPref(
            this@TutorialActivity,
            "REMOTE_CONFIG_SHOW_LOGIN_SCREEN",
            "N"
            )
            // NEW_TASK with CLEAR_TASK starts the main screen in a fresh task, removing this
            // activity and any below it from the back stack.
            val intent =
            Intent(
            this@TutorialActivity,
            MainActivity::class.java
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
            // Logging after finish() still runs, since finish() only schedules the activity's end.
            logAnalyticsEvent("onboarding_registration_skip")
        })
        }
        if (getStartedView != null) {
            getStartedView?.setOnClickListener(View.OnClickListener {
            markTutorialShown(this@TutorialActivity)
            logAnalyticsEvent("get_started_click")
            // The login screen opens only when this value is "Y" and no user is logged in; in
            // every other case the main screen launches, and this activity finishes either way.
            val showLoginScreen: String = AppUtils.getStringPref(
            this@TutorialActivity,
            "REMOTE_CONFIG_SHOW_LOGIN_SCREEN"
            )
            if (!TextUtils.isEmpty(showLoginScreen) && showLoginScreen == "Y") {
            if (!GarveFen.getInstance().isUserLoggedIn) {
            val intent = Intent(this@TutorialActivity, LoginActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            MainActivity.launcher.launch(
        this@TutorialActivity
        )
            finish()
        }
        } else {
            MainActivity.launcher.launch(
        this@TutorialActivity
        )
            finish()
        }
        })
        }
        setupAutoScroll()
        // The referrer work waits 500 ms on its own thread and runs only if the network is
        // available at that moment. shutdown() takes no further tasks but, under the default
        // policy, lets the already scheduled one run before the thread ends.
        val installReferrerExecutor = Executors.newSingleThreadScheduledExecutor()
        installReferrerExecutor.schedule(Runnable {
            if (isNetworkAvailable(
                this@TutorialActivity
            )
            ) initInstallReferrer()
        }, 500, TimeUnit.MILLISECONDS)
        installReferrerExecutor.shutdown()
    }
}
