package com.garvefen.vikatan

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.RemoteViews

import androidx.core.app.w_2

import app.progress.EntityDraft

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.database.AppDatabase
import com.garvefen.vikatan.ui.main.activities.MainActivity
import com.webengage.sdk.android.WebEngage

import analytics.AppUtils
import analytics.TrackingSource
import analytics.trackEvent

import e5.b_2

import j3.h_2

import v3.c_2

import java.util.Random

/**
 * Receives FCM data messages, stores each in the dao3 table, bumps the "count" preference and
 * posts a notification. Any exception is swallowed, so a message that fails partway is silently
 * dropped.
 */
class VikatanFCMService : FirebaseMessagingService() {
    private lateinit var bigTextStyleNotification: Notification
    private lateinit var bigPictureStyleNotification: Notification
    private lateinit var notificationManager: NotificationManager
    private lateinit var pendingIntent: PendingIntent
    private lateinit var builder: w_2.e_2
    private var database: AppDatabase? = null
    private val notificationLimit = 30

    // keys for push message attributes
    private val titleKey = "title"
    private val bodyKey = "body"
    private val typeKey = "type"
    private val idKey = "id"
    private val slugKey = "slug"
    private val heroImageUrlKey = "hero_image_s3_url"
    private val heroImageKeyKey = "hero_image_s3_key"
    private val deeplinkUrlKey = "deeplink_url"

    private fun showBigPictureNotification(
        bitmap: Bitmap?,
        notificationDraft: EntityDraft,
        context: Context
    ) {
        val remoteViews = RemoteViews(context.packageName, R.layout.remoteview_notification_layout)

        remoteViews.setImageViewResource(
            R.id.remoteview_notification_icon,
            R.mipmap.ic_launcher,
        )
        remoteViews.setTextViewText(
            R.id.remoteview_notification_title_text,
            notificationDraft.name,
        )
        remoteViews.setTextViewText(
            R.id.remoteview_notification_alert_message,
            notificationDraft.path,
        )
        remoteViews.setImageViewBitmap(R.id.remoteview_notification_big_picture, bitmap)

        bigPictureStyleNotification = builder
            .l(pendingIntent)
            .B(R.mipmap.notification_vikatan_icon)
            .g(true)
            .n(notificationDraft.name)
            .m(notificationDraft.path)
            .D(w_2.c_2().h(notificationDraft.path))
            .o(remoteViews)
            .p(Notification.DEFAULT_ALL)
            .c()
        // Show notification
        notificationManager.notify(1, bigPictureStyleNotification)
    }

    private fun buildNotification(notificationDraft: EntityDraft, context: Context) {
        // Get an instance of the NotificationManager service
        notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Android Oreo notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // The channel id must match the one passed to the builder below. Creating an existing
            // channel again leaves it unchanged.
            val channel = NotificationChannel("all_id", "vikatan-all", importance)
            channel.description = "Default channel"
            notificationManager.createNotificationChannel(channel)
        }

