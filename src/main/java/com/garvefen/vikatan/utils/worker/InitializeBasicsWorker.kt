/*
 * Runs start-up setup as a WorkManager job: applies the saved dark-mode choice, starts the Mobile
 * Ads SDK, sets user identity in analytics and Crashlytics, passes the FCM token to WebEngage, and
 * starts two network lookups. The RFM-score and public-IP lookups run on the IO scheduler and
 * write their results to preferences on the main thread. The city and Country they save are read
 * later by EvolokEventWorker. Each lookup writes an empty string to its main preference when it
 * fails.
 */
package com.garvefen.vikatan.utils.worker

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Worker
import androidx.work.WorkerParameters
import analytics.AppConstants
import analytics.AppUtils
import analytics.AnalyticsTracker
import app.data.remote.AccountService
import app.state.RequestParams
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.webengage.sdk.android.User
import com.webengage.sdk.android.WebEngage
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class InitializeBasicsWorker(private val context: Context, workerParams: WorkerParameters):
    Worker(context, workerParams) {

    /**
     * A failed token task sends nothing, so WebEngage keeps whatever registration ID it had.
     */
    private fun onRegistrationId(task: Task<String>) {
        if (task.isSuccessful) {
            val id = task.result.toString()
            WebEngage.get().setRegistrationID(id)
        }
    }

    private fun applyDarkMode() {
        // The preference defaults to false, so a device that never set it gets MODE_NIGHT_NO.
        if (AppUtils.getBooleanPref(applicationContext, "enable_dark_mode", false)
        ) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES) else AppCompatDelegate.setDefaultNightMode(
            AppCompatDelegate.MODE_NIGHT_NO
        )
    }

    /**
     * Country and city saved here are read by EvolokEventWorker when it builds article events.
     */
    @SuppressLint("CheckResult")
    private fun fetchPublicIp() {
        AccountService().getPublicIp2().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                try {
                    // All four values are read before any write, so a missing key throws before
                    // anything is stored; the catch then clears only the IP preference, leaving
                    // older Country, city and continent values in place.
                    val ip = response["ip"].asString
                    val Country = response["Country"].asString
                    val city = response["city"].asString
                    val continent = response["continent"].asString
                    AppUtils.putStringPref(
                        applicationContext, "pulbic_ip_address", ip
                    )
                    AppUtils.putStringPref(
                        applicationContext, "Country", Country
                    )
                    AppUtils.putStringPref(
                        applicationContext, "city", city
                    )
                    AppUtils.putStringPref(
                        applicationContext, "continent", continent
                    )
                } catch (e: Exception) {
                    AppUtils.putStringPref(
                        applicationContext, "pulbic_ip_address", ""
                    )
                }
            }, { throwable ->
                AppUtils.putStringPref(
                    applicationContext, "pulbic_ip_address", ""
                )
            })
    }

    @SuppressLint("CheckResult")
    private fun fetchRfmScore() {
        // A logged-out user is sent an empty userId, so only the Android ID identifies the
        // request.
        var userId = ""
        if (GarveFen.getInstance().isUserLoggedIn) {
            userId = RequestParams.getUserDetail().userId!!
        }
        AccountService().getRfmScore2(AppConstants.getAndroidId(context), userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ jsonObject ->
                try {
                    logeExt("User Top Sections === $jsonObject")
                    val userInfo = jsonObject.getAsJsonObject("user_info")
                    // The whole response is saved before the scores are parsed, so it stays stored
                    // even when a later step throws and the catch clears only user_rfm_score.
                    AppUtils.putStringPref(
                        applicationContext,
                        "user_rfm_interest_topic",
                        Gson().toJson(jsonObject)
                    )
                    // known_user_rfm wins: a reply with both objects uses it, a reply with only
                    // cookie_user_rfm uses that, and with neither, reading r_score from the null
                    // object throws and the catch clears user_rfm_score.
                    if (userInfo.getAsJsonObject("known_user_rfm") != null) {
                        val rfmScore = userInfo.getAsJsonObject("known_user_rfm")
                        AppUtils.putStringPref(
                            applicationContext,
                            "user_rfm_score",
                            Gson().toJson(rfmScore)
                        )
                        // The r, f and m scores go to WebEngage as ints and the segment as
                        // RFM_ATT; Uatt1 gets interest.top_sections, and any missing field throws
                        // and clears user_rfm_score.
                        val user: User = WebEngage.get().user()
                        user.setAttribute("recency_score", rfmScore["r_score"].asInt)
                        user.setAttribute("frequency_score", rfmScore["f_score"].asInt)
                        user.setAttribute("monetary_score", rfmScore["m_score"].asInt)
                        user.setAttribute("RFM_ATT", rfmScore["segment"].asString)
                        user.setAttribute(
                            "Uatt1",
                            userInfo.getAsJsonObject("interest")["top_sections"].asString
                        )
                    } else {
                        val rfmScore = userInfo.getAsJsonObject("cookie_user_rfm")
                        AppUtils.putStringPref(
                            applicationContext,
                            "user_rfm_score",
                            Gson().toJson(rfmScore)
                        )
                        val user: User = WebEngage.get().user()
                        user.setAttribute("recency_score", rfmScore["r_score"].asInt)
                        user.setAttribute("frequency_score", rfmScore["f_score"].asInt)
                        user.setAttribute("monetary_score", rfmScore["m_score"].asInt)
                        user.setAttribute("RFM_ATT", rfmScore["segment"].asString)
                        user.setAttribute(
                            "Uatt1",
                            userInfo.getAsJsonObject("interest")["top_sections"].asString
                        )
                    }
                } catch (e: Exception) {
                    AppUtils.putStringPref(
                        applicationContext,
                        "user_rfm_score",
                        ""
                    )
                }
            }, { throwable ->
                logeExt("getRfmScore error : " + throwable.message)
                // A failed request also stores an empty score, so readers of user_rfm_score see
                // the same value whether the call failed or the reply could not be parsed.
                AppUtils.putStringPref(
                    applicationContext,
                    "user_rfm_score",
                    ""
                )
            })
    }

    private fun initializeSdk() {
        // Initialization finishes asynchronously; its callback goes to onSdkInitialized, which
        // does nothing with the status.
        MobileAds.initialize(applicationContext) {
            onSdkInitialized(it)
        }
    }

    private fun onSdkInitialized(status: InitializationStatus) {
        // nothing to do once initialization has completed
    }

    /**
     * Returns success once every step has been started; the ads SDK, FCM token and both lookups
     * complete later, and errors inside their callbacks do not change this result.
     */
    override fun doWork(): Result {
        return try {
            logeExt("InitializeBasicsWorker")
            applyDarkMode()

            initializeSdk()

            //set user properties
            if (GarveFen().isUserLoggedIn) {
                // For a logged-in user the tracker is told of the sign-in and given the user
                // detail, and Crashlytics uses userId; otherwise analytics records "anonymous" and
                // Crashlytics uses the Android ID as the user ID.
                AnalyticsTracker.getInstance().onUserSignedIn()
                AnalyticsTracker.getInstance()
                    .setUserProperties(RequestParams.getUserDetail())
                val userId = RequestParams.getUserDetail().userId
                //crashlytics
                FirebaseCrashlytics.getInstance().setUserId(userId!!)
            } else {
                GarveFen.getInstance().firebaseAnalytics.setUserProperty(
                    AppConstants.userIdKey,
                    "anonymous"
                )
                GarveFen.getInstance().firebaseAnalytics.setUserProperty(
                    "deviceid",
                    AppConstants.getAndroidId(context)
                )
                //crashlytics
                FirebaseCrashlytics.getInstance().setUserId(AppConstants.getAndroidId(context))
            }
            // Set in both branches, so every crash report carries the Android ID even for a
            // signed-in user.
            FirebaseCrashlytics.getInstance()
                .setCustomKey("deviceid", AppConstants.getAndroidId(context))

            // The token arrives asynchronously and goes to onRegistrationId, which forwards it to
            // WebEngage only on success.
            FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener { task ->
                    onRegistrationId(task)
                }

            // Both lookups subscribe and return at once; their results land in preferences on the
            // main thread, possibly after doWork has returned.
            fetchRfmScore()
            fetchPublicIp()
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }
}
