package analytics

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View

/**
 * App-wide keys and addresses: the analytics property keys, the preference keys and names, the
 * app API base URL that the application sets at start, and the device identifiers sent with
 * requests and analytics.
 */
object AppConstants {

    const val userIdKey = "UserID"
    const val mobileKey = "Mobile"
    const val emailKey = "Email"
    const val nameKey = "Name"
    const val userNameKey = "UserName"
    const val passwordKey = "Password"
    const val loginStateKey = "IsLoggedIn"

    const val articleIdKey = "ArticleID"
    const val articleId = articleIdKey
    const val articleTitleKey = "ArticleTitle"
    const val authorKey = "Author"
    const val articleTypeKey = "ArticleType"
    const val tagsKey = "Tags"
    const val newsNeedsKey = "NewsNeeds"
    const val locationKey = "Location"
    const val contentTypeKey = "ContentType"
    const val shortNewsKey = "ShortNews"
    const val clusterKey = "Cluster"

    /** Name of the preferences file that remembers whether the tutorial was shown. */
    const val tutorialKey = "tutorial"
    const val tutorialIntroKey = "tutorial_intro_shown"

    /** Name of the preferences file that holds the notification switch. */
    const val notificationStatusKey = "notification_status"
    const val notificationKey = "notification_enabled"

    private const val tutorialConfigKey = "intro_screens"
    private const val sessionIdPref = "app_session_id"

    private var baseUrl: String? = null

    /** The advertising id, once the application has looked it up. */
    @Volatile
    private var sharedValue: String? = null

    /**
     * Sets the app API base URL, adding the trailing "/" that Retrofit requires when the URL has
     * a path.
     */
    fun setBaseUrl(url: String) {
        baseUrl = if (url.endsWith("/")) url else "$url/"
    }

    /**
     * The app API base URL. Throws IllegalStateException before [setBaseUrl] has run.
     */
    fun getBaseUrl(): String = baseUrl ?: throw IllegalStateException("AppConstants.setBaseUrl has not run")

    /**
     * The subscription payment page, ending in "?" so that query parameters can be appended.
     */
    val subscriptionUrl: String
        @JvmName("subscriptionUrlValue")
        get() = getBaseUrl() + "subscription?"

    fun getSubscriptionUrl(): String = subscriptionUrl

    /**
     * The e-book checkout page, ending in "?" so that query parameters can be appended.
     */
    fun getCheckoutUrl(): String = getBaseUrl() + "checkout?"

    fun setSharedValue(value: String?) {
        sharedValue = value
    }

    /**
     * The device's Android id. When it is unavailable (no context, or the platform gives none)
     * the advertising id set through [setSharedValue] is used, and failing that "".
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context?): String {
        val androidId = context?.let {
            Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID)
        }
        return if (!androidId.isNullOrEmpty()) androidId else sharedValue ?: ""
    }

    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""

    /**
     * The session id stored for this app run, or "" when there is none or no context.
     */
    fun getDeviceSessionId(context: Context?): String {
        if (context == null) return ""
        return PreferenceManager.getDefaultSharedPreferences(context).getString(sessionIdPref, "") ?: ""
    }

    /**
     * Builds the vuid of a user from the user id: the id's UTF-8 bytes in Base64. A null id
     * gives null.
     */
    fun buildKey(userId: String?): String? = userId?.let { encodeBase64(it) }

    fun hideKeyboard(view: View?) {
        analytics.hideKeyboard(view)
    }

    fun getUserIdKey(): String = userIdKey
    fun getMobileKey(): String = mobileKey
    fun getEmailKey(): String = emailKey
    fun userIdKey(): String = userIdKey
    fun mobileKey(): String = mobileKey
    fun emailKey(): String = emailKey

    fun getArticleIdKey(): String = articleIdKey
    fun getArticleTitleKey(): String = articleTitleKey
    fun getAuthorKey(): String = authorKey
    fun getArticleTypeKey(): String = articleTypeKey
    fun getTagsKey(): String = tagsKey

    fun getNotificationStatusKey(): String = notificationStatusKey
    fun getNotificationKey(): String = notificationKey

    /** Preference key under which the remote intro-screens config is stored. */
    fun getTutorialConfigKey(): String = tutorialConfigKey
}
