package analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import androidx.work.Data
import app.data.remote.AccountService
import app.state.RequestParams
import com.garvefen.oxygen.models.collection.StoryCollectionById
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.garvefen.vikatan.utils.worker.EvolokEventWorker
import com.garvefen.vikatan.utils.worker.VikatanPingPageViewWorker
import com.garvefen.vikatan.utils.worker.VikatanPingWorker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.webengage.sdk.android.Analytics
import com.webengage.sdk.android.WebEngage
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * Sends the app's analytics: events and screens to Firebase Analytics and WebEngage, the signed-in
 * user to both, and the ping and Evolok events through their workers. It keeps no state, so the
 * shared [instance] and instances made with the constructor behave the same. WebEngage calls are
 * skipped until WebEngage is engaged, and nothing is sent before the application has started.
 */
class AnalyticsTracker {

    private val application: Context?
        get() = runCatching { GarveFen.mInstance }.getOrNull()

    private val firebase: FirebaseAnalytics?
        get() = application?.let { FirebaseAnalytics.getInstance(it) }

    private val webEngage: Analytics?
        get() = if (WebEngage.isEngaged()) WebEngage.get().analytics() else null

    fun logFirebaseEvent(name: String?, bundle: Bundle) {
        if (name.isNullOrEmpty()) return
        firebase?.logEvent(name, bundle)
    }

    fun logEvent(name: String?, bundle: Bundle) = logFirebaseEvent(name, bundle)

    fun logEvent(context: Context?, source: TrackingSource, name: String?, data: Map<String, Any?>) =
        trackEvent(context, source, name, data)

    /**
     * A screen goes to WebEngage as a navigated screen and, when [context] is an Activity, to
     * Firebase as the current screen. An event goes to WebEngage; Firebase gets only the events in
     * [FIREBASE_EVENTS], with spaces turned into underscores ("Page View" is logged as
     * "Page_View"), since the screens log their other events to Firebase themselves. Null values
     * in [data] are left out.
     */
    fun trackEvent(context: Context?, source: TrackingSource, name: String?, data: Map<String, Any?>) {
        if (name.isNullOrEmpty()) return
        val attributes = HashMap<String, Any>()
        data.forEach { (key, value) -> if (value != null) attributes[key] = value }
        when (source) {
            TrackingSource.SCREEN -> {
                webEngage?.screenNavigated(name, attributes)
                (context as? Activity)?.let { firebase?.setCurrentScreen(it, name, null) }
            }
            TrackingSource.EVENT -> {
                webEngage?.track(name, attributes)
                if (name in FIREBASE_EVENTS) {
                    logFirebaseEvent(name.replace(' ', '_'), toBundle(attributes))
                }
            }
        }
    }

    fun trackCustomEvent(context: Context?, source: TrackingSource, name: String?, data: Map<String, Any?>) =
        trackEvent(context, source, name, data)

    fun trackEvent(name: String?) = trackSimpleEvent(name)

    /**
     * Tracks [name] on WebEngage with no attributes.
     */
    fun trackSimpleEvent(name: String?) {
        if (name.isNullOrEmpty()) return
        webEngage?.track(name, HashMap<String, Any>())
    }

    fun logSimpleEvent(name: String?) = trackSimpleEvent(name)

    fun recordEvent(name: String?) = trackSimpleEvent(name)

    /**
     * Records the event the sign-in response names, such as "FreeTrialActivated", on WebEngage,
     * as [trackSimpleEvent] does.
     */
    fun setAttribute(eventName: String?) = trackSimpleEvent(eventName)

    /**
     * Sends [eventName] with the story's id, title, first section, author, template and tag
     * names to WebEngage and Firebase. A null story sends nothing.
     */
    fun trackStoryEvent(story: Story?, eventName: String) {
        if (story == null) return
        val attributes = HashMap<String, Any>()
        story.id?.let { attributes[AppConstants.articleIdKey] = it }
        story.headline?.let { attributes[AppConstants.articleTitleKey] = it }
        story.sections?.firstOrNull()?.name?.let { attributes["Category"] = it }
        story.authorName?.let { attributes[AppConstants.authorKey] = it }
        story.template?.let { attributes["atype"] = it }
        tagNames(story).takeIf { it.isNotEmpty() }?.let { attributes[AppConstants.tagsKey] = it }
        webEngage?.track(eventName, attributes)
        logFirebaseEvent(eventName, toBundle(attributes))
    }

