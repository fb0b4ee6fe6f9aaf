/*
 * Builds one page-view analytics event as nested JSON and posts it from a WorkManager background
 * job to the endpoint held in a stored ping config. doWork reads the page title and previous
 * screen name from the worker's input data and passes them to sendPageView. sendPageView takes the
 * IP address, RFM score, session id and ping config from stored preferences. It takes the user
 * fields from RequestParams only when GarveFen reports a login. The request goes out only when the
 * stored config enables it, and it is subscribed asynchronously, so the worker's Result never
 * reflects whether the network call succeeded.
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
 * Expects input data holding page_title and, optionally, previousScreenName; appContext is the
 * context handed to sendPageView for the preference and Android id lookups.
 */
class VikatanPingPageViewWorker(private val appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    /**
     * Returns success even when nothing was sent, because an Exception raised while building or
     * sending the event is caught inside sendPageView and never reaches this catch.
     */
    override fun doWork(): Result {
        var result = Result.success()
        try {
            // getString gives null for a missing key; for page_title toString turns that into the
            // text "null", so the payload carries "null" rather than an empty value.
            val pageTitle = inputData.getString("page_title").toString()
            val previousScreenName = inputData.getString("previousScreenName").orEmpty()
            sendPageView(appContext, pageTitle, previousScreenName)
        } catch (e: Exception) {
            // Reached only if an Exception escapes the input reads or the call itself; WorkManager
            // does not retry work that returns failure.
            result = Result.failure()
        }
        return result
    }

    /**
     * The Disposable returned by subscribe is dropped, hence the suppression; nothing disposes the
     * request, so it runs on after doWork returns.
     */
    @SuppressLint("CheckResult")
    fun sendPageView(context: Context?, page_title: String, previousScreenName: String) {
        try {

            // If this preference is null, addProperty writes a JSON null into both the device and
            // customer ip fields.
            val ip = AppUtils.getStringPref(applicationContext, "pulbic_ip_address")
            var rfmJsonData: String? = AppUtils.getStringPref(applicationContext, "user_rfm_score")
            var rfmJsonObject = JsonObject()
            // An unset or empty score leaves rfm as an empty object; malformed JSON throws here,
            // and the catch at the end drops the whole event.
            if (rfmJsonData != null && rfmJsonData.isNotEmpty()) {
                val jsonSerializer = Gson()
                rfmJsonObject = jsonSerializer.fromJson(rfmJsonData, JsonObject::class.java)
            }
            val eventAttributesObject = JsonObject()
            // The article fields that the story worker fills are sent here as empty strings.
            eventAttributesObject.addProperty("AID", "")
            eventAttributesObject.addProperty("Atitle", "")
            eventAttributesObject.addProperty("url", "")
            eventAttributesObject.addProperty("path", "")
            eventAttributesObject.addProperty("domain", "androidapp")
            eventAttributesObject.addProperty("section", "")
            eventAttributesObject.addProperty("subSection", "")
            eventAttributesObject.addProperty("author", "")
            eventAttributesObject.addProperty("source", "app")
            // A missing input key arrives as an empty string, so the key is left out.
            if (previousScreenName.isNullOrEmpty().not()) {
                eventAttributesObject.addProperty("previousScreenName", previousScreenName)
            }
            eventAttributesObject.addProperty("pageTitle", page_title)
            eventAttributesObject.addProperty("PagePath", "")

            val deviceObject = JsonObject()
            deviceObject.addProperty("devicetype", "mobile")
            // A null context makes !! throw, and the catch then sends nothing; a missing platform
            // in the installation details below does the same.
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
            eventObject.addProperty("type", "PageView")
            // timeInMillis is epoch milliseconds whatever zone the Calendar uses, so the GMT+05:30
            // zone leaves the timestamp value unchanged.
            val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"))
            eventObject.addProperty("timestamp", calendar.timeInMillis)
            eventObject.add("eventattribute", eventAttributesObject)
            // Stays empty for a logged-out user and is passed to the service separately from the
            // JSON body.
            var userID = ""
            val customerObject = JsonObject()
            if (GarveFen.getInstance().isUserLoggedIn()) {
                // A logged-in user whose userId is null throws here, so the event is dropped
                // rather than sent without an id.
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
            // Same Android id as CookieID; context is smart-cast to non-null after the earlier !!.
            userObject.addProperty("cookie", AppConstants.getAndroidId(context))
            userObject.add("customer", customerObject)

            val dataObject = JsonObject()
            dataObject.add("user", userObject)
            dataObject.add("event", eventObject)
            dataObject.add("device", deviceObject)


            // Resulting body: data holding user (cookie, customer), event (type, timestamp,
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
                    // If either key is missing, get returns null and !! throws, which also drops
                    // the event.
                    isPingEnable =pingObjectData.get("ping")!!.asString
                    baseUrl =pingObjectData.get("base_url")!!.asString
                }
            }

            // Example: ping "Y" with a non-empty base_url sends; ping "N" or "y", or an empty
            // base_url, sends nothing.
            if (isPingEnable == "Y" && baseUrl.length>0) {

                // Runs on the IO scheduler with empty callbacks, so a network error is neither
                // reported nor retried.
                AccountService().pingEventPageView(userID, rootObject, baseUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, { })

            }


        } catch (e: Exception) {

        }
    }
}
