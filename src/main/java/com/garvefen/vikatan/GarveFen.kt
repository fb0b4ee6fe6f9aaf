/*
 * Sets up process-wide state and third-party SDKs when the process starts, then serves as the
 * shared access point for them. onCreate stores the instance in the companion, creates the event
 * bus and preference manager, and restores the saved user into RequestParams before any library
 * setup runs. The advertising ID lookup and the WebEngage lifecycle registration each run on a
 * one-off background thread, and the player is built on the main dispatcher. Login state is read
 * from the restored user's userId, and clearUserSession resets that user, clears stored tokens and
 * posts a logout event on the bus.
 */
package com.garvefen.vikatan

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AppCompatDelegate

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.garvefen.R
import com.garvefen.oxygen.OxygenConstants
import com.garvefen.oxygen.analytics.models.InstallationDetails
import com.garvefen.oxygen.models.MenuItemModel
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.webengage.sdk.android.LocationTrackingStrategy
import com.webengage.sdk.android.PushChannelConfiguration
import com.webengage.sdk.android.WebEngage
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks
import com.webengage.sdk.android.WebEngageConfig

import analytics.AppConstants
import analytics.AppUtils
import anr.AnrReporter
import app.events.EventBus
import app.events.LogoutEventLogger
import app.preferences.LocalPreferenceManager
import app.state.RequestParams
import fensatix.FensaTixHelper