    /**
     * Queues the ping for a story the user viewed. [storyType] is "Paid" or "Free"; a story
     * without an id is not sent.
     */
    fun trackArticleView(
        context: Context?, story: Story?, storyType: String, eventName: String, previousScreenName: String?
    ) {
        if (story?.id == null) return
        val attributes = story.storyMetaData?.storyAttributes ?: JsonObject()
        // Data past WorkManager's 10240-byte limit throws as it is built; the ping is then skipped.
        try {
            enqueue(
                VikatanPingWorker::class.java,
                workDataOf(
                    "story_id" to story.id,
                    "story_headline" to story.headline,
                    "story_url" to story.storyUrl,
                    "parent_section" to parentSectionName(context, story),
                    "sub_section" to (story.sections?.firstOrNull()?.name ?: ""),
                    "story_slug" to story.slug,
                    "event_name" to eventName,
                    "story_type" to storyType,
                    "author_name" to story.authorName,
                    "storyAttribute" to Gson().toJson(attributes),
                    "previousScreenName" to previousScreenName
                )
            )
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Ping data too large; not queued", e)
        }
    }

    fun logStoryEvent(
        context: Context?, story: Story?, storyType: String, eventName: String, previousScreenName: String?
    ) = trackArticleView(context, story, storyType, eventName, previousScreenName)

    /**
     * Queues an Evolok event. Without a story (or a story without an id) the event is sent with
     * [eventName] as its headline and empty story fields. [collection] is not sent.
     */
    fun enqueueStoryEvent(
        context: Context?, story: Story?, storyType: String?, eventName: String?, collection: StoryCollectionById?
    ) {
        val data = if (story?.id != null) {
            workDataOf(
                "story_id" to story.id,
                "story_headline" to story.headline,
                "story_url" to story.storyUrl,
                "parent_section" to parentSectionName(context, story),
                "sub_section" to (story.sections?.firstOrNull()?.name ?: ""),
                "story_slug" to story.slug,
                "event_name" to eventName,
                "story_type" to storyType,
                "tags" to tagNames(story),
                "content_type" to "article"
            )
        } else {
            workDataOf(
                "story_id" to "",
                "story_headline" to eventName,
                "story_url" to "",
                "parent_section" to "",
                "sub_section" to "",
                "story_slug" to "",
                "event_name" to eventName,
                "story_type" to storyType,
                "tags" to "",
                "content_type" to ""
            )
        }
        enqueue(EvolokEventWorker::class.java, data)
    }

    fun enqueuePageView(pageTitle: String, previousScreenName: String) {
        enqueue(
            VikatanPingPageViewWorker::class.java,
            workDataOf("page_title" to pageTitle, "previousScreenName" to previousScreenName)
        )
    }

