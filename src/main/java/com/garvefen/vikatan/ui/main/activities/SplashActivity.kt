/*
 * Runs the launch screen. onCreate sets up Remote Config, queues two one-time background workers,
 * logs app-open analytics, updates rating, ad-session and session-id preferences, and registers
 * the notification-permission callback. Each onResume picks a path from three things: whether a
 * publisher config JSON is cached, whether the network is up, and whether the tutorial was already
 * shown. The path is one of: fetch Remote Config, fetch the publisher config, go straight on, or
 * show a no-internet snackbar. Unless a forced update stops it, every online path ends in
 * checkPermissionAndProceed. That may ask once for notification permission, then starts
 * MainActivity or TutorialActivity and finishes. PublisherConfigSubscriber reaches these private
 * steps through the companion object.
 */
package com.garvefen.vikatan.ui.main.activities

import analytics.AppConstants
import analytics.AppUtils
import analytics.AnalyticsTracker
import analytics.TrackingSource
import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import base.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.viewmodels.AccountViewModel
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.garvefen.R
import com.garvefen.oxygen.services.PublisherConfigServiceApi
import com.garvefen.oxygen.services.RetrofitApiClient
import com.garvefen.oxygen.utils.widgets.NetworkUtils
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.utils.worker.InitializeBasicsWorker
import com.garvefen.vikatan.utils.worker.SplashScreenAnalyticsWorker
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.Executors

class SplashActivity : BaseActivity() {

    val tag = SplashActivity::class.java.simpleName
    /**
     * Built when the activity is constructed, from the shared Retrofit client. It serves both the
     * publisher-config and the menu-groups requests in fetchPublisherConfig.
     */
    private val publisherConfigService: PublisherConfigServiceApi = RetrofitApiClient.getRetrofitApiClient().create(PublisherConfigServiceApi::class.java)
    /**
     * Private and never reassigned in this class, so onResume's routing runs on every resume.
     */
    private var canProceed: Boolean = true
    private val notificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Assigned in onCreate and assigned again in onStart, which also sets the defaults read by
     * fetchRemoteConfig.
     */
    private lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig
    /**
     * Registered in onCreate because an ActivityResultLauncher must be registered before the
     * activity reaches STARTED. checkPermissionAndProceed launches it later.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    private lateinit var viewModel: AccountViewModel
    /**
     * Anchor for snackbars. While it is null, showSnackbar shows nothing, so a no-internet or
     * error message would leave the user with no Retry action.
     */
    private var splashContainer: LinearLayout? = null

    
    override fun onCreate(savedInstanceState: Bundle?) {    
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        splashContainer = findViewById(R.id.splash_screen_main_container)

        /* FireBase remote */
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Default settings, so Remote Config's default minimum fetch interval applies to fetch()
        // in fetchRemoteConfig.
        val configSettings = FirebaseRemoteConfigSettings.Builder().build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)

        viewModel = ViewModelProvider(this)[AccountViewModel::class.java]

        // Plain one-time requests, not unique work, so every onCreate, including one after the
        // activity is recreated, enqueues both workers again.
        val basicInitializeWorkerRequest: WorkRequest = OneTimeWorkRequest.Builder(InitializeBasicsWorker::class.java).build()
        WorkManager.getInstance(applicationContext).enqueue(basicInitializeWorkerRequest)

        AppUtils.trackScreenView(this, "[app_open]", "")
        val attrs = HashMap<String, Any>()
        AnalyticsTracker.getInstance().trackEvent(this@SplashActivity, TrackingSource.EVENT, "App Open", attrs)

        val splashScreenRequest: WorkRequest = OneTimeWorkRequest.Builder(SplashScreenAnalyticsWorker::class.java).build()
        WorkManager.getInstance(applicationContext).enqueue(splashScreenRequest)

        // updateRatingSession reads REMOTE_CONFIG_SHOW_RATEUS_DIALOG, which fetchRemoteConfig
        // writes later. The rating count therefore follows the flag saved by an earlier launch,
        // and nothing is counted on the very first launch.
        updateRatingSession()
        initMcanvasAdSession()
        saveAppSessionId()

