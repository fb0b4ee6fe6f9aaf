/*
 * Sends an article event to the Evolok service from a WorkManager job and stores what the reply
 * returns. doWork gathers the story fields from input data and the saved ev_ss, ev_sid and ev_did
 * preferences, then calls sendStoryEvent, which adds city, country and app version. The reply's
 * sessionKeys overwrite the saved ev_sid and ev_did for the next event. A non-empty user type from
 * its segments goes through saveUserDetail into RequestParams, the SP_USER_DETAIL preference and
 * analytics.
 */
package com.garvefen.vikatan.utils.worker

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.work.Worker
import androidx.work.WorkerParameters
import analytics.AnalyticsTracker
import analytics.AppUtils
import app.data.remote.EvolokServiceRepository
import app.preferences.LocalPreferenceManager
import app.state.RequestParams
import com.google.gson.Gson
import com.garvefen.vikatan.ui.main.models.UserDetail
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class EvolokEventWorker(private val appContext: Context, workerParams: WorkerParameters):
    Worker(appContext, workerParams) {

    /**
     * Builds a fresh UserDetail and copies only the non-empty fields from the current one. The
     * user type taken from the segments is set only when it is non-empty.
     */
    private fun saveUserDetail(userType: String?) {
        // The current userType is never copied, so afterwards it holds either the segment value or
        // whatever a new UserDetail holds by default.
        val userDetail = UserDetail()
        if (!TextUtils.isEmpty(RequestParams.getUserDetail().joinDate))
            userDetail.joinDate = RequestParams.getUserDetail().joinDate
        if (!TextUtils.isEmpty(RequestParams.getUserDetail().emailId))
            userDetail.emailId = RequestParams.getUserDetail().emailId
        if (!TextUtils.isEmpty(RequestParams.getUserDetail().password))
            userDetail.password = RequestParams.getUserDetail().password
        if (!TextUtils.isEmpty(RequestParams.getUserDetail().referralCode))
            userDetail.referralCode =
                RequestParams.getUserDetail().referralCode
        if (!TextUtils.isEmpty(RequestParams.getUserDetail().userId)) userDetail.userId =
            RequestParams.getUserDetail().userId
        if (!TextUtils.isEmpty(RequestParams.getUserDetail().mobileNumber)) userDetail.mobileNumber =
            RequestParams.getUserDetail().mobileNumber
        if (!TextUtils.isEmpty(RequestParams.getUserDetail().userName)) userDetail.userName =
            RequestParams.getUserDetail().userName
        if (!TextUtils.isEmpty(RequestParams.getUserDetail().evGuid)) userDetail.evGuid =
            RequestParams.getUserDetail().evGuid
        if (!TextUtils.isEmpty(RequestParams.getUserDetail().vuid)) userDetail.vuid =
            RequestParams.getUserDetail().vuid
        if (!TextUtils.isEmpty(userType)) userDetail.userType = userType
        // RequestParams is updated first and the same object is then serialized, so the in-memory
        // detail and the cached JSON hold the same values.
        RequestParams.setUserDetail(userDetail)

        //save in cache
        val userDetailStr = Gson().toJson(userDetail)
        // If applicationContext is null, only the cache write is skipped; RequestParams and the
        // analytics user properties are still updated.
        val context = applicationContext
        if (context != null) {
            val preferenceManager =
                LocalPreferenceManager(context)
            preferenceManager.setString("SP_USER_DETAIL", userDetailStr)
        }

        //set user properties
        AnalyticsTracker().setUserProperties(userDetail)

    }

    /**
     * City and Country come from the preferences that InitializeBasicsWorker.fetchPublicIp stores.
     * getPackageInfo can throw NameNotFoundException, which reaches doWork's catch and makes the
     * job fail.
     */
    @SuppressLint("CheckResult")
    @Throws(PackageManager.NameNotFoundException::class)
    private fun sendStoryEvent(context: Context, storyId: String?, storyHeadline: String?, storyUrl: String?
                       , contentType: String?,storySlug: String?,parentSection: String?,
                       subSection: String?, storyType: String?, eventName: String?, tags: String?,
                       ev_ss: String?, ev_sid: String?, evolok_did: String?) {
        var isPaid = false
        // Only the exact text "Paid" marks the story paid: "Paid" gives true, while "Free", null
        // or any other value leaves false.
        if (storyType == "Paid") isPaid = true else if (storyType == "Free") isPaid = false
        val city = AppUtils.getStringPref(
            applicationContext, "city"
        )
        val country = AppUtils.getStringPref(
            applicationContext, "Country"
        )
        val pInfo = applicationContext.packageManager
            .getPackageInfo(applicationContext.packageName, 0)
        val versionName = pInfo.versionName
        // Missing city, country or version are sent as empty strings. The request runs on the IO
        // scheduler and the reply is handled on the main thread; the error callback does nothing,
        // so a failed request leaves the saved keys as they were.
        EvolokServiceRepository().sendArticleEvent(
            storyId, isPaid, "vikatan", parentSection, subSection, tags, storyUrl, contentType,
            "ANDROID_MOBILE_APP",storyHeadline, ev_ss, ev_sid, evolok_did,
            0, "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            city ?: "", country ?: "", versionName ?: ""
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ jsonObject ->
                try {
                    // The returned keys overwrite "ev_sid" and "ev_did", which doWork sends on the
                    // next event. A missing key is skipped and the segments step still runs.
                    val status = jsonObject.getAsJsonObject("sessionKeys")
                    // getAsJsonObject gives null when sessionKeys is absent, so both key writes
                    // are skipped and processing goes on to the segments.
                    if (status != null) {
                        // The safe call treats a missing ev_sid as empty, so an empty or absent
                        // value never overwrites the one already saved.
                        if (!status["ev_sid"]?.asString.isNullOrEmpty()) {
                            val ev_sid = status["ev_sid"].asString
                            AppUtils.putStringPref(
                                context, "ev_sid",
                                ev_sid
                            )
                        }
                        if (!status["ev_did"]?.asString.isNullOrEmpty()) {
                            val evolok_did = status["ev_did"].asString
                            AppUtils.putStringPref(
                                context, "ev_did",
                                evolok_did
                            )
                        }
                    }

                    val segmentArray = jsonObject.getAsJsonArray("segments")
                    if (segmentArray?.size() != 0) {
                        // Only a non-empty user type replaces the stored user detail; any
                        // exception in this handler is caught and ignored, leaving the stored
                        // state unchanged.
                        val userType = AnalyticsTracker.getInstance().getUserTypeFromSegments(segmentArray)
                        if (!TextUtils.isEmpty(userType)) saveUserDetail(userType)
                    }
                } catch (e: Exception) {
                }
            }, { })
    }


    /**
     * Returns once the request has been started: success means sendStoryEvent ran without
     * throwing, not that the server replied, because the reply arrives later on the main thread.
     */
    override fun doWork(): Result {
            return try {
                    // A missing key stays null and is passed on as null.
                    val storyId = inputData.getString("story_id")
                    val storyHeadline = inputData.getString("story_headline")
                    val storyUrl = inputData.getString("story_url")
                    val storySlug = inputData.getString("story_slug")
                    val parentSection = inputData.getString("parent_section")
                    val subSection = inputData.getString("sub_section")
                    val storyType = inputData.getString("story_type")
                    val eventName = inputData.getString("event_name")
                    val tags = inputData.getString("tags")
                    val contentType = inputData.getString("content_type")

                    // ev_sid and ev_did hold the keys saved from the previous event's reply, so
                    // each event carries the session of the one before.
                    val ev_ss = AppUtils.getStringPref(
                        appContext, "ev_ss"
                    )

                    val ev_sid = AppUtils.getStringPref(
                        appContext, "ev_sid"
                    )

                    val evolok_did = AppUtils.getStringPref(
                        appContext, "ev_did"
                    )
                    sendStoryEvent(
                        appContext, storyId, storyHeadline, storyUrl, contentType, storySlug,
                        parentSection, subSection, storyType, eventName, tags, ev_ss, ev_sid, evolok_did
                    )

                // Indicate whether the work finished successfully with the Result
                Result.success()
            } catch (e: Exception) {
                // Reached by exceptions thrown before the request starts, such as
                // NameNotFoundException from the version lookup.
                Result.failure()
            }

    }
}