import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GarveFen : Application() {
    private val webEngageKey = "YOUR_WEBENGAGE_LICENSE_CODE"
    private lateinit var mRxEventBus: EventBus
    /**
     * Only setInitialized changes this after onCreate, and onCreate itself leaves it false.
     */
    private var initialized = false

    /**
     * The init block runs when the object is constructed, before onCreate, so vector resource
     * support is on before any activity inflates a layout.
     */
    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /**
     * Keys for the tracker cache. APP_TRACKER is built from its own property ID; the other three
     * keys are all built from the same XML config, but each key still gets its own Tracker
     * instance.
     */
    enum class TrackerId {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,

        SESSION_TRACKER
    }
    /**
     * Filled lazily by getTracker, which only stores trackers it has just created.
     */
    private var trackers = HashMap<TrackerId, Tracker?>()
    private lateinit var localPreferenceManager: LocalPreferenceManager

    /** True while MainActivity is paused (set in its onPause, cleared in onResume). */
    var isPaused: Boolean = false

    /**
     * mInstance is assigned in onCreate, so getInstance, instance and getInterests throw
     * UninitializedPropertyAccessException if they are called before that.
     */
    companion object {

        /** Mirrors the stored VIP_CLICKED flag (MainActivity.onCreate / openVipFragment). */
        var isVipClicked: Boolean = false

        private var sessionValue = ""

        fun getSessionValue() = sessionValue

        fun setSessionValue(sessionValue: String) {
            this.sessionValue = sessionValue
        }

        lateinit var mInstance: GarveFen

        @JvmStatic
        fun getInstance(): GarveFen = mInstance

        /**
         * Both this property and getInstance map to getInstance on the JVM, so the getter is
         * renamed to avoid a signature clash. The same pattern is used for sessionKey, menuItems,
         * currentScreen's setter and isUserLoggedIn.
         */
        val instance: GarveFen
            @JvmName("instanceValue") get() = mInstance

        /** The saved interest topics (written by the topic filter and cleared on login). */
        fun getInterests(): String = AppUtils.getStringPref(mInstance, "myinterest_topics")

        /** The screen last shown, as reported by the screens themselves. */
        @set:JvmName("assignCurrentScreen")
        var currentScreen: String? = null

        fun setCurrentScreen(screen: String?) {
            currentScreen = screen
        }

        /**
         * Assigned only when the coroutine started in onCreate runs, so reading it before then
         * throws.
         */
        lateinit var player: ExoPlayer

        @get:JvmName("sessionKeyValue") @set:JvmName("assignSessionKey")
        var sessionKey = ""

        fun getSessionKey() = sessionKey

        fun setSessionKey(sessionKey: String) {
            this.sessionKey = sessionKey
        }


        /**
         * getMenuItems returns this same list object, so a caller that adds to it changes the
         * shared menu for every other reader.
         */
        @get:JvmName("menuItemsValue") @set:JvmName("assignMenuItems")
        var menuItems = ArrayList<MenuItemModel>()
        fun getMenuItems() = menuItems

        private var ready = false
        fun isReady() = ready

        /**
         * The write goes through Companion explicitly because the parameter shadows the property.
         */
        fun setReady(ready: Boolean) {
            Companion.ready = ready
        }

    }

    /**
     * Synchronized so that two threads asking for the same missing id do not both create a
     * tracker. For example, the first APP_TRACKER call builds and caches a tracker, and every
     * later call returns that cached instance.
     */
    @Synchronized
    fun getTracker(trackerId: TrackerId): Tracker? {
        if (!trackers.containsKey(trackerId)) {
            val analytics = GoogleAnalytics.getInstance(this)
            // The logger level is set again each time a new tracker is created, not just once.
            analytics.getLogger().setLogLevel(0)
            val tracker: Tracker
            if (trackerId == TrackerId.APP_TRACKER) {
                tracker = analytics.newTracker("UA-00000000-0")
            } else {
                tracker = analytics.newTracker(R.xml.global_tracker)
            }
            tracker.enableAdvertisingIdCollection(true)
            trackers[trackerId] = tracker
        }
        return trackers[trackerId]
    }

    override fun onCreate() {
        // Runs first so that code called later in this method can use the companion accessors.
        // loadUserDetail then needs localPreferenceManager to exist, which is why the manager is
        // created just before it.
        mInstance = this
        mRxEventBus = EventBus()
        localPreferenceManager = LocalPreferenceManager(this)
        loadUserDetail()

        // Dispatchers.Main posts the block to the main looper, so the player is built only after
        // onCreate returns.
        GlobalScope.launch(Dispatchers.Main) {
            // Build the shared player instance
            val exoPlayer = ExoPlayer.Builder(this@GarveFen).build()

            player = exoPlayer
        }

        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        super.onCreate()
        // The consumer key and secret are read from string resources.
        val authConfig = TwitterAuthConfig(resources.getString(R.string.twitter_consumer_key), resources.getString(R.string.twitter_consumer_secret))
        val twitterConfig = TwitterConfig.Builder(this)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(authConfig)
                .debug(false)
                .build()
        Twitter.initialize(twitterConfig)
        val config = ImagePipelineConfig.newBuilder(this).build()
        Fresco.initialize(this, config)
        // Both base URLs are stored in static config here, and Application.onCreate finishes
        // before any activity is created.
        OxygenConstants.initBaseUrl(resources.getString(R.string.base_url))
        AppConstants.setBaseUrl(resources.getString(R.string.vikatan_api_base_url))
        initServicesAsync()
        AnrReporter.enable()
        FensaTixHelper.enable()
        // This becomes WebEngage's default push channel through the config below.
        val pushChannelConfiguration = PushChannelConfiguration.Builder()
                .setNotificationChannelName("vikatan-all")
                .setNotificationChannelDescription("Default channel")
                .setNotificationChannelImportance(NotificationManager.IMPORTANCE_HIGH)
                .build()
        val webEngageConfig = WebEngageConfig.Builder()
                .setWebEngageKey(webEngageKey)
                .setPushSmallIcon(R.mipmap.notification_vikatan_icon)
                .setDefaultPushChannelConfiguration(pushChannelConfiguration)
                .setLocationTrackingStrategy(LocationTrackingStrategy.ACCURACY_CITY)
                .build()

        val executor = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        // Registration happens on the background thread, and shutdown lets this queued task finish
        // before the thread ends.
        executor.execute { registerWebEngageCallbacks(this, webEngageConfig) }
        executor.shutdown()

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
            }
            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            // Every activity stop sends this broadcast, including a stop caused by moving from one
            // app activity to another.
            override fun onActivityStopped(activity: Activity) {
                val intent = Intent("STOP_EXO_AUDIO_PLAYER")
                intent.putExtra("STOP_EXO_AUDIO_PLAYER", "Y")
                sendBroadcast(intent)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Block screenshots unless the preference explicitly enables them
                val flag = AppUtils.getStringPref(this@GarveFen, "APP_SCREENSHOT_ENABLED")
                // Screenshots stay allowed only when the stored value is non-empty and not "N".
                // For example, "Y" leaves the window unchanged, while null, "" or "N" set
                // FLAG_SECURE.
                if (flag.isNullOrEmpty() || flag == "N") {
                    activity.window?.setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE
                    )
                }
            }

            override fun onActivityResumed(activity: Activity) {
            }

        })


        WebEngage.registerPushNotificationCallback(WebEngagePushCallbacks())
        // The stored boolean defaults to false, so a fresh install starts in light mode.
        setDarkMode(AppUtils.getBooleanPref(this, "enable_dark_mode", false))
        initialized = false
        createAudioNotificationChannel()
    }

    /**
     * The advertising ID lookup blocks, so it runs on a single background thread that shuts down
     * once the task completes.
     */
    private fun initServicesAsync() {
        val executor = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        executor.execute { fetchAdvertisingId(this) }
        executor.shutdown()
    }

    /**
     * Each lookup failure is printed and swallowed. If the info is still null, the !! throws
     * inside the second try, that exception is caught as well, and the shared value is left as it
     * was.
     */
    private fun fetchAdvertisingId(app: GarveFen) {
        var advertisingIdInfo: AdvertisingIdClient.Info? = null
        try {
            advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(app.applicationContext)
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            AppConstants.setSharedValue(advertisingIdInfo!!.id)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun registerWebEngageCallbacks(app: GarveFen, config: WebEngageConfig) {
        app.registerActivityLifecycleCallbacks(WebEngageActivityLifeCycleCallbacks(app, config))
    }

    /**
     * FirebaseAnalytics.getInstance is called again on every access instead of being cached.
     */
    val firebaseAnalytics:FirebaseAnalytics
        get() =  FirebaseAnalytics.getInstance(this)


    /**
     * A migrated user detail takes priority. Otherwise the JSON stored under SP_USER_DETAIL is
     * parsed with Gson. When that string is empty, RequestParams keeps whatever user detail it
     * already had, while installation details are set in every case.
     */
    fun loadUserDetail() {
        val userDetail = localPreferenceManager.migrateUserDetail()
        if (userDetail == null) {
            val userDetailStr = localPreferenceManager.getString("SP_USER_DETAIL")
            if (!TextUtils.isEmpty(userDetailStr)) {
                val userModel = Gson().fromJson(userDetailStr, UserDetail::class.java)
                RequestParams.instance.setUserDetail(userModel)
            }
        } else {
            RequestParams.instance.setUserDetail(userDetail)
        }
        val installationDetails = InstallationDetails.newInstance(this)
        RequestParams.instance.setInstallationDetails(installationDetails)
    }

    fun getRxEventBus(): EventBus {
        return mRxEventBus
    }

    /**
     * Returns the same bus as getRxEventBus and likewise throws if it is read before onCreate.
     */
    val rxEventBus: EventBus
        @JvmName("rxEventBusValue") get() = mRxEventBus

    fun isInitialized(): Boolean {
        return initialized
    }

    val isUserLoggedIn: Boolean
        /**
         * A user counts as logged in exactly when the current userId is neither null nor empty.
         */
        @JvmName("isUserLoggedInValue") get() = TextUtils.isEmpty(RequestParams.instance.getUserDetail().userId).not()

    fun isUserLoggedIn(): Boolean = isUserLoggedIn

    val isLoggedIn: Boolean
        get() = isUserLoggedIn

    /**
     * The in-memory user is replaced first and then the stored JSON is blanked, so
     * loadUserDetail's fallback on the next start finds an empty string. After the logout event is
     * posted, the ping-back flag, the JWT and both ev_ entries are reset.
     */
    fun clearUserSession() {
        RequestParams.instance.setUserDetail(UserDetail())
        localPreferenceManager.setString("SP_USER_DETAIL", "")
        getRxEventBus().post(LogoutEventLogger())
        AppUtils.putBooleanPref(applicationContext, "sp_is_bulk_ping_back_sent", false)
        LocalPreferenceManager.getInstance(this).setString("SP_JWT_KEY_FOR_USER", "")
        AppUtils.putStringPref(applicationContext, "ev_ss", "")
        AppUtils.putStringPref(applicationContext, "ev_secure_ss", "")
    }

    fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    fun createAudioNotificationChannel() {
        // NotificationChannel exists only from API 26 on. Calling createNotificationChannel again
        // with an id that is already registered does not change that channel's importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Register the channel with the system
            val notificationManager =getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            var id = "audio_all_id"
            var audiosChannel: NotificationChannel = NotificationChannel(
                id, "AudioVikatanPod",
                NotificationManager.IMPORTANCE_HIGH
            )
            audiosChannel.description = "AudioVikatanPod"
            notificationManager.createNotificationChannel(
                audiosChannel
            );
        }
    }


    /**
     * This sets the process-wide default, so it affects every AppCompat activity, and any activity
     * already started is recreated to apply the new mode.
     */
    fun setDarkMode(darkMode:Boolean) {
        if(darkMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            // dark mode is off
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }



}
