/*
 * Receives WebEngage push lifecycle callbacks. onPushNotificationReceived raises the push's
 * priority and turns its HTML title and text into plain strings. It records an EntityDraft,
 * applies the same 30-row table reset, tracks a received event and increments the "count"
 * preference capped at 30, then returns the data to the SDK. Click and action-click both run
 * initFcm; dismiss only logs and shown does nothing.
 */
package com.garvefen.vikatan

import android.app.Notification
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonParseException
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.database.AppDatabase
import com.webengage.sdk.android.actions.render.PushNotificationData
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks
import com.webengage.sdk.android.utils.htmlspanner.WEHtmlParserInterface

import com.google.android.gms.tasks.Task

import analytics.AppConstants
import analytics.AppUtils
import analytics.TrackingSource
import analytics.trackEvent

import app.progress.EntityDraft
import app.state.RequestParams

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Handles WebEngage push events. Received pushes go into the same TABLE_NOTIFICATION and "count"
 * preference the FCM service uses.
 */
class WebEngagePushCallbacks : PushNotificationCallbacks {
    /**
     * Sets the "firebaseNotification_click" flag, then requests the FCM token. The listener
     * returns early on failure and otherwise reads the notification-status preference, the default
     * country and, for a logged-in user, the user detail, logging any exception. The method
     * returns false in every case, before the token request completes.
     */
    private fun initFcm(context: Context?, data: PushNotificationData?): Boolean {
        try {
            if (context != null) {
                AppUtils.putBooleanPref(context, "firebaseNotification_click", true)
            }
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task: Task<String> ->
                    if (!task.isSuccessful) {
                        return@addOnCompleteListener
                    }
                    try {
                        val token = task.result
                        val notificationStatusPreference = context?.getSharedPreferences(
                            AppConstants.getNotificationStatusKey(),
                            Context.MODE_PRIVATE
                        )
                        val notificationStatus = notificationStatusPreference?.getBoolean(AppConstants.getNotificationKey(), true)
                        val language = Locale.getDefault().country
                        if (GarveFen.getInstance().isUserLoggedIn) {
                            RequestParams.getInstance().userDetail!!
                        }
                    } catch (e: Exception) {
                        logdExt("Error FCM:" + e.localizedMessage)
                    }
                }
        } catch (e: Exception) {
            logeExt("Error init FCM :" + e.localizedMessage)
        }
        return false
    }

    private fun trackReceivedEvent(context: Context, message: String) {
        val bundle = Bundle()
        bundle.putString("action", "Received")
        trackEvent(
            context,
            TrackingSource.EVENT,
            "[Push] ",
            bundle,
            message
        )
    }

    override fun onPushNotificationDismissed(context: Context?, data: PushNotificationData?) {
        // Push Notification dismissed
        logdExt("Push Dismissed")
    }

    override fun onPushNotificationReceived(
        context: Context?,
        data: PushNotificationData?
    ): PushNotificationData? {
        try {
            // The same object is returned at the end, so the priority change goes back to the SDK
            // with it.
            data?.priority = Notification.PRIORITY_HIGH
            logdExt("Push Received")
            val htmlParser = WEHtmlParserInterface()
            val displayTitle = htmlParser.fromHtml(data?.title)
            val displayMsg = htmlParser.fromHtml(data?.contentText)
            // message is "title-text" only when both HTML parses give non-null results; otherwise
            // it stays empty.
            var message = ""
            if(displayTitle!=null && displayMsg!= null)
                message = "$displayTitle-$displayMsg"
            var cta = ""
            // Only the first call-to-action's action is kept; it becomes the draft's last
            // constructor argument.
            if(data?.callToActions!=null && data.callToActions.size>0)
                cta = data.callToActions.get(0).action ?: ""
            var image =""
            // data must be non-null from here on; null throws, and the catch blocks below absorb
            // it.
            if(data!!.isBigNotification()){
                if(data.bigPictureStyleData.bigPictureUrl!= null)
                    image = data.bigPictureStyleData.bigPictureUrl
            }
            // A null context throws here, so nothing is stored or counted.
            val database = AppDatabase.getOrCreateDatabase(context!!)
            val notificationEntity: List<EntityDraft?>?
            val entityType = ""
                // entityType is always empty, so every WebEngage draft is typed "home".
                val entityType1 = if (TextUtils.isEmpty(entityType))
                    "home"
                else entityType
                // The time zone does not change getTimeInMillis, which is epoch milliseconds, so
                // the stored time is the current instant.
                val calendar = Calendar.getInstance()
                calendar.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
                // Id, slug and the seventh argument are empty strings. The big-picture URL takes
                // the eighth slot and the call-to-action the ninth, matching the FCM service's
                // hero image key and deeplink order. A null parse result is stored as the text
                // "null".
                val entityDraft = EntityDraft(
                    calendar.getTimeInMillis(),
                    displayTitle.toString(),
                    displayMsg.toString(),
                    entityType1,
                    "",
                    "",
                    "",
                    image,
                    cta)
                database?.getNotificationDao()?.insert(entityDraft)

                notificationEntity = database?.getNotificationDao()?.all
                val notificationLimit = 30
                // Same reset as the FCM path: more than 30 rows after the insert calls clear().
                if (notificationEntity?.size!! > notificationLimit) {
                    database?.getNotificationDao()?.clear()
                }

                trackReceivedEvent(context, message)
                val countPref = AppUtils.getStringPref(context, "count")
                if (TextUtils.isEmpty(countPref)) {
                    AppUtils.putStringPref(context, "count", "1")
                } else {
                    // Unlike the FCM service, the count here stops at 30: "29" becomes "30", and
                    // "30" or higher is written back as "30".
                    var count = countPref!!.toInt()
                    count = if (count < notificationLimit) {
                        count + 1
                    } else {
                        notificationLimit
                    }
                    AppUtils.putStringPref(context, "count", count.toString())
                }
        } catch (e: JsonParseException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Non-null data is returned with its raised priority; null data throws here, outside the
        // try.
        return data!!
    }

    override fun onPushNotificationShown(context: Context?, data: PushNotificationData?) {
        // Push Notification shown
    }

    override fun onPushNotificationActionClicked(
        context: Context?,
        data: PushNotificationData?,
        action: String?
    ): Boolean {
        // Both click kinds share initFcm, and its false result is what the SDK receives.
        return initFcm(context, data)
    }

    override fun onPushNotificationClicked(context: Context?, data: PushNotificationData?): Boolean {
        return initFcm(context, data)
    }
}
