/*
 * Runs a batch of start-up tasks off the main thread: it logs app-open and daily events, marks the
 * audio disclaimer, loads publisher settings and menu groups into preferences, syncs the
 * notification topic, initializes mobile ads and registers the push token with a backend. doWork
 * calls the steps in a fixed order inside one try, so an exception thrown directly by any of them
 * turns the run into Result.failure(). The config fetch, token callback and database count finish
 * after doWork has returned, so their errors are only logged or dropped and never change the
 * result. initFcm and updatePushTopic read the same notification preference, which counts as on
 * when it was never set.
 */
package com.garvefen.vikatan.utils.worker

import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.isNetworkAvailable
import analytics.trackEvent
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.messaging.FirebaseMessaging
import com.garvefen.oxygen.analytics.QuintypeAnalyticsService
import com.garvefen.oxygen.models.config.PublisherConfig
import com.garvefen.oxygen.services.PublisherConfigServiceApi
import com.garvefen.oxygen.services.RetrofitApiClient
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.database.AppDatabase
import com.webengage.sdk.android.Channel
import com.webengage.sdk.android.WebEngage
import app.preferences.LocalPreferenceManager
import app.data.remote.OtherServiceApiClient
import com.google.android.gms.ads.MobileAds
import app.state.RequestParams
import java.util.Locale
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.DisposableSubscriber
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class SplashScreenAnalyticsWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    /**
     * Keeps the context given by WorkManager; other methods use the Worker's applicationContext
     * property instead, so both are in use here.
     */
    private var appContext: Context = appContext

    /**
     * Holds only the database-count subscription that initFcm adds from inside the token callback.
     */
    private val disposables = CompositeDisposable()

    override fun doWork(): Result {
        return try {
            logeExt("SplashScreenAnalyticsWorker")

            // Runs first, before any network check, so the app-open event is logged even when
            // offline.
            logAppOpenEvent()

            // The story event is queued with null and empty arguments, and only when a network is
            // available at this moment.
            if (appContext.isNetworkAvailable()) {
                AnalyticsTracker.getInstance()
                    .enqueueStoryEvent(appContext, null, "", "", null)
            }

            // initFcm returns at once when offline; otherwise it only attaches a listener, and the
            // token work runs later.
            initFcm(appContext)
            AppUtils().trackDailyEvent(appContext)

            // Sets the flag to true on every run, whatever its earlier value.
            AppUtils.putBooleanPref(appContext, "AudioDisclaimer", true)

            trackAppOpen()
            // Only starts the request; the subscription is not kept, and this line returns before
            // any data arrives.
            fetchPublisherConfig()
            updatePushTopic()
            initSdkCallbacks()

            // Success is reported even if the asynchronous fetch, token send or database count
            // later fails.
            Result.success()
        } catch (e: Exception) {
            logeExt("Error in SplashScreenAnalyticsWorker: ${e.message}")
            Result.failure()
        }
    }

    private fun logAppOpenEvent() {
        val logParams = Bundle().apply { putString("action", "app_open") }
        trackEvent(
            appContext,
            TrackingSource.EVENT,
            "[splash_screen] ",
            logParams,
            "app_open"
        )
    }

    @SuppressLint("CheckResult")
    private fun trackAppOpen() {
        AppUtils().logSectionView(applicationContext, "Android AppOpen", "Android")
    }

    private fun fetchPublisherConfig() {
        val apiService =
            RetrofitApiClient.getRetrofitApiClient().create(PublisherConfigServiceApi::class.java)

        // The config is fetched on the io scheduler; map starts a separate menu-groups request as
        // a side effect and passes the config through unchanged, so a menu failure never reaches
        // the config subscriber.
        apiService.getPublisherConfig()
            .subscribeOn(Schedulers.io())
            .map { publisherConfig ->
                // Fetch menu groups on success
                apiService.getMenuGroupsResponse().subscribe(
                    { menuGroups ->
                        logdExt("Mobile Menu Group :$menuGroups")
                        // A null menu-groups response leaves the stored SP_LAYOUT JSON as it was.
                        menuGroups?.let {
                            val layoutSpStr = Gson().toJson(it)
                            AppUtils.putStringPref(applicationContext, "SP_LAYOUT", layoutSpStr)
                        }
                    },
                    { throwable ->
                        logeExt("Mobile Menu Error :$throwable")
                    }
                )
                publisherConfig
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSubscriber<PublisherConfig>() {
                // Runs on the main thread because of observeOn; all preference writes below happen
                // here.
                override fun onNext(publisherConfig: PublisherConfig) {
                    QuintypeAnalyticsService.initialize(applicationContext, publisherConfig)

                    // The whole config is serialized, but only when its layout is non-null;
                    // otherwise the earlier stored config stays.
                    publisherConfig.layout?.let {
                        val spStr = Gson().toJson(publisherConfig)
                        AppUtils.putStringPref(applicationContext, "sp_publisher_config", spStr)
                    }

                    val cdnName = publisherConfig.cdnName
                    val copyright = publisherConfig.publisherSettings?.copyright
                    val publisherName = publisherConfig.publisherName
                    val shrubberyHost = publisherConfig.shrubberyHost
                    val polltypeHost = publisherConfig.polltypeHost
                    val urls: List<String>? = publisherConfig.staticPageUrls

                    // Each URL goes to the first branch whose text it contains, so a URL holding
                    // both "about-us" and "faq" is stored only as SP_ABOUT_US. URLs that match
                    // nothing are ignored, and a later URL matching the same branch overwrites the
                    // earlier one.
                    urls?.forEach { url ->
                        when {
                            url.contains("terms-and-conditions") ->
                                LocalPreferenceManager.getInstance(applicationContext)
                                    .setString("SP_TERMS_AND_CONDITION", url)

                            url.contains("privacy-policy") ->
                                LocalPreferenceManager.getInstance(applicationContext)
                                    .setString("SP_PRIVACY_POLICY", url)

                            url.contains("about-us") ->
                                LocalPreferenceManager.getInstance(applicationContext)
                                    .setString("SP_ABOUT_US", url)

                            url.contains("contact-us") ->
                                LocalPreferenceManager.getInstance(applicationContext)
                                    .setString("SP_CONTACT_US", url)

                            url.contains("powered-by") ->
                                LocalPreferenceManager.getInstance(applicationContext)
                                    .setString("powered-by", url)

                            url.contains("feedback") ->
                                LocalPreferenceManager.getInstance(applicationContext)
                                    .setString("SP_FEEDBACK", url)

                            url.contains("faq") ->
                                LocalPreferenceManager.getInstance(applicationContext)
                                    .setString("SP_FAQ", url)
                        }
                    }

                    // A null field is not written, and the prefs after it, including SP_SECTIONS,
                    // are still written.
                    cdnName?.let {
                        // Uses a newly constructed LocalPreferenceManager here and for
                        // SP_SECTIONS, while the static-page URLs go through getInstance.
                        LocalPreferenceManager(applicationContext)
                            .setString("SP_CDN_IMAGE_NAME", it)
                    }

                    copyright?.let { AppUtils.putStringPref(applicationContext, "SP_PUBLISHER_COPYRIGHT", it) }
                    publisherName?.let { AppUtils.putStringPref(applicationContext, "SP_PUBLISHER_NAME", it) }
                    shrubberyHost?.let { AppUtils.putStringPref(applicationContext, "SP_SHRUBBERY_HOST", it) }
                    polltypeHost?.let { AppUtils.putStringPref(applicationContext, "SP_POLLTYPE_HOST", it) }

                    publisherConfig.sections?.let {
                        val sectionsAsString = Gson().toJson(publisherConfig.sections)
                        LocalPreferenceManager(applicationContext)
                            .setString("SP_SECTIONS", sectionsAsString)
                    }
                }

                // A failed config fetch leaves all earlier stored values in place and does not
                // reach doWork.
                override fun onError(t: Throwable?) {
                    // Errors are ignored.
                }

                override fun onComplete() {
                    logdExt("publisher config onCompleted")
                }
            })
    }

    private fun updatePushTopic() {
        try {
            val pref = applicationContext
                .getSharedPreferences(AppConstants.notificationStatusKey, Context.MODE_PRIVATE)
            // Defaults to true, so a user who never changed the setting is subscribed.
            val isNotificationOn = pref.getBoolean(AppConstants.notificationKey, true)

            if (isNotificationOn) {
                // Subscribing or unsubscribing is only requested here; the task's result is not
                // checked, and only exceptions thrown synchronously reach the catch.
                FirebaseMessaging.getInstance().subscribeToTopic("vikatan-all")
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("vikatan-all")
            }
        } catch (e: Exception) {
            // Errors are ignored.
        }
    }

    private fun initSdkCallbacks() {
        // The completion callback's result is not used.
        MobileAds.initialize(applicationContext) { }
    }

    /**
     * Returns immediately when offline; otherwise everything below runs inside the token listener,
     * and only after the token task succeeds.
     */
    private fun initFcm(context: Context) {
        if (!context.isNetworkAvailable()) return

        try {
            FirebaseMessaging.getInstance()
                .token.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        try {
                            val token = task.result
                            val pref = context
                                .getSharedPreferences(AppConstants.notificationStatusKey, Context.MODE_PRIVATE)!!

                            // Reads the same preference as updatePushTopic. "1" opts the user in
                            // and passes the token to WebEngage, while "0" only opts out and
                            // leaves the registration ID untouched.
                            val pushOptIn: String = if (pref.getBoolean(AppConstants.notificationKey, true)){
                                WebEngage.get().user().setOptIn(Channel.PUSH, true)
                                WebEngage.get().setRegistrationID(token)
                                "1"
                            } else{
                                WebEngage.get().user().setOptIn(Channel.PUSH, false)
                                "0"
                            }

                            val country = Locale.getDefault().country
                            // Anonymous users send an empty id to the backend.
                            val userId = if (GarveFen.getInstance().isUserLoggedIn) {
                                RequestParams.userDetail.userId!!
                            } else {
                                ""
                            }

                            // Both counts are written inside the io-thread callable and read in
                            // the main-thread subscriber, which runs only after the callable has
                            // finished, so the subscriber sees the final values.
                            var eBooK_Count = 0
                            var magazine_Count = 0

                            disposables.add(
                                Observable.fromCallable {
                                    val appDatabase = AppDatabase.getInstance(context)
                                    val dao = appDatabase!!.magBookDao()

                                    // With no user id both counts stay 0, even if the login check
                                    // above chose a logged-in user.
                                    eBooK_Count = RequestParams.userDetail.userId?.let { dao.getEbooks(it).size } ?: 0

                                    magazine_Count = RequestParams.userDetail.userId?.let { dao.getMagazines(it).size } ?: 0

                                    logdExt("ebooK_Countcount +$eBooK_Count")
                                    logdExt("ebooK_Countcountm $magazine_Count")

                                    true
                                }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ success ->
                                        if (!TextUtils.isEmpty(token)) {
                                            logdExt("FCM Token is -$token $userId $pushOptIn $country")
                                            val firstAppOpen = AppUtils.getStringPref(context, "FirstAppOpen")
                                            val referrerUrl = AppUtils.getStringPref(context, "referrerUrl")

                                            val currentAppOpen = AppUtils.getStringPref(context, "appInstallTime")
                                            // A missing or empty preference gives 0, and "42"
                                            // gives 42L. Non-numeric text throws inside this
                                            // handler, which RxJava routes to the error handler
                                            // below, so the first-open event is still sent.
                                            val appInstallTime =
                                                currentAppOpen?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
                                            val clickTime = AppUtils.getStringPref(context, "referrerClickTime")
                                            val referrerClickTime =
                                                clickTime?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L

                                            var campaignurl = ""
                                            var medium = ""
                                            // Splits the referrer into key=value pairs, so
                                            // "utm_source=news&utm_medium=push&x" gives
                                            // campaignurl "news" and medium "push". "x" has no
                                            // value and is skipped, a repeated key keeps the last
                                            // value, and in "a=b=c" the value is only "b".
                                            if (!referrerUrl.isNullOrEmpty()) {
                                                referrerUrl.split("&").forEach { query ->
                                                    val key = query.split("=")[0]
                                                    val value = query.split("=").getOrNull(1) ?: return@forEach
                                                    when (key) {
                                                        "utm_source" -> campaignurl = value
                                                        "utm_medium" -> medium = value
                                                    }
                                                }
                                            }

                                            // True when FirstAppOpen was never stored or is empty;
                                            // TextUtils.isEmpty treats null as empty.
                                            val isFirstOpen = TextUtils.isEmpty(firstAppOpen)

                                            // The outcome of the send is only logged, so a failed
                                            // send is not retried here.
                                            OtherServiceApiClient.getInstance()
                                                .addFcmToken(
                                                    context, token, country, pushOptIn, userId, magazine_Count, eBooK_Count, isFirstOpen,
                                                    campaignurl,
                                                    medium,
                                                    appInstallTime,
                                                    referrerClickTime
                                                )
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(
                                                    {
                                                        logdExt("FCM Token successfully sent")
                                                    },
                                                    {
                                                        logdExt("FCM Token Failed to send" + it.message)
                                                    })
                                        }

                                        // Runs right after the send starts, without waiting for
                                        // it; the error path below calls it as well, so it runs
                                        // once whichever handler fires.
                                        AppUtils().sendFirstOpenEvent(context)

                                    }, {
                                        // Reached when the database count throws, or when code in
                                        // the success handler throws.
                                        it.printStackTrace()
                                        logeExt("Error migration :" + it)

                                        AppUtils().sendFirstOpenEvent(context)

                                    })
                            )

                        } catch (e: Exception) {
                            // Catches exceptions thrown while building the request, such as a null
                            // database or user id, which skips the token send and the first-open
                            // event.
                            logdExt("Error FCM:" + e.localizedMessage)
                        }
                    }
                }
        } catch (e: Exception) {
            // Catches exceptions thrown while attaching the token listener, not those raised later
            // inside it.
            logeExt("Error init FCM :" + e.localizedMessage)
        }
    }

}
