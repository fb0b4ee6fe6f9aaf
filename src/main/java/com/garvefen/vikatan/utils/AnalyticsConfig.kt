/*
 * Sends the app's analytics from one place. Events and screens go to WebEngage and Firebase
 * Analytics, GA hits go through the app tracker, and story and page events become input data for
 * one-time WorkManager workers. sendPingEvent and sendPaywallPing build a nested JSON payload with
 * user, event and device objects from stored preferences and RequestParams.userDetail, then post
 * it through AccountService only when the stored ping config is enabled. Instances hold no state
 * of their own and read shared state from GarveFen.getInstance() and RequestParams. Most methods
 * swallow exceptions, so a failed track is dropped without notice.
 */
package com.garvefen.vikatan.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.workDataOf
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.garvefen.oxygen.models.collection.StoryCollectionById
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.models.UserDetail
import com.garvefen.vikatan.utils.worker.EvolokEventWorker
import com.garvefen.vikatan.utils.worker.VikatanPingPageViewWorker
import com.garvefen.vikatan.utils.worker.VikatanPingWorker
import com.webengage.sdk.android.Analytics
import com.webengage.sdk.android.User
import com.webengage.sdk.android.UserProfile
import com.webengage.sdk.android.WebEngage
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import com.google.android.gms.analytics.HitBuilders.EventBuilder
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder
import com.google.android.gms.analytics.Tracker
import org.jetbrains.anko.doAsync
import org.json.JSONException
import org.json.JSONObject
import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import app.preferences.LocalPreferenceManager
import app.data.remote.AccountService
import app.state.RequestParams
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Has no instance fields, so the shared instance from getInstance and a freshly constructed one
 * behave the same.
 */
class AnalyticsConfig {


    companion object {
        /**
         * Created lazily on the first getInstance call and never cleared in this class.
         */
        private var instance: AnalyticsConfig? = null

        @Synchronized
        fun getInstance(): AnalyticsConfig {

            if (instance == null) {
                instance = AnalyticsConfig()
            }
            return instance!!
        }

        /**
         * Logs the WebEngage user in by userId, then sets the phone, first name and a built
         * profile. If user() returns null, the safe calls skip every setter. The email is used
         * only if it contains "@", so "abc" is left out of both the user and the profile. Any
         * exception is discarded.
         */
        fun loginWebEngageUser(name: String?, email: String?, mobile: String?, userId: String?): Unit {
            try {
                var webEngageUser: User? = WebEngage.get().user()
                if (webEngageUser != null) {
                    // Login comes first so the attributes set below attach to this user id.
                    webEngageUser.login(userId)
                }
                if (mobile != null) {
                    webEngageUser?.setPhoneNumber(mobile);
                }
                if (name != null) {
                    webEngageUser?.setFirstName(name);
                }
                var userProfileBuilder: UserProfile.Builder = UserProfile.Builder()
                // Unlike the guarded setters above, the profile builder takes name and mobile even
                // when they are null.
                userProfileBuilder.setFirstName(name).setPhoneNumber(mobile)
                if (email != null && email.contains("@")) {
                    webEngageUser?.setEmail(email)
                    userProfileBuilder.setEmail(email)
                }
                webEngageUser?.setUserProfile(userProfileBuilder.build())
            } catch (ex: Exception) {

            }
        }
    }

    // region Helper methods