    /**
     * Posts a ping for a magazine event. It is sent only when the stored ping config
     * ("vikatan_ping_base_url", a JSON object) has "ping" equal to "Y" and a non-empty "base_url",
     * and the installation details are known. Failures are logged and dropped.
     */
    fun sendPingEvent(eventName: String, context: Context, magazine: String, issueDate: String, mid: String) {
        try {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val config = preferences.getString("vikatan_ping_base_url", "")
            if (config.isNullOrEmpty()) return
            val pingConfig = Gson().fromJson(config, JsonObject::class.java) ?: return
            val baseUrl = pingConfig.get("base_url")?.asString ?: ""
            if (pingConfig.get("ping")?.asString != "Y" || baseUrl.isEmpty()) return
            val platform = RequestParams.installationDetails?.platform ?: return

            val ip = preferences.getString("pulbic_ip_address", "")
            val rfmText = preferences.getString("user_rfm_score", "")
            val rfm = if (rfmText.isNullOrEmpty()) JsonObject() else Gson().fromJson(rfmText, JsonObject::class.java)
            val country = Locale.getDefault().country
            val cookie = AppConstants.getAndroidId(context)

            val eventAttributes = JsonObject().apply {
                addProperty("domain", "androidapp")
                addProperty("Magazine", magazine)
                addProperty("IssueDate", issueDate)
                addProperty("Mid", mid)
                addProperty("source", "app")
            }
            val event = JsonObject().apply {
                addProperty("type", eventName)
                addProperty("timestamp", System.currentTimeMillis())
                add("eventattribute", eventAttributes)
            }
            val device = JsonObject().apply {
                addProperty("devicetype", "mobile")
                addProperty("CookieID", cookie)
                addProperty("AppVersion", RequestParams.installationDetails?.appVersionName)
                addProperty("AppId", context.packageName)
                addProperty("Platform", platform)
                addProperty("ip", ip)
                addProperty("country", country)
                addProperty("SessionID", AppConstants.getDeviceSessionId(context))
                add("rfm", rfm)
            }
            val user = RequestParams.userDetail
            val userId = user.userId ?: ""
            val customer = JsonObject().apply {
                addProperty("userId", userId)
                addProperty("username", user.userName ?: "")
                addProperty("userType", user.userType ?: "")
                addProperty("userEmail", user.emailId ?: "")
                addProperty("userJoinDate", user.joinDate ?: "")
                addProperty("ip", ip)
                addProperty("country", country)
            }
            val userObject = JsonObject().apply {
                addProperty("cookie", cookie)
                add("customer", customer)
            }
            val data = JsonObject().apply {
                add("user", userObject)
                add("event", event)
                add("device", device)
            }
            val ping = JsonObject().apply { add("data", data) }
            AccountService().pingEvent(userId, ping, baseUrl)
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { Log.w(TAG, "ping $eventName failed", it) })
        } catch (e: Exception) {
            Log.w(TAG, "ping $eventName not sent", e)
        }
    }

    /**
     * Sets the user's id, type and join date (its yyyy-MM-dd part) as Firebase user properties.
     * Called without an argument it uses the current user. A user without an id sets nothing.
     */
    fun setUserProperties(userDetail: UserDetail? = RequestParams.userDetail) {
        val userId = userDetail?.userId ?: return
        val analytics = firebase ?: return
        analytics.setUserProperty(AppConstants.userIdKey, userId)
        analytics.setUserProperty("user_type", userDetail.userType)
        userDetail.joinDate?.takeIf { it.length >= 10 }?.let {
            analytics.setUserProperty("join_date", it.substring(0, 10))
        }
    }

    fun setUser(userDetail: UserDetail?) = setUserProperties(userDetail)

    fun setUserAttributes(userDetail: UserDetail?) = setUserProperties(userDetail)

    /**
     * Identifies the signed-in user to Firebase and WebEngage. Does nothing when signed out. The
     * email is passed to WebEngage only when it contains "@".
     */
    fun onUserSignedIn() {
        val user = RequestParams.userDetail
        val userId = user.userId
        if (userId.isNullOrEmpty()) return
        firebase?.setUserId(userId)
        if (!WebEngage.isEngaged()) return
        val webEngageUser = WebEngage.get().user()
        webEngageUser.login(userId)
        user.userName?.let { webEngageUser.setFirstName(it) }
        user.mobileNumber?.let { webEngageUser.setPhoneNumber(it) }
        user.emailId?.takeIf { it.contains("@") }?.let { webEngageUser.setEmail(it) }
    }

    fun syncUser() = onUserSignedIn()

    fun onLoginCompleted() = onUserSignedIn()

    fun logoutUser() {
        firebase?.setUserId(null)
        if (WebEngage.isEngaged()) {
            WebEngage.get().user().logout()
        }
    }

    /**
     * The user's plan code from the Evolok segments. Only one-letter segments count, and the first
     * of "P", "T", "R", "E", "F" present wins, whatever their order in the array: ["T", "P",
     * "Gold"] gives "P". A null array, or one with none of these codes, gives "".
     */
    fun getSubscriptionCode(segments: JsonArray?): String {
        if (segments == null) return ""
        val codes = segments.mapNotNull { item ->
            item.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.length == 1 }
        }
        return PLAN_CODES.firstOrNull { it in codes } ?: ""
    }

    /**
     * The user type saved from the Evolok segments, as [getSubscriptionCode] gives it.
     */
    fun getUserTypeFromSegments(segments: JsonArray?): String = getSubscriptionCode(segments)

    private fun tagNames(story: Story): String =
        story.tags?.mapNotNull { it.name }?.joinToString(",") ?: ""

    /**
     * The name of the parent section of the story's first section, looked up in the stored
     * sections, or "" when there is none or no context.
     */
    private fun parentSectionName(context: Context?, story: Story): String {
        val parentId = story.sections?.firstOrNull()?.parentId?.toString()
        if (context == null || parentId.isNullOrEmpty() || parentId == "null") return ""
        return runCatching { AppUtils().getSectionName(context, parentId) }.getOrNull() ?: ""
    }

    private fun enqueue(worker: Class<out ListenableWorker>, data: Data) {
        val context = application ?: return
        try {
            WorkManager.getInstance(context)
                .enqueue(OneTimeWorkRequest.Builder(worker).setInputData(data).build())
        } catch (e: IllegalStateException) {
            Log.w(TAG, "WorkManager is not initialized; ${worker.simpleName} not queued", e)
        }
    }

    private fun toBundle(attributes: Map<String, Any>): Bundle {
        val bundle = Bundle()
        attributes.forEach { (key, value) ->
            when (value) {
                is Double -> bundle.putDouble(key, value)
                is Float -> bundle.putDouble(key, value.toDouble())
                is Int -> bundle.putLong(key, value.toLong())
                is Long -> bundle.putLong(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
        return bundle
    }

    companion object {
        private const val TAG = "AnalyticsTracker"

        /** The events [trackEvent] also logs to Firebase. */
        private val FIREBASE_EVENTS = setOf(
            "Page View", "Article View", "Category View",
            "HomeAudioBook", "AudioBookView", "AudioSectionView", "AudioPlayerView"
        )

        private val PLAN_CODES = listOf("P", "T", "R", "E", "F")

        @JvmField
        val instance = AnalyticsTracker()

        fun getInstance(): AnalyticsTracker = instance
    }
}
