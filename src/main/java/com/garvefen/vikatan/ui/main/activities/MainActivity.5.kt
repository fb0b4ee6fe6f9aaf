package com.garvefen.vikatan.ui.main.activities

import app.adapters.NavMenuAdapter
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.isNetworkAvailable
import analytics.trackEvent
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import base.BaseActivity
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.gson.JsonObject
import com.garvefen.oxygen.models.story.SlugStory
import com.garvefen.oxygen.services.OfflineService
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.models.UserDetail
import events.UserRegisteredEvent
import app.ui.fragments.RateUsDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.state.RequestParams
import app.viewmodels.LoginViewModel
import app.viewmodels.SessionViewModel
import app.viewmodels.StoryViewModel

open class MainActivity : BaseActivity(),
    NavMenuAdapter.NavInteractionListener, OfflineService.StoryListener, RateUsDialog.OnRatingSubmitListener {

    private var progressLayout: RelativeLayout? = null
    private lateinit var mLoginViewModel: LoginViewModel
    private lateinit var referrerClient: InstallReferrerClient
    private var latestStory: SlugStory? = null
    private var database: AppDatabase? = null
    private var sessionRepository: SessionViewModel? = null

    companion object Launcher {
        /**
         * When ctx is an Activity it is finished first. finish only schedules teardown, so ctx can
         * still start the new MainActivity.
         */
        fun start(ctx: Context) {
            if (ctx is Activity) {
                ctx.finish()
            }
            val intent = Intent(ctx, MainActivity::class.java)
            ctx.startActivity(intent)
        }

        /**
         * Reports whether the app is in the foreground; no state of its own is kept.
         */
        val isEnabled: Boolean
            get() = isAppInForeground
    }

    private fun syncPurchaseHistory(purchaseHistory: String, subType: String) {
        // With no network the purchase history is dropped, not queued for later.
        if (isNetworkAvailable(this)) {
            try {
                val request = JsonObject()
                request.addProperty("purchaseHistory", purchaseHistory)
                request.addProperty("subType", subType)
                // The user id is sent only when one is set; an empty id leaves "userID" out of the
                // request.
                if (!TextUtils.isEmpty(RequestParams.userDetail.userId)) {
                    request.addProperty("userID", RequestParams.userDetail.userId)
                }
                compositeDisposable.add(
                    mLoginViewModel.updatePurchaseHistory(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ }, { })
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun loginWithData(data: String) {
        val request = JsonObject()
        request.addProperty("data", data)
        compositeDisposable.add(
            mLoginViewModel.registerSession(request)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    { response ->
                        logdExt("success")
                        // Only the presence of "mainSession" is checked; a response without it
                        // leaves the stored sessions and user details untouched.
                        if (response.get("mainSession") != null) {
                            val mainSession =
                                response.get("mainSession").asJsonObject.get("sessionId").asString
                            val secureSessionID =
                                response.get("secureSession").asJsonObject.get("sessionId").asString
                            // "ev_ss" is the key logoutWithSession reads later to end this session
                            // on the server.
                            AppUtils.putStringPref(this, "ev_ss", mainSession)
                            AppUtils.putStringPref(this, "ev_secure_ss", secureSessionID)
                            val authorization =
                                "Evolok evolok.api.service=registration evolok.api.secureSessionId=$secureSessionID"
                            fetchUserDetails(response.get("guid").asString, authorization, false, false, false)
                        }
                    },
                    { }
                )!!
        )
    }

    @SuppressLint("CheckResult")
    private fun completeForceRegister(detail: UserDetail?) {
        // Clearing the stored referral code once registration completes means a later read of
        // "install_referral_code" finds an empty value.
        AppUtils.putStringPref(this, "install_referral_code", "")
        updateUserDetail(detail)
        GarveFen.getInstance().rxBus.send(UserRegisteredEvent())
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        val bundle = Bundle()
        // detail must be non-null here, because the !! throws.
        bundle.putString(AppConstants.userIdKey, detail!!.userId)
        bundle.putString(AppConstants.emailKey, detail.email)
        bundle.putString(AppConstants.nameKey, detail.name)
        AnalyticsTracker().logFirebaseEvent("FORCE_REGISTER", bundle)
        // finish, then start a fresh MainActivity, with overridePendingTransition(0, 0) after each
        // call and FLAG_ACTIVITY_NO_ANIMATION, so the restart shows no animation in either
        // direction.
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
        overridePendingTransition(0, 0)
        AnalyticsTracker.getInstance().setUserProperties()
    }

    private fun sendReferralCode(referralCode: String) {
        val referralRequest = JsonObject()
        // Both !! calls throw if installationDetails or its platform or device type is null. The
        // same holds in reportInstantExperience.
        referralRequest.addProperty("platform", RequestParams.installationDetails?.platform!!)
        referralRequest.addProperty("version", "5.6.4.3")
        referralRequest.addProperty("deviceid", AppConstants.getAndroidId(this))
        referralRequest.addProperty("devicetype", RequestParams.installationDetails?.deviceType!!)
        // The code sent is the stored install referral code read through AppUtils.
        referralRequest.addProperty("referral_code", AppUtils().installReferralCode(this))

        mLoginViewModel.submitFeedback(this, referralRequest)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { response ->
                    logdExt("suc8")
                },
                { throwable ->
                    logdExt("error8")
                }
            )
    }

    private fun reportInstantExperience(
        referrerUrl: String?,
        referrerClickTime: Long,
        installBeginTime: Long,
        InstantExperienceLaunched: Boolean,
        responseMessage: String?,
        responseMessageDetail: String?
    ) {
        val request = JsonObject()
        request.addProperty("platform", RequestParams.installationDetails?.platform!!)
        request.addProperty("version", "5.6.4.3")
        request.addProperty("deviceid", AppConstants.getAndroidId(this))
        request.addProperty("devicetype", RequestParams.installationDetails?.deviceType!!)
        request.addProperty("devicename", RequestParams.installationDetails?.deviceName)
        request.addProperty("os", RequestParams.installationDetails?.osVersionCode)
        request.addProperty("responseMessage", responseMessage)
        request.addProperty("responseMessageDetail", responseMessageDetail)

        // The user id goes out as "si" only for a logged-in user.
        if (GarveFen.getInstance().isUserLoggedIn()) {
            request.addProperty("si", RequestParams.userDetail.userId)
        }

        request.addProperty("referrerUrl", referrerUrl)
        request.addProperty("referrerClickTime", referrerClickTime)
        request.addProperty("appInstallTime", installBeginTime)
        request.addProperty("instantExperienceLaunched", InstantExperienceLaunched)

        mLoginViewModel.syncDevice(this, request).subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { response ->
                }
            )
            { throwable -> }
    }


    /**
     * One bundle holding only "action" goes to both the trackEvent helper and Firebase. The label
     * reaches only trackEvent.
     */
    private fun logEvent(action: String, eventName: String, label: String) {
        val bundle = Bundle()
        bundle.putString("action", action)
        trackEvent(applicationContext, TrackingSource.EVENT, eventName, bundle, label)
        AnalyticsTracker.getInstance().logFirebaseEvent(eventName, bundle)
    }

    private fun checkInstallReferrer() {
        // The flag defaults to true, so every launch checks the referrer. It turns false only in
        // handleReferrerIntent, when a dynamic link with UTM parameters arrives.
        if (AppUtils.getBooleanPref(this, "INSTALL_REFERRER", true)) {
            referrerClient = InstallReferrerClient.newBuilder(this).build()
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // Response codes other than these three are ignored without a report.
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            logdExt("InstallReferrer - Connection established.")
                            onReferrerConnected()
                        }

                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            logeExt("InstallReferrer - API not available on the current Play Store app.")
                            reportReferrerError(
                                "FEATURE_NOT_SUPPORTED",
                                "API not available on the current Play Store app."
                            )
                        }

                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            logeExt("InstallReferrer - Connection couldn't be established.")
                            reportReferrerError(
                                "SERVICE_UNAVAILABLE",
                                "Connection couldn't be established."
                            )
                        }
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {}
            }
            )
            // The dynamic-link check runs right away, without waiting for the referrer connection
            // callback.
            if (this.intent != null) {
                handleReferrerIntent()
            }
        }
    }

    private fun handleReferrerIntent() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnSuccessListener { pendingDynamicLinkData ->
                if (pendingDynamicLinkData != null) {
                    val uri = pendingDynamicLinkData.link
                    // The match is a substring test on the whole link, so any UTM key anywhere in
                    // it counts.
                    if (uri.toString().contains("utm_campaign") || uri.toString()
                            .contains("utm_medium") || uri.toString().contains("utm_source")
                    ) {
                        AppUtils.putBooleanPref(this, "INSTALL_REFERRER", false)
                        val bundle = Bundle()
                        bundle.putString("url", uri.toString())
                        AnalyticsTracker.getInstance()
                            .logFirebaseEvent("Firebase_Install_Referrer", bundle)

                        AnalyticsTracker.getInstance()
                            .trackSimpleEvent("Firebase_Install_Referrer")
                    }
                }
            }
            .addOnFailureListener { e -> }
    }

    // Ends the saved session on the server; the user is logged out locally either way
    private fun logoutWithSession() {

        val sessionData = AppUtils.getStringPref(this, "ev_ss")
        // With no stored session nothing happens: no server call and no local logout.
        if (!sessionData.isNullOrEmpty()) {
            progressLayout?.visibility = View.VISIBLE
            compositeDisposable.add(
                sessionRepository?.getUserSession(sessionData)?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                        { success ->
                            logdExt("success")
                            progressLayout?.visibility = View.GONE

                            logdExt("forcelogout2840")

                            logoutUser()
                        },
                        { error ->

                            logdExt("error: notlogout")
                            // The error path still logs the user out, so a failed server call
                            // never keeps the user signed in.
                            logoutUser()
                            progressLayout?.visibility = View.GONE

                            logdExt(error.localizedMessage)
                        })!!
            )
        }

    }

    private fun loadOfflineStories()
    {
        var offlineViewModel = ViewModelProviders.of(this).get(StoryViewModel::class.java)
        try {
            // Room queries must not run on the main thread, so the DAO reads happen inside
            // AsyncTask.execute.
            AsyncTask.execute {
                val offlineStorySize = database?.offlineStoryDao()?.getAll()?.size!!
                logdExt("offlineStorySize :  ${offlineStorySize}")
                val recentStory = database?.offlineStoryDao()?.getLatestStory()
                logdExt("recentStory  id: ${recentStory?.pageIndex}  publishedDate : ${recentStory?.timestamp}")
                val firstStory = database?.offlineStoryDao()?.getFirstStory()
                logdExt("firstStory  id: ${firstStory?.pageIndex}  publishedDate : ${firstStory?.timestamp}")
                // An empty offline table loads the latest free stories from scratch. Otherwise
                // loading continues from the timestamp of the story returned by getFirstStory.
                if (offlineStorySize == 0)
                    offlineViewModel.loadFreeStory("latest-news", 0, 30, 30, this)
                else {
                    offlineViewModel.loadFreeStoryAfter("latest-news", 0, 30, firstStory?.timestamp.toString(), 30, this)
                }
            }
            // The observer is bound to this activity's lifecycle, and latestStory holds the most
            // recent emission.
            offlineViewModel.story?.observe(this, Observer<SlugStory> { storyResponse ->
                latestStory = storyResponse
            })
        } catch (e: Exception) {
        }
    }
}