    fun logFirebaseEvent(name: String, bundle: Bundle) {
        // The bundle is sent to Firebase unchanged. The loop then copies each key into a
        // JSONObject through JSONObject.wrap, and a key whose put throws JSONException, such as a
        // NaN double, is printed and skipped.
        GarveFen.getInstance().firebaseAnalytics.logEvent(name, bundle)
        val properties = JSONObject()
        bundle.keySet().forEach {
            try {
                properties.put(it, JSONObject.wrap(bundle[it]))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

    }

    fun logScreenView(activity: Activity, name: String) {
        // A null class override leaves Firebase to use its default screen class for this activity.
        GarveFen.getInstance().firebaseAnalytics.setCurrentScreen(activity, name, null)
        val properties = JSONObject()

    }
    // endregion

    fun trackEvent(activity: Activity, isFrom: TrackingSource, name: String, data: Map<String, Any?>) {

        // WebEngage receives the original map, while Firebase receives the Bundle built below.
        var webEngage: Analytics = WebEngage.get().analytics()

        var extra = Bundle()
        // Only Double and String values keep their value in the Bundle. Any other type, such as
        // Int, Boolean or null, is stored as a null string under the same key. For example,
        // "count" to 3 reaches WebEngage as 3 but reaches Firebase as count=null.
        data.forEach { entry ->
            val value = entry.value
            val key: String = entry.key
            when {
                value is Double -> extra.putDouble(key, value)
                value is String -> extra.putString(key, value)
                else -> extra.putString(key, null)
            }
        }

        // SCREEN reports a WebEngage navigation and a Firebase screen. EVENT always goes to
        // WebEngage but reaches Firebase only for the names listed below. Any other source sends
        // nothing.
        when (isFrom) {
            TrackingSource.SCREEN -> {
                webEngage.screenNavigated(name, data)
                logScreenView(activity, name)

            }
            TrackingSource.EVENT -> {
                webEngage.track(name, data)


                // Names with spaces are renamed with underscores for Firebase, so "Article View"
                // becomes "Article_View". The audio names pass through unchanged, and an unlisted
                // name such as "Share" reaches WebEngage only.
                if (name == "Page View") {
                    logFirebaseEvent("Page_View", extra)
                } else if (name == "HomeAudioBook" || name == "AudioBookView" || name == "AudioSectionView" || name == "AudioPlayerView") {
                    logFirebaseEvent(name, extra)
                } else if (name == "Article View") {
                    logFirebaseEvent("Article_View", extra)
                } else if (name == "Category View") {
                    logFirebaseEvent("Category_View", extra)
                }


            }
            else -> {
            }
        }


    }

    fun logoutWebEngageUser() {
        // Ends the WebEngage identity that loginWebEngageUser set.
        WebEngage.get().user().logout()
    }

    /**
     * Builds {data:{user:{cookie, customer}, event:{type, timestamp, eventattribute}, device:{...,
     * rfm}}} for a magazine issue. The article fields stay blank, while Magazine, IssueDate and
     * Mid come from the arguments. The payload is posted only when the stored ping config enables
     * it, and any exception, such as malformed stored JSON, cancels the ping without notice.
     */
    fun sendPingEvent(eventName: String, mContext: Context, magazine: String, issueDate: String, mid: String) {
        try {
            // May be null. Gson's addProperty stores a null string as JSON null, so "ip" is still
            // written.
            var publicIPAddress: String? = AppUtils.getStringPref(mContext, "pulbic_ip_address")
            var rfmJsonStr: String? = AppUtils.getStringPref(mContext, "user_rfm_score")
            var rfmJsObj: JsonObject = JsonObject()
            // A missing or empty score leaves an empty object, so "rfm" is always present in the
            // device object.
            if (!(rfmJsonStr == null || rfmJsonStr.length == 0)) {
                rfmJsObj = Gson().fromJson(rfmJsonStr, JsonObject::class.java)
            }

            var eventAttribute: JsonObject = JsonObject()
            eventAttribute.addProperty("AID", "")
            eventAttribute.addProperty("Atitle", "")
            eventAttribute.addProperty("url", "")
            eventAttribute.addProperty("path", "")
            eventAttribute.addProperty("domain", "androidapp")
            eventAttribute.addProperty("section", "")
            eventAttribute.addProperty("subSection", "")

            eventAttribute.addProperty("Magazine", magazine)
            eventAttribute.addProperty("IssueDate", issueDate)
            eventAttribute.addProperty("Mid", mid)


            eventAttribute.addProperty("source", "app")

            var deviceJsObj: JsonObject = JsonObject()
            deviceJsObj.addProperty("devicetype", "mobile")
            deviceJsObj.addProperty("CookieID", AppConstants.getAndroidId(mContext))
            deviceJsObj.addProperty("AppVersion", "5.6.4.3")
            deviceJsObj.addProperty("AppId", "com.example.newsapp")
            // Throws when the installation details or their platform are missing; the outer catch
            // then ends the method and no ping is sent.
            deviceJsObj.addProperty("Platform", RequestParams.installationDetails?.platform!!)
            deviceJsObj.addProperty("lpId", "")
            deviceJsObj.addProperty("ip", publicIPAddress)
            deviceJsObj.addProperty("city", "")
            deviceJsObj.addProperty("country", Locale.getDefault().country)
            deviceJsObj.addProperty("SessionID", AppUtils.getStringPref(mContext, "app_session_id"))

            deviceJsObj.add("rfm", rfmJsObj)

            var eventJsObj: JsonObject = JsonObject()
            eventJsObj.addProperty("type", eventName)

            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"))
            eventJsObj.addProperty("timestamp", calendar.timeInMillis)
            eventJsObj.add("eventattribute", eventAttribute)


            var customerObject: JsonObject = JsonObject()

            var userID = ""
            // A logged-in user's details come from RequestParams.userDetail, and a null userId
            // throws here and cancels the ping. Guests get empty strings, and userID stays "" for
            // the request.
            if (GarveFen.getInstance().isUserLoggedIn) {
                var userDetail: UserDetail = RequestParams.userDetail
                userID = userDetail.userId!!
                customerObject.addProperty("userId", RequestParams.userDetail.userId)
                customerObject.addProperty("username", RequestParams.userDetail.userName)
                customerObject.addProperty("userType", RequestParams.userDetail.userType)
                customerObject.addProperty("userEmail", RequestParams.userDetail.emailId)
                customerObject.addProperty("userJoinDate", RequestParams.userDetail.joinDate)
            } else {
                customerObject.addProperty("userId", "")
                customerObject.addProperty("username", "")
                customerObject.addProperty("userType", "")
                customerObject.addProperty("userEmail", "")
                customerObject.addProperty("userJoinDate", "")
            }

            customerObject.addProperty("lpId", "")
            customerObject.addProperty("ip", publicIPAddress)
            customerObject.addProperty("city", "")
            customerObject.addProperty("country", Locale.getDefault().country)

            var userObject: JsonObject = JsonObject()
            userObject.addProperty("cookie", AppConstants.getAndroidId(mContext))
            userObject.add("customer", customerObject)


            var dataObject: JsonObject = JsonObject()
            dataObject.add("user", userObject)
            dataObject.add("event", eventJsObj)
            dataObject.add("device", deviceJsObj)

            var pingObject: JsonObject = JsonObject()
            pingObject.add("data", dataObject)

            // The stored value is a JSON string with "ping" and "base_url" keys. When it is
            // missing or empty, both values below stay "" and nothing is sent.
            val stringPrefPingJson =
                AppUtils.getStringPref(
                    mContext,
                    "vikatan_ping_base_url"
                )

            var baseUrl = ""
            var activatePing = ""
            if (!TextUtils.isEmpty(stringPrefPingJson)) {
                val vikatanPingJson = Gson().fromJson<JsonObject>(
                    stringPrefPingJson, object : TypeToken<JsonObject>() {}.type
                )
                if (vikatanPingJson != null) {
                    // If either key is absent, get returns null and !! throws, which the outer
                    // catch swallows, so no ping is sent.
                    activatePing = vikatanPingJson.get("ping")!!.asString
                    baseUrl = vikatanPingJson.get("base_url")!!.asString
                }
            }
            // For example, {"ping":"Y","base_url":"x"} sends the ping, while "N" or an empty
            // base_url skips it.
            if (activatePing == "Y" && baseUrl.length > 0) {
                // The request runs on the io scheduler. The empty success and error handlers
                // discard both the result and any failure.
                AccountService()
                    .pingEvent(userID, pingObject, baseUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, { })
            }
        } catch (ex: Exception) {

        }
    }

    fun trackSimpleEvent(eventName: String) {
        // The empty attribute map is sent only when WebEngage.isEngaged() reports true.
        var map = HashMap<String, String>()
        if (WebEngage.isEngaged()) {
            WebEngage.get().analytics().track(eventName, map)
        }
    }

    /**
     * A null story sends nothing. Each story field is added only when it is non-null, under the
     * same key in both the WebEngage map and the Firebase bundle. Firebase always gets the event,
     * while WebEngage gets it only when engaged.
     */
    fun trackStoryEvent(mStory: Story?, eventName: String) {
        var map = HashMap<String, Any>()
        var extra = Bundle()

        if (mStory != null) {
            if (mStory.id != null) {
                map.put(AppConstants.articleIdKey, mStory.id())
                extra.putString(AppConstants.articleIdKey, mStory.id())
            }
            if (mStory.headline != null) {
                map.put(AppConstants.articleTitleKey, mStory.headline()!!)
                extra.putString(AppConstants.articleTitleKey, mStory.headline()!!)
            }
            if (mStory.sections != null) {
                if (mStory.sections.isNotEmpty()) {
                    // This repeats the isNotEmpty test above, so only the first section's name is
                    // ever used.
                    if (mStory.sections.size > 0) {
                        // The string template turns a null section name into the text "null".
                        map.put("Category", "${mStory.sections()[0].name}")
                        extra.putString("Category", "${mStory.sections()[0].name}")
                    }
                }
            }

            if (mStory.authorName != null) {
                map.put(AppConstants.authorKey, mStory.authorName())
                extra.putString(AppConstants.authorKey, mStory.authorName())
            }
            if (mStory.template != null) {
                map.put("atype", mStory.template)
                extra.putString("atype", mStory.template)
            }
            if (mStory.tags() != null) {
                // The tag list is sent as its toString() text, not as separate values.
                map.put(AppConstants.tagsKey, mStory.tags().toString())


                extra.putString(AppConstants.tagsKey, mStory.tags().toString())
            }
            if (WebEngage.isEngaged()) {
                WebEngage.get().analytics().track(eventName, map)
            }
            // A new instance is created here, which works the same as the shared one because the
            // class keeps no state.
            AnalyticsConfig().logFirebaseEvent(eventName, extra)
        }
    }

    /**
     * The screen name is screenName and sceenId joined with no separator, so "Home" and "12" give
     * "Home12". Custom dimension 1 carries the Android id and dimension 2 the stored "si" session
     * id. Nothing is sent when no tracker is returned.
     */
    fun trackGaScreen(context: Context, screenName: String, sceenId: String) {
        try {
            var tracker: Tracker? = GarveFen.getInstance().getTracker(GarveFen.TrackerId.APP_TRACKER)
            if (tracker != null) {
                // The screen name stays set on the tracker, so later hits from this tracker carry
                // it too.
                tracker?.setScreenName((screenName + sceenId))
                var preferenceManager = LocalPreferenceManager.getInstance(context)
                var sessionID = preferenceManager.getString("si")
                tracker?.send(
                    ScreenViewBuilder().setCustomDimension(
                        1,
                        AppConstants.getAndroidId(context)
                    ).setCustomDimension(2, sessionID).build()
                )
            }
        } catch (pe: NullPointerException) {
            pe.printStackTrace()
        } catch (e: Exception) {
            logdExt("====googleAnalyticsScreen" + e)
            e.printStackTrace()
        }
    }

    /**
     * Sends a GA event with the same two custom dimensions as trackGaScreen and uses selectid as
     * the label. Before the event, the tracker's screen name is set to category plus selectid.
     */
    fun trackGaEvent(context: Context, category: String, Action: String, selectid: String) {
        try {
            var preferenceManager = LocalPreferenceManager.getInstance(context)
            var sessionID = preferenceManager.getString("si")
            var tracker: Tracker? = GarveFen.getInstance()?.getTracker(GarveFen.TrackerId.APP_TRACKER)
            if (tracker != null) {
                tracker?.setScreenName((category + selectid))
                tracker?.send(
                    EventBuilder()
                        .setCustomDimension(1, AppConstants.getAndroidId(context))
                        .setCustomDimension(2, sessionID)
                        .setCategory(category)
                        .setAction(Action)
                        .setLabel(selectid)
                        .build()
                )
            }
        } catch (pe: NullPointerException) {
            pe.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sets the Firebase user properties on a background thread via doAsync. The user id and type
     * are set before the join-date step, so a join date that fails to parse still leaves them set.
     */
    fun setUserProperties(mUserDetail: UserDetail?) {
        val userDetail: UserDetail? = mUserDetail
        doAsync {


            GarveFen.getInstance().firebaseAnalytics.setUserProperty(AppConstants.userIdKey, userDetail!!.userId)
            GarveFen.getInstance().firebaseAnalytics.setUserProperty("user_type", userDetail.userType)
            try {
                if (userDetail.joinDate != null) {

                    // Uses the default locale and time zone. "2020-01-05" becomes a Date, and the
                    // property stores that Date's toString() text rather than the original string.
                    val sdf = SimpleDateFormat("yyyy-MM-dd")

                    val dateObj = sdf.parse(userDetail.joinDate)

                    GarveFen.getInstance().firebaseAnalytics.setUserProperty("join_date", dateObj.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
    }

    /**
     * Does nothing unless the login flag is already set. The Firebase user id is set on the
     * calling thread, and the WebEngage login runs on a single-thread executor.
     */
    fun onUserSignedIn() {
        if (GarveFen.getInstance().isUserLoggedIn) {
            GarveFen.getInstance().firebaseAnalytics.setUserId(RequestParams.userDetail.userId)
            val workerExecutor = Executors.newSingleThreadExecutor()
            val handler = Handler(Looper.getMainLooper())
            workerExecutor.execute {
                loginWebEngageUser(
                    RequestParams.userDetail.userName,
                    RequestParams.userDetail.emailId,
                    RequestParams.userDetail.mobileNumber,
                    RequestParams.userDetail.userId
                )
            }
            // shutdown() still lets the queued login finish and then lets the executor's thread
            // end.
            workerExecutor.shutdown()
        }
    }

    /**
     * Joins tag names with commas, so tags "a" and "b" give "a,b". A null name throws inside the
     * loop, and the catch returns what was joined so far: "a", null, "c" gives "a".
     */
    private fun getTagNames(story: Story) : String {
        var tagData = ""
        try {
            if (story.tags.isNotEmpty()) {
                for (tag in story.tags) {
                    if (tagData.length == 0) {
                        tagData = tag.name!!
                    }
                    else{
                        tagData = tagData +","+ tag.name!!
                    }
                }
            }
        }catch (ex:Exception){

        }
        return tagData
    }
    /**
     * A story with an id is sent with its own fields. Anything else is sent as a placeholder whose
     * headline is eventName and whose content type is empty. Both paths enqueue a one-time
     * EvolokEventWorker.
     */
    fun enqueueStoryEvent(context: Context?, story: Story?, storyType: String?, eventName: String?, collection: StoryCollectionById?) {
        if (story?.id != null) {
            var parentSection: String = ""
            var subSection: String = ""
            var tagNames = ""
            try {
                // An empty section list throws here, so the outer catch leaves parentSection as
                // "", and subSection and tagNames stay "" because the inner block never runs.
                parentSection = story.sections.get(0).parentId.toString()
                if (parentSection.length > 0) {

                    var util = AppUtils();
                    // A null context throws here, and the outer catch resets parentSection to "".
                    parentSection = util.getSectionName(context!!, parentSection).toString()
                    tagNames = ""
                } else {
                    parentSection = ""
                    tagNames = ""
                }
                try {
                    // This runs only after the parent lookup succeeds. A failure here keeps the
                    // parent section but leaves subSection and tags empty.
                    subSection = story.sections().get(0).name.toString()
                    tagNames =  getTagNames(story)
                } catch (ex: Exception) {

                }
            } catch (ex: Exception) {
                parentSection = ""
            }

            // workDataOf accepts null values, so a null headline or slug is passed to the worker
            // as null.
            var myData = workDataOf(
                "story_id" to story.id,
                "story_headline" to story.headline,
                "story_url" to story.storyUrl,
                "parent_section" to parentSection,
                "sub_section" to subSection,
                "story_slug" to story.slug,
                "event_name" to eventName,
                "story_type" to storyType,
                "tags" to tagNames,
                "content_type" to "article"
            )
            val eventWorkRequest: WorkRequest =
                OneTimeWorkRequestBuilder<EvolokEventWorker>()
                    .setInputData(myData)
                    .build()
            val workManager = WorkManager.getInstance(GarveFen.getInstance().applicationContext)
            workManager.enqueue(eventWorkRequest)
        }else{
            // Without a story id, eventName also fills the headline so the worker still receives a
            // label.
            var myData = workDataOf(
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
            val eventWorkRequest: WorkRequest =
                OneTimeWorkRequestBuilder<EvolokEventWorker>()
                    .setInputData(myData)
                    .build()
            val workManager = WorkManager.getInstance(GarveFen.getInstance().applicationContext)
            workManager.enqueue(eventWorkRequest)
        }
    }
    /**
     * Hands the page title and previous screen to a one-time VikatanPingPageViewWorker.
     */
    fun enqueuePageView(pageTitle: String, previousScreenName: String) {
        var myData = workDataOf(
            "page_title" to pageTitle,
            "previousScreenName" to previousScreenName
        )
        val eventWorkRequest: WorkRequest =
            OneTimeWorkRequestBuilder<VikatanPingPageViewWorker>()
                .setInputData(myData)
                .build()
        val workManager = WorkManager.getInstance(GarveFen.getInstance().applicationContext)
        workManager.enqueue(eventWorkRequest)
    }
    /**
     * Unlike enqueueStoryEvent, a story without an id sends nothing. The story's metadata
     * attributes go to the worker serialized as a JSON string, and when none are available that
     * string is "{}".
     */
    fun enqueuePingStoryEvent(context: Context?, story: Story?, storyType: String, eventName: String, previousScreenName: String?) {
        if (story?.id != null) {
            var storyAttributes:JsonObject = JsonObject()
            var parentSection: String = ""
            var subSection: String = ""

            try {
                // The fallbacks match enqueueStoryEvent: an empty section list or a null context
                // leaves parentSection "", and the inner block is skipped.
                parentSection = story.sections.get(0).parentId.toString()
                if (parentSection.length > 0) {

                    var util = AppUtils();
                    parentSection = util.getSectionName(context!!, parentSection).toString()

                } else {
                    parentSection = ""

                }
                try {
                    subSection = story.sections().get(0).name.toString()
                    if(story.storyMetaData!=null){
                        // A null storyAttributes throws here. The inner catch keeps the subSection
                        // already set and leaves the attributes empty.
                        storyAttributes = story.storyMetaData.storyAttributes!!
                    }


                } catch (ex: Exception) {

                }
            } catch (ex: Exception) {
                parentSection = ""
            }

            // WorkManager caps input Data at 10240 bytes; a larger storyAttributes JSON makes the
            // build throw, and the event is skipped.
            try {
                // This try sits around the build rather than the enqueue because workDataOf is
                // where the size check throws.
                var myData = workDataOf(
                    "story_id" to story.id,
                    "story_headline" to story.headline,
                    "story_url" to story.storyUrl,
                    "parent_section" to parentSection,
                    "sub_section" to subSection,
                    "story_slug" to story.slug,
                    "event_name" to eventName,
                    "story_type" to storyType,
                    "author_name" to story.authorName,
                    "storyAttribute" to Gson().toJson(storyAttributes).toString(),
                    "previousScreenName" to previousScreenName
                )
                val eventWorkRequest: WorkRequest =
                    OneTimeWorkRequestBuilder<VikatanPingWorker>()
                        .setInputData(myData)
                        .build()
                val workManager = WorkManager.getInstance(GarveFen.getInstance().applicationContext)
                workManager.enqueue(eventWorkRequest)
            } catch (ex: IllegalStateException) {

            }
        }
    }
    /**
     * Every value is built with a string template, so missing data becomes the literal text
     * "null". With no collection, issueName and magazineId become "null", and
     * getMagazineName("null") returns "". The event goes only to WebEngage, and only when engaged.
     */
    fun trackIssueEvent(context: Context?, eventName: String, story: Story?, collection: StoryCollectionById?) {

        var map = HashMap<String,String?>()
        // Uses "" when the context is null instead of failing.
        map.put("deviceId", context?.let { AppConstants.getAndroidId(it) } ?: "")
        // This is read even when no user is logged in.
        map.put("userId", "${RequestParams.userDetail.userId}")
        map.put("magazineEnName", getMagazineName("${collection?.metadata?.entities?.collectionEntities?.magazine?.firstOrNull()?.id}"))


        map.put("issueName", "${collection?.name}")
        map.put("ArticleID", "${story?.storyContentId}")
        map.put("ArticleTitle", "${story?.headline}")
        map.put("PageURL", "${story?.storyUrl}")
        map.put("issueId", "${collection?.id}")
        map.put("SubCategory", "${story?.sections?.firstOrNull()?.displayName}")
        map.put("magazineId", "${collection?.metadata?.entities?.collectionEntities?.magazine?.firstOrNull()?.id}")

        map.put("Category", "${story?.sections?.firstOrNull()?.collectionMeta?.name}")
        map.put("magazineName", "${collection?.metadata?.entities?.collectionEntities?.magazine?.firstOrNull()?.name}")

        map.put("domain", "androidapp")


        if (WebEngage.isEngaged()) {
            WebEngage.get().analytics().track(eventName, map)
        }
    }

    /**
     * setCampaignParamsFromUrl takes the campaign parameters from the URL's utm query values. The
     * screen name stays set on the tracker, and any exception is discarded.
     */
    fun trackScreenWithUrl(context: Context, ScreenName: String, Url: String) {
        try {
            var tracker: Tracker? = GarveFen.getInstance()?.getTracker(GarveFen.TrackerId.APP_TRACKER)
            if (tracker != null) {
                tracker?.setScreenName(ScreenName)
                tracker?.send(
                    ScreenViewBuilder()
                        .setCampaignParamsFromUrl(Url)
                        .build()
                )

            }
        } catch (e: Exception) {

        }
    }

    /**
     * Looks up the id in this fixed table and returns the matching display name. Any id not
     * listed, including "" and "null", returns "".
     */
    fun getMagazineName(id:String) : String {
        when(id){
            "47046" -> return "Iraiyarul"
            "47053" -> return "Aval manamagal"
            "47037" -> return "Aval Weekly"
            "47042" -> return "Aval Kitchen"
            "47036" -> return "chutti Weekly"
            "82091" -> return "Weekly Digital Exclusive"
            "47050" -> return "Timepass  Weekly"
            "47045" -> return "Sports Weekly"
            "47057" -> return "Pasumai Weekly"
            "84249" -> return "Weekly Plus"
            "47048" -> return "Diwali Malar"
            "47047" -> return "Junior Weekly"
            "75823" -> return "Weekly Select"
            "47035" -> return "Ananda Weekly"
            "47055" -> return "Nanayam Weekly"
            "47040" -> return "Doctor Weekly"
            "47038" -> return "Motor Weekly"
            "74599" -> return "Motor Weekly English"
            "47056" -> return "Tech Tamizha"
            "47051" -> return "Sakthi Weekly"
            "67167" -> return "Mr Kazhugu Exclusive"
            "47044" -> return "Thadam Weekly"
        }
        return ""
    }
    /**
     * Keeps only single-character entries, then picks one by priority P, T, R, E, F. For example,
     * ["T","P","premium"] gives "P". A null or empty array, or one with none of these codes, gives
     * "".
     */
    fun getSubscriptionCode (subscriptionArray: JsonArray?) :String {
        var subscriptionCode : ArrayList<String> = ArrayList<String>()
        // Declared as Any, but only strings are ever assigned, so toString() returns the code
        // itself.
        var subScriptionPlanName: Any = ""
        if (subscriptionArray != null && subscriptionArray?.size() != 0) {
            for (item in subscriptionArray) {
                if (item.getAsString().length == 1) {
                    subscriptionCode.add(item.getAsString())
                }
            }

            if (subscriptionCode.contains("P")) {
                subScriptionPlanName = "P"
            } else if (subscriptionCode.contains("T")) {
                subScriptionPlanName = "T"
            } else if (subscriptionCode.contains("R")) {
                // an "R" code yields "R"
                subScriptionPlanName = "R"
            } else if (subscriptionCode.contains("E")) {
                subScriptionPlanName = "E"
            } else if (subscriptionCode.contains("F")) {
                subScriptionPlanName = "F"
            }
        }
        return subScriptionPlanName.toString()
    }
    /**
     * Builds the same payload shape as sendPingEvent, but fills the article fields from the story
     * and adds fixed Paywall UTM values. widgetName and widgettype are added only when widgetName
     * is non-empty. A story without an id sends nothing.
     */
    fun sendPaywallPing(context: Context?, story: Story, storyType: String, eventName: String, widgetName: String) {
        if (story.id != null) {

            var parentSection: String = ""
            var subSection: String = ""
            try {
                // The id is kept in its own variable, so a failure in the subsection read below
                // keeps any parentSection already looked up.
                val parentId = story.sections.get(0).parentId.toString()
                if (parentId.length > 0) {

                    var util = AppUtils();
                    parentSection = util.getSectionName(context!!, parentId).toString()

                } else {
                    parentSection = ""
                }
                subSection = story.sections().get(0).name.toString()
            } catch (ex: Exception) {

            }

            try {
                // A null context throws here, and the outer catch cancels the ping.
                var publicIPAddress: String? = AppUtils.getStringPref(context!!, "pulbic_ip_address")
                var rfmJsonStr: String? = AppUtils.getStringPref(context, "user_rfm_score")
                var rfmJsObj: JsonObject = JsonObject()
                if (!(rfmJsonStr == null || rfmJsonStr.length == 0)) {
                    rfmJsObj = Gson().fromJson<JsonObject>(rfmJsonStr, JsonObject::class.java)
                }

                var eventAttribute: JsonObject = JsonObject()
                eventAttribute.addProperty("AID", story.id)
                eventAttribute.addProperty("Atitle", story.headline)
                eventAttribute.addProperty("url", story.storyUrl)
                eventAttribute.addProperty("path", story.slug)
                eventAttribute.addProperty("domain", "androidapp")
                eventAttribute.addProperty("section", parentSection)
                eventAttribute.addProperty("subSection", subSection)
                eventAttribute.addProperty("UtmSource", "Paywall")
                eventAttribute.addProperty("UtmMedium", "article")
                eventAttribute.addProperty("UtmCampaign","Paywall_subscribe")
                eventAttribute.addProperty("source", "app")


                if (widgetName.length > 0) {
                    eventAttribute.addProperty("widgetName", widgetName)
                    eventAttribute.addProperty("widgettype", "paywall")
                }

                var deviceJsObj: JsonObject = JsonObject()
                deviceJsObj.addProperty("devicetype", "mobile")
                deviceJsObj.addProperty("CookieID", AppConstants.getAndroidId(context))
                deviceJsObj.addProperty("AppVersion", "5.6.4.3")
                deviceJsObj.addProperty("AppId", "com.example.newsapp")
                // Throws when the installation details or their platform are missing, which
                // cancels the ping just as in sendPingEvent.
                deviceJsObj.addProperty("Platform", RequestParams.installationDetails?.platform!!)
                deviceJsObj.addProperty("lpId", "")
                deviceJsObj.addProperty("ip", publicIPAddress)
                deviceJsObj.addProperty("city", "")
                deviceJsObj.addProperty("country", Locale.getDefault().country)
                deviceJsObj.addProperty("SessionID", AppUtils.getStringPref(context, "app_session_id"))

                deviceJsObj.add("rfm", rfmJsObj)

                var eventJsObj: JsonObject = JsonObject()
                eventJsObj.addProperty("type", eventName)

                val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"))
                eventJsObj.addProperty("timestamp", calendar.timeInMillis)
                eventJsObj.add("eventattribute", eventAttribute)


                var customerObject: JsonObject = JsonObject()

                var userID = ""
                if (GarveFen.getInstance().isUserLoggedIn) {
                    var userDetail: UserDetail = RequestParams.userDetail
                    userID = userDetail.userId!!
                    customerObject.addProperty("userId", RequestParams.userDetail.userId)
                    customerObject.addProperty("username", RequestParams.userDetail.userName)
                    customerObject.addProperty("userType", RequestParams.userDetail.userType)
                    customerObject.addProperty("userEmail", RequestParams.userDetail.emailId)
                    customerObject.addProperty("userJoinDate", RequestParams.userDetail.joinDate)
                } else {
                    customerObject.addProperty("userId", "")
                    customerObject.addProperty("username", "")
                    customerObject.addProperty("userType", "")
                    customerObject.addProperty("userEmail", "")
                    customerObject.addProperty("userJoinDate", "")
                }

                customerObject.addProperty("lpId", "")
                customerObject.addProperty("ip", publicIPAddress)
                customerObject.addProperty("city", "")
                customerObject.addProperty("country", Locale.getDefault().country)

                var userObject: JsonObject = JsonObject()
                userObject.addProperty("cookie", AppConstants.getAndroidId(context))
                userObject.add("customer", customerObject)


                var dataObject: JsonObject = JsonObject()
                dataObject.add("user", userObject)
                dataObject.add("event", eventJsObj)
                dataObject.add("device", deviceJsObj)

                var pingObject: JsonObject = JsonObject()
                pingObject.add("data", dataObject)

                val stringPrefPingJson =
                    AppUtils.getStringPref(
                        context,
                        "vikatan_ping_base_url"
                    )


                var baseUrl = ""
                var activatePing = ""
                // The same config gate as sendPingEvent: the ping is sent only when "ping" is "Y"
                // and base_url is non-empty, and a missing key throws and is swallowed.
                if (!TextUtils.isEmpty(stringPrefPingJson)) {
                    val vikatanPingJson = Gson().fromJson<JsonObject>(
                        stringPrefPingJson, object : TypeToken<JsonObject>() {}.type
                    )
                    if (vikatanPingJson != null) {
                        activatePing = vikatanPingJson.get("ping")!!.asString
                        baseUrl = vikatanPingJson.get("base_url")!!.asString
                    }
                }
                if (activatePing == "Y" && baseUrl.length > 0) {
                    // The result and any error are discarded by the empty handlers.
                    AccountService()
                        .pingEvent(userID, pingObject, baseUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ }, { })
                }
            } catch (ex: Exception) {

            }
        }
    }

}