        // Build the pending intent that will start the appropriate activity
        val intent = Intent(context, MainActivity::class.java)
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK replaces any
        // existing task with MainActivity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Only "story" drafts carry a one-item Story list for MainActivity to open.
        if ("story" == (notificationDraft.url)) {
            val bundle = Bundle()
            val storyList = arrayListOf<Story>()
            val story = Story(
                notificationDraft.thumbnail, notificationDraft.author, notificationDraft.subtitle,
                notificationDraft.name, notificationDraft.timestamp
            )
            storyList.add(story)
            bundle.putParcelableArrayList("notification_story", storyList)
            intent.putExtra("notification_story_bundle_key", bundle)
        }
        // A random request code keeps each PendingIntent distinct. Otherwise FLAG_UPDATE_CURRENT
        // would overwrite the extras of an earlier notification's intent with this one's.
        val rand = Random()
        // Android 12 and later require an explicit mutability flag on a PendingIntent.
        pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                context,
                rand.nextInt(),
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getActivity(
                context,
                rand.nextInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        builder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) w_2.e_2(context, "all_id") else w_2.e_2(
                context
            )
        if ("story" == (notificationDraft.url)) {
            // A non-empty category is loaded as an image asynchronously. Without one, the
            // text-only style is shown right away.
            if (!TextUtils.isEmpty(notificationDraft.category)) {
                loadImageAndShow(context, notificationDraft)
            } else {
                showBigTextNotification(notificationDraft)
            }
        } else {
            showAppTitleNotification(context, notificationDraft)
        }
    }

    private fun trackReceivedEvent(message: String) {
        val bundle = Bundle()
        bundle.putString("action", "Received")
        trackEvent(
            applicationContext,
            TrackingSource.EVENT,
            "[Push] ",
            bundle, message
        )
    }

    private fun loadImageAndShow(context: Context, notificationDraft: EntityDraft) {
        val imageRequest = com.facebook.imagepipeline.request.a_2.b(
            notificationDraft.category
        )
        val dataSource = z3.c_2.a().a(imageRequest, null)
        // Both callbacks post the notification, the failure one with a null bitmap, so a failed
        // image load still shows the message.
        dataSource.f(object : b_2() {
            override fun e(dataSource: c_2<p3.a_2<i5.c_2>>) {
                showBigPictureNotification(
                    null,
                    notificationDraft,
                    context
                )
            }

            override fun g(tBitmap: Bitmap?) {
                showBigPictureNotification(
                    tBitmap,
                    notificationDraft,
                    context
                )
            }
        }, h_2.h())
    }

    private fun showAppTitleNotification(context: Context, draft: EntityDraft) {
        bigTextStyleNotification = builder
            .l(pendingIntent)
            .B(R.mipmap.notification_vikatan_icon)
            .g(true)
            .n(
                context.resources.getString(R.string.app_name)
            )
            .m(draft.name)
            .D(w_2.c_2().h(draft.path))
            .p(Notification.DEFAULT_ALL)
            .c()
        // Id 0 keeps the app-title notification apart from story notifications, and each new one
        // replaces the previous one.
        notificationManager.notify(0, bigTextStyleNotification)
    }

    private fun showBigTextNotification(draft: EntityDraft) {
        bigTextStyleNotification = builder
            .l(pendingIntent)
            .B(R.mipmap.notification_vikatan_icon)
            .g(true)
            .n(draft.name)
            .m(draft.path)
            .D(w_2.c_2().h(draft.path))
            .p(Notification.DEFAULT_ALL)
            .c()
        notificationManager.notify(1, bigTextStyleNotification)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a data payload.
        try {
            if (remoteMessage.n1() != null) {
                remoteMessage.n1().isEmpty()
                // Returns before anything is stored, counted or shown.
                if (remoteMessage.n1().containsKey("af-uinstall-tracking")) {
                    // ignore the uninstall tracking notification
                    return
                }
                // These messages are passed to WebEngage and never stored, counted or shown here.
                if (remoteMessage.n1()?.containsKey("source")!!
                    && "webengage" == remoteMessage.n1()?.get("source")
                ) {
                    WebEngage.get().receive(remoteMessage.n1())
                    return
                }
                // The database is opened once per service instance and reused for later messages.
                if (database == null) {
                    database = AppDatabase.getOrCreateDatabase(this)
                }
                val title = remoteMessage.n1()[titleKey]
                val body = remoteMessage.n1()[bodyKey]
                val type = remoteMessage.n1()[typeKey]
                val id = remoteMessage.n1()[idKey]
                val slug = remoteMessage.n1()[slugKey]
                val heroImageUrl = remoteMessage.n1()[heroImageUrlKey]
                val heroImageKey = remoteMessage.n1()[heroImageKeyKey]
                // A missing deeplink is stored as an empty string.
                val deeplinkUrl = if (remoteMessage.n1()[deeplinkUrlKey] != null)
                    remoteMessage.n1()[deeplinkUrlKey]
                else
                    ""

                // messages without an id open the home screen
                val entityType = if (TextUtils.isEmpty(id))
                    "home"
                else type

                // Store all push notifications in database
                val entityDraft = EntityDraft(
                    remoteMessage.o1(),
                    title,
                    body,
                    entityType,
                    id,
                    slug,
                    heroImageUrl,
                    heroImageKey,
                    deeplinkUrl)
                database?.dao3?.insert(entityDraft)
                val notificationEntity: List<EntityDraft>? = database?.dao3?.all
                // The table is not trimmed but emptied once it holds more than notificationLimit
                // rows, including the row just inserted. For example, the 31st stored message
                // leaves zero rows.
                if (notificationEntity?.size!! > notificationLimit) {
                    database?.dao3?.clear()
                }

                // For example, title "Budget" with id "42" gives "Budget-42". If either is
                // missing, the message is empty.
                trackReceivedEvent(if (title != null && id != null) "$title-$id" else "")
                val countPref = AppUtils.getStringPref(this, "count")
                if (TextUtils.isEmpty(countPref)) {
                    AppUtils.putStringPref(this, "count", "1")
                } else {
                    // This count has no cap, so "5" becomes "6". A non-numeric value throws here,
                    // and the outer catch then skips building the notification.
                    val count = countPref!!.toInt() + 1
                    AppUtils.putStringPref(this, "count", count.toString())
                }
                buildNotification(entityDraft, this)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * WebEngage needs every refreshed token to keep pushing to this device.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        WebEngage.get()
            .setRegistrationID(token
            )
    }
}