        // Granted or denied, the callback sets "get_permission_one_time" to false so
        // checkPermissionAndProceed never asks again. It records the answer under the notification
        // key in the notification-status preferences file, then continues to the next screen
        // either way.
        requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) {
            if (it) {
                AppUtils.putBooleanPref(this@SplashActivity, "get_permission_one_time", false)
                getSharedPreferences(AppConstants.getNotificationStatusKey(), MODE_PRIVATE)
                    ?.edit()
                    ?.putBoolean(AppConstants.getNotificationKey(), true)
                    ?.apply()
                goToMainActivity()
            } else {
                AppUtils.putBooleanPref(this@SplashActivity, "get_permission_one_time", false)
                getSharedPreferences(AppConstants.getNotificationStatusKey(), MODE_PRIVATE)
                    ?.edit()
                    ?.putBoolean(AppConstants.getNotificationKey(), false)
                    ?.apply()
                goToMainActivity()
            }
        }
    }

    /**
     * For request code 101, both RESULT_OK and any other result continue to the permission check.
     * Other request codes only reach the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) { 
            if (resultCode == Activity.RESULT_OK) {
                checkPermissionAndProceed()
            } else {
                checkPermissionAndProceed()
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun refreshHomeLayout() {}

    /**
     * Routing example. Cached JSON and offline opens MainActivity after 500 ms with no fetch.
     * Cached, online and tutorial shown goes straight to the permission check. No cache and online
     * with the tutorial not shown fetches Remote Config, then the publisher config. No cache and
     * offline shows a no-internet snackbar.
     */
    override fun onResume() {
        super.onResume()

        logdExt("===>SplashActivity-onResume")

        if (canProceed) {
            val jsonString = AppUtils.getStringPref(this@SplashActivity, "sp_publisher_config")
            if (!TextUtils.isEmpty(jsonString)) {
                if (NetworkUtils.isConnected(this@SplashActivity)) {
                    // A shown tutorial skips fetchRemoteConfig entirely. Remote Config values, and
                    // the forced-update check, are therefore only refreshed on launches before the
                    // tutorial has been shown.
                    if (TutorialActivity.isTutorialShown(this@SplashActivity)) {
                        proceedToNextScreen(true)
                    } else {
                        fetchRemoteConfig(true)
                    }
                } else {
                    // This offline path bypasses the permission check and the tutorial choice in
                    // goToMainActivity, and does not finish this activity here.
                    Handler().postDelayed({
                        MainActivity.start(this@SplashActivity)
                    }, 500)
                }

            } else {
                if (NetworkUtils.isConnected(this@SplashActivity)) {
                    if (TutorialActivity.isTutorialShown(this@SplashActivity)) {
                        proceedToNextScreen(false)
                    } else {
                        fetchRemoteConfig(false)
                    }
                } else {
                    // Retry is passed as false, so the Retry action calls
                    // fetchPublisherConfig(false). Its completion then reaches
                    // checkPermissionAndProceed through PublisherConfigSubscriber.onComplete.
                    showSnackbar(applicationContext.resources.getString(R.string.no_internet),false)
                }
            }
        }

    }

    /**
     * The snackbar stays until its Retry action is pressed. Retry dismisses it and fetches the
     * publisher config, with retry as the cache flag.
     */
    private fun showSnackbar(message : String, retry : Boolean) {
        splashContainer?.let { container ->
            val snackBar = Snackbar.make(
                container,
                message,
                Snackbar.LENGTH_INDEFINITE
            )
            snackBar.setAction(getString(R.string.retry)) {
                snackBar.dismiss()
                fetchPublisherConfig(retry)
            }
            snackBar.show()
        }
    }

    /**
     * The isFinishing guard stops a closing activity from fetching or navigating. With a cache it
     * goes straight to the permission check. Without one it fetches the publisher config first.
     */
    private fun proceedToNextScreen(isCachedPresent: Boolean) {
        if (!isFinishing) {
            if (isCachedPresent) {
                checkPermissionAndProceed()
            } else {
                fetchPublisherConfig(isCachedPresent)
            }
        }
    }

    /**
     * The installed version code is read before fetching so it can be compared with the remote
     * forced-update value when the fetch completes.
     */
    private fun fetchRemoteConfig(isCachedPresent: Boolean) {
        var forceUpdate = 0
        var pInfo: PackageInfo? = null
        try {
            pInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val versionCode = pInfo!!.versionCode

        mFirebaseRemoteConfig.fetch().addOnCompleteListener { task ->
            if (isFinishing) return@addOnCompleteListener
            if (task.isSuccessful) {
                mFirebaseRemoteConfig.activate()
                // Most keys come from string resources. For a key with no remote value and no
                // default, Remote Config's getString returns an empty string and getLong returns
                // 0. The exception is android_is_comscore_enabled, whose default "Y" is set in
                // onStart.
                val retrievedString = mFirebaseRemoteConfig.getString("android_is_comscore_enabled")
                val remote_config_magazine_to_entity_mapping = mFirebaseRemoteConfig.getString(getString(R.string.remote_config_magazine_to_entity))
                val remote_config_magazine_migrated_date = mFirebaseRemoteConfig.getLong(getString(R.string.vikatan_magazine_migrated_date_in_ms))
                val lotame_key = mFirebaseRemoteConfig.getLong(getString(R.string.lotame_key))
                val contact_us_issue_list = mFirebaseRemoteConfig.getString(getString(R.string.contact_us_issue_list))
                val intro_screens = mFirebaseRemoteConfig.getString("intro_screens")
                logdExt("INTRO :$intro_screens")
                val remote_config_show_login = mFirebaseRemoteConfig.getString(getString(R.string.show_loginscreen_in_android))
                val remote_config_show_skip_button = mFirebaseRemoteConfig.getString(getString(R.string.show_skip_button_in_loginscreen))
                val remote_config_show_rate_us_dialog = mFirebaseRemoteConfig.getString(getString(R.string.show_rateus_dialog))
                val tutorial_img_one = mFirebaseRemoteConfig.getString(getString(R.string.tut_img_one))
                val tutorial_img_two = mFirebaseRemoteConfig.getString(getString(R.string.tut_img_two))
                val tutorial_img_three = mFirebaseRemoteConfig.getString(getString(R.string.tut_img_three))
                val deepbi_tracking = mFirebaseRemoteConfig.getString(getString(R.string.android_deepbi_tracking))
                val tutorial_text = mFirebaseRemoteConfig.getString(getString(R.string.android_tutorial_text))

                //google ad management
                val ad_management = mFirebaseRemoteConfig.getString(getString(R.string.android_ad_settings))
                val metype_comment = mFirebaseRemoteConfig.getString(getString(R.string.android_metype_comment_display))
                val vuukle_api_key = mFirebaseRemoteConfig.getString(getString(R.string.vuukle_api_keys))
                val vuukle_comments_static_values = mFirebaseRemoteConfig.getString(getString(R.string.vuukle_comments_static_url_values))
                val deep_bi_scoring_api = mFirebaseRemoteConfig.getString(getString(R.string.android_deepbi_scoring_api))
                val related_article_detail = mFirebaseRemoteConfig.getString(getString(R.string.android_related_story_detail))
                val onboarding_myinterest = mFirebaseRemoteConfig.getString(getString(R.string.android_onboarding_myinterest))
                val deepbi_recommendationapi = mFirebaseRemoteConfig.getString(getString(R.string.android_recommendation_api))
                val remote_config_image_editor = mFirebaseRemoteConfig.getString(getString(R.string.remote_config_image_editor))
                val remote_config_image_editor_visibility =
                    mFirebaseRemoteConfig.getString(getString(R.string.remote_config_image_editor_visibility))
                val login_btn_introscreen = mFirebaseRemoteConfig.getString(getString(R.string.android_login_create_btn_introscreen))
                val special_page_in_home = mFirebaseRemoteConfig.getString(getString(R.string.special_page_link_in_android_homepage))
                val app_share_download_link = mFirebaseRemoteConfig.getString(getString(R.string.android_app_share_download_link))
                val android_app_screenshot_enabled = mFirebaseRemoteConfig.getString(getString(R.string.android_app_screenshot_enabled))
                val android_vikatan_mag_entity_id_special_mag =
                    mFirebaseRemoteConfig.getString(getString(R.string.android_special_magazines_entityid))
                val android_video_ad_settings = mFirebaseRemoteConfig.getString(getString(R.string.android_dailymotion_video_ad))
                val homepage_cta_banner = mFirebaseRemoteConfig.getString(getString(R.string.cta_banner_homepage_android))
                val vikatan_ping = mFirebaseRemoteConfig.getString(getString(R.string.vikatan_ping_android))
                val mcanvas_ad_settings = mFirebaseRemoteConfig.getString(getString(R.string.android_mcanvas_ad))
                val homepage_anouncement_banner = mFirebaseRemoteConfig.getString(getString(R.string.androidannouncementscreen))
                val vip_routing = mFirebaseRemoteConfig.getString(getString(R.string.vip_landingpage))
                val show_coins_flag = mFirebaseRemoteConfig.getString(getString(R.string.show_coins_flag))
                val audio_base_url = mFirebaseRemoteConfig.getString(getString(R.string.story_audio_baseurl))
                val alternate_billing_countries = mFirebaseRemoteConfig.getString(getString(R.string.alternate_billing_countries))

                // Every value is stored as a string preference for other screens. The two getLong
                // values go through toString, so a missing value is stored as "0".
                AppUtils.putStringPref(this, "image_editor_visibility", remote_config_image_editor_visibility)
                AppUtils.putStringPref(this, "image_editor_pref", remote_config_image_editor)
                AppUtils.putStringPref(this, AppConstants.getTutorialConfigKey(), intro_screens)
                AppUtils.putStringPref(this, "android_is_comscore_enabled", retrievedString)
                AppUtils.putStringPref(this, "REMOTE_CONFIG_ENTITY_MAPPING", remote_config_magazine_to_entity_mapping)
                AppUtils.putStringPref(this, "REMOTE_CONFIG_MAGAZINE_MIGRATED_TIME_MILLIS", remote_config_magazine_migrated_date.toString())
                AppUtils.putStringPref(this, "LOTAME_KEY", lotame_key.toString())
                AppUtils.putStringPref(this, "CONTACT_US_ISSUE_LIST", contact_us_issue_list.toString())
                AppUtils.putStringPref(this, "REMOTE_CONFIG_SHOW_LOGIN_SCREEN", remote_config_show_login.toString())
                AppUtils.putStringPref(this, "REMOTE_CONFIG_SHOW_SKIP_BUTTON", remote_config_show_skip_button.toString())
                AppUtils.putStringPref(this, "REMOTE_CONFIG_SHOW_RATEUS_DIALOG", remote_config_show_rate_us_dialog.toString())
                AppUtils.putStringPref(this, "tutorial_img_one", tutorial_img_one)
                AppUtils.putStringPref(this, "tutorial_img_two", tutorial_img_two)
                AppUtils.putStringPref(this, "tutorial_img_three", tutorial_img_three)
                AppUtils.putStringPref(this, "DeepbiTracking", deepbi_tracking)
                AppUtils.putStringPref(this, "tutorialtext", tutorial_text)
                AppUtils.putStringPref(this, "ad_settings", ad_management)
                AppUtils.putStringPref(this, "metype_comment", metype_comment)
                AppUtils.putStringPref(this, "vuukle_keys", vuukle_api_key)
                AppUtils.putStringPref(this, "vuukle_comments_static_values", vuukle_comments_static_values)
                AppUtils.putStringPref(this, "deepbi_scoring_api", deep_bi_scoring_api)
                AppUtils.putStringPref(this, "related_article_detail", related_article_detail)
                AppUtils.putStringPref(this, "onboarding_myinterest_screen", onboarding_myinterest)
                AppUtils.putStringPref(this, "recommendation_api", deepbi_recommendationapi)
                AppUtils.putStringPref(this, "recommendation_api", deepbi_recommendationapi)
                AppUtils.putStringPref(this, "login_btn_introscreen", login_btn_introscreen)
                AppUtils.putStringPref(this, "special_page_value", special_page_in_home)
                AppUtils.putStringPref(this, "APP_DOWNLOAD_LINK_TO_SHARE", app_share_download_link)
                AppUtils.putStringPref(this, "APP_SCREENSHOT_ENABLED", android_app_screenshot_enabled)
                AppUtils.putStringPref(this, "mag_entity_id", android_vikatan_mag_entity_id_special_mag)
                AppUtils.putStringPref(this, "dailymotion_video_ad", android_video_ad_settings)
                AppUtils.putStringPref(this, "homepage_cta_banner", homepage_cta_banner)
                AppUtils.putStringPref(this, "vikatan_ping_base_url", vikatan_ping)
                AppUtils.putStringPref(this, "mcanvas_ad_settings", mcanvas_ad_settings)
                AppUtils.putStringPref(this, "homepage_anouncement _banner", homepage_anouncement_banner)
                AppUtils.putStringPref(this, "viplanding", vip_routing)
                AppUtils.putStringPref(this, "show_coins_flag", show_coins_flag)
                AppUtils.putStringPref(this, "audio_base_url", audio_base_url)
                AppUtils.putStringPref(this, "alternatebillingcountries", alternate_billing_countries)
                // The remote value is a minimum version code. For example, remote 120 with
                // installed 118 shows the update dialog and stops the flow, while an unset value
                // of 0 never exceeds the installed code and the flow continues.
                forceUpdate = mFirebaseRemoteConfig.getLong(resources.getString(R.string.remote_config_force_update_string)).toInt()
                if (forceUpdate > versionCode) {
                    showUpdateDialog()
                } else {
                    if (isCachedPresent) {
                        checkPermissionAndProceed()
                    } else {
                        fetchPublisherConfig(isCachedPresent)
                    }
                }
            } else {
                if (isFinishing) return@addOnCompleteListener
                if (isCachedPresent) {
                    checkPermissionAndProceed()
                } else {
                    fetchPublisherConfig(isCachedPresent)
                }
            }
        }
    }

    private fun showUpdateDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.update) + " " + resources.getString(R.string.app_name))
        builder.setMessage(resources.getString(R.string.version_mismatch_message))
        builder.setPositiveButton(getString(R.string.update)) { dialog, _ ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            dialog.dismiss()
        }
        builder.setNegativeButton(getString(R.string.later)) { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        builder.setCancelable(false)
        if (!isDestroyed) {
            builder.show()
        }
    }

    /**
     * Each call makes a new single-thread executor, and the decision runs on that thread.
     * shutdown() lets the submitted task finish and then releases the thread.
     */
    private fun checkPermissionAndProceed() {
        val executor = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        executor.execute {
            // The flag defaults to true, so the first launch may ask. Once the permission callback
            // has set it to false, every later call goes straight to goToMainActivity.
            if (AppUtils.getBooleanPref(this@SplashActivity, "get_permission_one_time", true)) {
                // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Older
                // versions continue without asking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (hasNotificationPermission()) {
                        goToMainActivity()
                    } else {
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                } else {
                    goToMainActivity()
                }
            } else {
                goToMainActivity()
            }
        }
        executor.shutdown()
    }

    /**
     * Both flags clear the task, so back from the next screen does not return here. finish() also
     * ends this instance.
     */
    private fun goToMainActivity() {
        logdExt("===> goToMainActivity()")
        // The first run goes through the tutorial, which opens MainActivity when it ends.
        val main = Intent(this, if (TutorialActivity.isTutorialShown(this)) MainActivity::class.java else TutorialActivity::class.java)
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(main)
        finish()
    }

    /**
     * The request runs on the io scheduler and is delivered on the main thread to
     * PublisherConfigSubscriber. The Disposable returned by subscribeWith is added to
     * compositeDisposable.
     */
    private fun fetchPublisherConfig(isCachePresent: Boolean) {
        compositeDisposable.add(
            publisherConfigService
                .getPublisherConfig()
                .subscribeOn(Schedulers.io())
                .map {
                    // A side effect inside map: for each emitted config, the menu-groups request
                    // is subscribed independently and not awaited. Its result goes to
                    // MenuGroupsConsumer or MenuErrorLogger, and the config passes on unchanged.
                    publisherConfigService
                        .getMenuGroupsResponse()
                        .subscribe(
                            MenuGroupsConsumer(this),
                            MenuErrorLogger
                        )

                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                    PublisherConfigSubscriber(
                        isCachePresent,
                        this
                    )
                )
        )
    }

    /**
     * Runs after onCreate and before onResume, so the Remote Config instance and its defaults are
     * reset on every start, including the "Y" default for android_is_comscore_enabled.
     */
    override fun onStart() {
        super.onStart()
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder().build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        val defaultValues: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        defaultValues["android_is_comscore_enabled"] = "Y"
        mFirebaseRemoteConfig.setDefaultsAsync(defaultValues)
    }

    /**
     * The count only changes when the saved flag is exactly "Y" and the user is not marked as
     * having rated. In that case IS_RATEUS_DISPLAYED is reset to "N" and the session count goes up
     * by one: empty becomes "1", and "3" becomes "4". An empty or non-"Y" flag changes nothing.
     */
    private fun updateRatingSession() {
        val isRateUsEnabled = AppUtils.getStringPref(this@SplashActivity, "REMOTE_CONFIG_SHOW_RATEUS_DIALOG")
        if (!TextUtils.isEmpty(isRateUsEnabled)) { 
            val ifRateUsEnabled = isRateUsEnabled == "Y"
            if (ifRateUsEnabled) {
                val isUserAlreadyRated = AppUtils.getStringPref(this@SplashActivity, "IS_USER_ALREADY_RATEUS")
                val sessionCountString = AppUtils.getStringPref(this@SplashActivity, "rating_session_count")
                if (isUserAlreadyRated != "Y") {
                    AppUtils.putStringPref(this@SplashActivity, "IS_RATEUS_DISPLAYED", "N")
                    if (sessionCountString.isEmpty()) {
                        AppUtils.putStringPref(this@SplashActivity, "rating_session_count", "1")
                    } else {
                        var sessionCount = sessionCountString.toInt()
                        AppUtils.putStringPref(this@SplashActivity, "rating_session_count", (++sessionCount).toString())
                    }
                }
            }
        }
    }

    /**
     * Sets the ad session to "1" only when it has no value yet. An existing value is left
     * unchanged.
     */
    private fun initMcanvasAdSession() {
        val mcanvasSession = AppUtils.getStringPref(this@SplashActivity, "mcanvas_ad_session")
        if (mcanvasSession.isEmpty()) {
            AppUtils.putStringPref(this@SplashActivity, "mcanvas_ad_session", "1")
        }

    }

    /**
     * A new id is made on every onCreate: the random UUID string with the current epoch
     * milliseconds appended, for example 36 UUID characters followed by 13 digits.
     */
    private fun saveAppSessionId() {
        val uuid = UUID.randomUUID().toString()
        val session_id = uuid + System.currentTimeMillis()
        AppUtils.putStringPref(this@SplashActivity, "app_session_id", session_id)
    }

    private fun hasNotificationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        // Entry points used by PublisherConfigSubscriber to reach the private screen flow
        fun showErrorSnackbar(activity: SplashActivity, message: String, retry: Boolean) {
            activity.showSnackbar(message, retry)
        }

        /**
         * Called from PublisherConfigSubscriber.onComplete only when the fetch ran without a
         * cache.
         */
        fun onConfigFetchComplete(activity: SplashActivity) {
            activity.checkPermissionAndProceed()
        }
    }
}
