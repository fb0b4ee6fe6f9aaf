/*
 * Sends one story-level analytics event to the endpoint held in the same stored ping config the
 * page-view worker reads; the event's type comes from the caller. doWork turns the worker's input
 * strings into arguments, parsing the storyAttribute input into a JsonObject first, then calls
 * sendPing. sendPing builds user, event and device objects from those inputs, stored preferences
 * and RequestParams. The send is gated on the stored config and runs asynchronously, so the work's
 * success never reflects the network result. Unlike in the page-view worker, unparseable story
 * attributes make the work fail, since that parse runs in doWork.
 */
package com.garvefen.vikatan.utils.worker

import analytics.AppConstants
import analytics.AppUtils
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.garvefen.vikatan.GarveFen
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import app.data.remote.AccountService
import app.state.RequestParams
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Expects string input keys story_id through storyAttribute, with storyAttribute holding JSON
 * object text; previousScreenName is optional.
 */
class VikatanPingWorker(private val appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        var result = Result.success()
        try {
            // Each missing input key but previousScreenName arrives as the text "null", because
            // toString is called on the null that getString returns.
            val storyId = inputData.getString("story_id").toString()
            val storyHeadline = inputData.getString("story_headline").toString()
            val storyUrl = inputData.getString("story_url").toString()
            val storySlug = inputData.getString("story_slug").toString()
            val parentSection = inputData.getString("parent_section").toString()
            val subSection = inputData.getString("sub_section").toString()
            val storyType = inputData.getString("story_type").toString()
            val eventName = inputData.getString("event_name").toString()
            val authorName = inputData.getString("author_name").toString()
            val storyAttribute = inputData.getString("storyAttribute").toString()
            // Left nullable, so an empty string is still sent as an empty previousScreenName,
            // whereas the page-view worker drops empty values.
            val previousScreenName = inputData.getString("previousScreenName")
            val jsonSerializer = Gson()
            // This parse runs inside doWork's own try, so malformed storyAttribute text gives
            // Result.failure and sendPing is never called.
            val storyAttributeJson: JsonObject =
                jsonSerializer.fromJson(storyAttribute, JsonObject::class.java)
            sendPing(
                appContext,
                storyId,
                storyHeadline,
                storyUrl,
                storySlug,
                parentSection,
                subSection,
                storyType,
                eventName,
                authorName,
                storyAttributeJson,
                previousScreenName
            )
        } catch (e: Exception) {
            // WorkManager does not retry work that returns failure.
            result = Result.failure()
        }
        return result
    }

    /**
     * The Disposable from subscribe is not kept, hence the suppression; any Exception from here on
     * is swallowed by the catch at the end, so doWork still reports success.
     */
    @SuppressLint("CheckResult")
    fun sendPing(
        context: Context?,
        storyId: String,
        storyHeadline: String,
        storyUrl: String,
        storySlug: String,
        parentSection: String,
        subSection: String,
        storyType: String,
        eventName: String,
        authorName: String,
        storyAttribute: JsonObject,
        previousScreenName: String?
    ) {
        try {

            // A null stored IP becomes a JSON null in both the device and customer ip fields.
            val ip = AppUtils.getStringPref(applicationContext, "pulbic_ip_address")
            var rfmJsonData: String? = AppUtils.getStringPref(applicationContext, "user_rfm_score")
            var rfmJsonObject = JsonObject()
            // An unset or empty score sends an empty rfm object; malformed JSON throws, and the
            // method's catch drops the event.
            if (rfmJsonData != null && rfmJsonData.isNotEmpty()) {
                val jsonSerializer = Gson()
                rfmJsonObject = jsonSerializer.fromJson(rfmJsonData, JsonObject::class.java)
            }
            val eventAttributesObject = JsonObject()
            // Story inputs are copied as given, so a missing input shows up in the event as the
            // text null.
            eventAttributesObject.addProperty("AID", storyId)
            eventAttributesObject.addProperty("Atitle", storyHeadline)
            eventAttributesObject.addProperty("url", storyUrl)
            eventAttributesObject.addProperty("path", storySlug)
            eventAttributesObject.addProperty("domain", "androidapp")
            eventAttributesObject.addProperty("section", parentSection)
            eventAttributesObject.addProperty("subSection", subSection)
            eventAttributesObject.addProperty("author", authorName)
            eventAttributesObject.addProperty("source", "app")
            // A missing input leaves the key out.
            if (previousScreenName != null) {
                eventAttributesObject.addProperty("previousScreenName", previousScreenName)
            }
            // The parsed attributes are nested as a JSON object, not as a string.
            eventAttributesObject.add("story-attributes", storyAttribute)

            // Exact, case-sensitive match: "Paid" gives P and "Free" gives F; anything else,
            // including "paid" or the text null from a missing key, gives an empty Atype.
            if (storyType == "Paid") {
                eventAttributesObject.addProperty("Atype", "P")
            } else if (storyType == "Free") {
                eventAttributesObject.addProperty("Atype", "F")
            } else {
                eventAttributesObject.addProperty("Atype", "")
            }


            val deviceObject = JsonObject()
            deviceObject.addProperty("devicetype", "mobile")
            // A null context, or a missing platform two lines below, throws here, and the catch
            // sends nothing.
            deviceObject.addProperty("CookieID", AppConstants.getAndroidId(context!!))
            deviceObject.addProperty("AppVersion", "5.6.4.3")
            deviceObject.addProperty("AppId", "com.garvefen")
            deviceObject.addProperty("Platform", RequestParams.getInstallationDetails()?.platform!!)
            deviceObject.addProperty("lpId", "")
            deviceObject.addProperty("ip", ip)
            deviceObject.addProperty("city", "")
            deviceObject.addProperty("country", Locale.getDefault().country)
            deviceObject.addProperty("SessionID", AppUtils.getStringPref(applicationContext, "app_session_id"))
            deviceObject.add("rfm", rfmJsonObject)


            val eventObject = JsonObject()
            // The caller's event_name becomes the event type, so a missing key sends the type
            // "null".
            eventObject.addProperty("type", eventName)
            // timeInMillis is epoch milliseconds whatever zone the Calendar uses, so the GMT+05:30
            // setting does not change the timestamp.
            val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"))
            eventObject.addProperty("timestamp", calendar.timeInMillis)
            eventObject.add("eventattribute", eventAttributesObject)


            // Empty for a logged-out user; passed to the service with storyId, outside the JSON
            // body.
            var userID = ""
            val customerObject = JsonObject()
            if (GarveFen.getInstance().isUserLoggedIn()) {
                // A logged-in user whose userId is null throws here, and no event is sent.
                userID = RequestParams.userDetail.userId!!
                customerObject.addProperty("userId", RequestParams.userDetail.userId)
                customerObject.addProperty("username", RequestParams.userDetail.userName)
                customerObject.addProperty("userType", RequestParams.userDetail.userType)
                customerObject.addProperty("userEmail", RequestParams.userDetail.userEmail)
                customerObject.addProperty("userJoinDate", RequestParams.userDetail.userJoinDate)
            } else {
                customerObject.addProperty("userId", "")
                customerObject.addProperty("username", "")
                customerObject.addProperty("userType", "")
                customerObject.addProperty("userEmail", "")
                customerObject.addProperty("userJoinDate", "")
            }
            customerObject.addProperty("lpId", "")
            customerObject.addProperty("ip", ip)
            customerObject.addProperty("city", "")
            customerObject.addProperty("country", Locale.getDefault().country)

            val userObject = JsonObject()
            // context is smart-cast to non-null after the earlier !!, and this value matches
            // CookieID.
            userObject.addProperty("cookie", AppConstants.getAndroidId(context))
            userObject.add("customer", customerObject)

            val dataObject = JsonObject()
            dataObject.add("user", userObject)
            dataObject.add("event", eventObject)
            dataObject.add("device", deviceObject)


            // Body shape: data holding user (cookie, customer), event (type, timestamp,
            // eventattribute) and device.
            val rootObject = JsonObject()
            rootObject.add("data", dataObject)

            // The stored ping config carries the on/off flag ("ping") and the endpoint ("base_url")
            val vikatan_ping_Data = AppUtils.getStringPref(context, "vikatan_ping_base_url")
            var isPingEnable:String=""
            var baseUrl:String=""
            // An unset or empty config keeps both values empty, which fails the gate below.
            if (!TextUtils.isEmpty(vikatan_ping_Data)) {
                val jsonSerializer = Gson()
                val pingObjectData: JsonObject? = jsonSerializer.fromJson(vikatan_ping_Data, object : TypeToken<JsonObject>() {}.type)
                if (pingObjectData != null) {
                    // If the ping or base_url key is missing, get returns null and !! throws into
                    // the catch.
                    isPingEnable =pingObjectData.get("ping")!!.asString
                    baseUrl =pingObjectData.get("base_url")!!.asString
                }
            }

            // Sends only when ping is exactly "Y" and base_url is non-empty; "N", "y" or a blank
            // URL skips the request.
            if(isPingEnable == "Y" && baseUrl.length>0){

                // Subscribed on the IO scheduler with empty callbacks, so the outcome of the
                // request is neither reported nor retried.
                AccountService().pingArticleEvent(userID, storyId, rootObject,baseUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, { })
            }


        } catch (e: Exception) {

        }
    }
}
