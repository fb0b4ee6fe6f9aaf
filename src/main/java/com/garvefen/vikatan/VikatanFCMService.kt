/*
 * Turns FCM data messages into stored drafts and system notifications. onMessageReceived drops
 * uninstall-tracking and WebEngage messages and builds an EntityDraft from the data map. It stores
 * the draft, resets the table when it grows past notificationLimit, tracks a received event and
 * increments the "count" preference, then calls buildNotification. buildNotification sets the
 * shared notificationManager, pendingIntent and builder fields and picks one of three display
 * paths, and the show methods read those fields, so they must run after it. The image path
 * finishes asynchronously, so it snapshots builder and pendingIntent and restores them under the
 * service lock before posting.
 */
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
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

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

import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber

import com.facebook.common.executors.UiThreadImmediateExecutorService

import com.facebook.datasource.DataSource

import java.util.Random

/**
 * Receives FCM data messages, stores each in TABLE_NOTIFICATION, bumps the "count" preference and
 * posts a notification. Any exception is logged, and a message that fails partway is then
 * dropped.
 */
class VikatanFCMService : FirebaseMessagingService() {
    private lateinit var bigTextStyleNotification: Notification
    private lateinit var bigPictureStyleNotification: Notification
    /**
     * Set by buildNotification for every message and read by the show methods; reading one of
     * these lateinit fields before the first buildNotification throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var notificationManager: NotificationManager
    private lateinit var pendingIntent: PendingIntent
    private lateinit var builder: NotificationCompat.Builder
    /**
     * Opened on the first handled message and reused for later messages in the same service
     * instance.
     */
    private var database: AppDatabase? = null
    /**
     * Row count above which the notification table is cleared; with 30, the insert that makes 31
     * rows triggers clear().
     */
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

    /**
     * Fills the custom expanded layout with the launcher icon, the draft's name and path, and the
     * bitmap, then builds from the shared builder and pendingIntent and posts under id 1,
     * replacing any id-1 notification already showing. On the failure path bitmap is null and is
     * passed on as is.
     */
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
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.mipmap.notification_vikatan_icon)
            .setAutoCancel(true)
            .setContentTitle(notificationDraft.name)
            .setContentText(notificationDraft.path)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notificationDraft.path))
            .setCustomBigContentView(remoteViews)
            .setDefaults(Notification.DEFAULT_ALL)
            .build()
        // Show notification
        notificationManager.notify(1, bigPictureStyleNotification)
    }

    @Synchronized
    private fun buildNotification(notificationDraft: EntityDraft, context: Context) {
        // Get an instance of the NotificationManager service
        notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Android Oreo notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on every message is allowed; an existing "all_id" channel keeps
            // its current importance.
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("all_id", "vikatan-all", importance)
            channel.description = "Default channel"
            notificationManager.createNotificationChannel(channel)
        }

        // Build the pending intent that will start the appropriate activity
        val intent = Intent(context, MainActivity::class.java)
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK makes
        // MainActivity start in a fresh task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Only story drafts carry a payload: one Story in a list under "notification_story",
        // nested in a Bundle under "notification_story_bundle_key".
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
        // A random request code gives each message its own PendingIntent; with a fixed code,
        // FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification still on
        // screen. From Android 12 (S) a mutability flag is mandatory, hence FLAG_IMMUTABLE.
        val rand = Random()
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
        // On O and later the channel id must match the one created above; older versions use the
        // channel-less constructor.
        builder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationCompat.Builder(context, "all_id") else NotificationCompat.Builder(
                context
            )
        // A story draft with a non-empty category loads that category as an image URI; a story
        // without one gets big text under id 1; anything else gets the app-name title under id 0.
        if ("story" == (notificationDraft.url)) {
            if (!TextUtils.isEmpty(notificationDraft.category)) {
                loadImageAndShow(context, notificationDraft)
            } else {
                showBigTextNotification(notificationDraft)
            }
        } else {
            showAppTitleNotification(context, notificationDraft)
        }
    }

    /**
     * Sends a "[Push] " event with action "Received"; the caller passes "title-id", e.g.
     * "Budget-42", or an empty string when either is missing.
     */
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

    /**
     * Fetches and decodes the category URL through Fresco's pipeline; callbacks run on the UI
     * thread via the immediate executor.
     */
    private fun loadImageAndShow(context: Context, notificationDraft: EntityDraft) {
        val imageRequest = com.facebook.imagepipeline.request.ImageRequest.fromUri(
            notificationDraft.category
        )
        val dataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null)
        // Snapshots taken now, because the callback fires later, possibly after another message
        // has replaced the shared builder and pendingIntent.
        val draftBuilder = builder
        val draftPendingIntent = pendingIntent
        dataSource.subscribe(object : BaseBitmapDataSubscriber() {
            // A failed image load still posts the notification, only without a picture.
            override fun onFailureImpl(dataSource: DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>) {
                synchronized(this@VikatanFCMService) {
                    builder = draftBuilder
                    pendingIntent = draftPendingIntent
                    showBigPictureNotification(
                        null,
                        notificationDraft,
                        context
                    )
                }
            }

            // The bitmap is only guaranteed valid for the duration of this call, so the
            // notification is built and posted before returning.
            override fun onNewResultImpl(bitmap: Bitmap?) {
                synchronized(this@VikatanFCMService) {
                    builder = draftBuilder
                    pendingIntent = draftPendingIntent
                    showBigPictureNotification(
                        bitmap,
                        notificationDraft,
                        context
                    )
                }
            }
        }, UiThreadImmediateExecutorService.getInstance())
    }

    /**
     * Uses the app name as title and the draft name as text, posting under id 0 so it doesn't
     * replace id-1 story notifications; a later non-story message replaces the earlier one.
     */
    private fun showAppTitleNotification(context: Context, draft: EntityDraft) {
        bigTextStyleNotification = builder
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.mipmap.notification_vikatan_icon)
            .setAutoCancel(true)
            .setContentTitle(
                context.resources.getString(R.string.app_name)
            )
            .setContentText(draft.name)
            .setStyle(NotificationCompat.BigTextStyle().bigText(draft.path))
            .setDefaults(Notification.DEFAULT_ALL)
            .build()
        notificationManager.notify(0, bigTextStyleNotification)
    }

    /**
     * Story without an image: title and text come from the draft, posted under id 1, so it
     * replaces any earlier story notification.
     */
    private fun showBigTextNotification(draft: EntityDraft) {
        bigTextStyleNotification = builder
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.mipmap.notification_vikatan_icon)
            .setAutoCancel(true)
            .setContentTitle(draft.name)
            .setContentText(draft.path)
            .setStyle(NotificationCompat.BigTextStyle().bigText(draft.path))
            .setDefaults(Notification.DEFAULT_ALL)
            .build()
        notificationManager.notify(1, bigTextStyleNotification)
    }

    /**
     * Any exception inside is logged and the message is dropped; steps already completed, such as
     * the database insert, are not undone.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a data payload.
        try {
            if (remoteMessage.data != null) {
                remoteMessage.data.isEmpty()
                // Uninstall-tracking pings are neither stored nor shown.
                if (remoteMessage.data.containsKey("af-uinstall-tracking")) {
                    // ignore the uninstall tracking notification
                    return
                }
                // Messages with source "webengage" are handed to the WebEngage SDK and are not
                // stored or counted here.
                if (remoteMessage.data?.containsKey("source")!!
                    && "webengage" == remoteMessage.data?.get("source")
                ) {
                    WebEngage.get().receive(remoteMessage.data)
                    return
                }
                if (database == null) {
                    database = AppDatabase.getOrCreateDatabase(this)
                }
                val title = remoteMessage.data[titleKey]
                val body = remoteMessage.data[bodyKey]
                val type = remoteMessage.data[typeKey]
                val id = remoteMessage.data[idKey]
                val slug = remoteMessage.data[slugKey]
                val heroImageUrl = remoteMessage.data[heroImageUrlKey]
                val heroImageKey = remoteMessage.data[heroImageKeyKey]
                // A missing deeplink becomes an empty string; the other fields stay null when
                // absent.
                val deeplinkUrl = if (remoteMessage.data[deeplinkUrlKey] != null)
                    remoteMessage.data[deeplinkUrlKey]
                else
                    ""

                // messages without an id open the home screen
                val entityType = if (TextUtils.isEmpty(id))
                    "home"
                else type

                // Store all push notifications in database
                val entityDraft = EntityDraft(
                    remoteMessage.sentTime,
                    title,
                    body,
                    entityType,
                    id,
                    slug,
                    heroImageUrl,
                    heroImageKey,
                    deeplinkUrl)
                // The insert comes before the size check, so the limit includes the new row: with
                // 30 stored, this insert makes 31 and clear() is called.
                database?.getNotificationDao()?.insert(entityDraft)
                val notificationEntity: List<EntityDraft>? = database?.getNotificationDao()?.all
                // all is required to be non-null here; a null list throws and lands in the catch
                // below, skipping the notification.
                if (notificationEntity?.size!! > notificationLimit) {
                    database?.getNotificationDao()?.clear()
                }

                trackReceivedEvent(if (title != null && id != null) "$title-$id" else "")
                // The count is stored as a string: absent or empty starts at "1", otherwise e.g.
                // "4" becomes "5", with no upper bound on this path. A non-numeric value makes
                // toInt throw, which skips the notification.
                val countPref = AppUtils.getStringPref(this, "count")
                if (TextUtils.isEmpty(countPref)) {
                    AppUtils.putStringPref(this, "count", "1")
                } else {
                    val count = countPref!!.toInt() + 1
                    AppUtils.putStringPref(this, "count", count.toString())
                }
                buildNotification(entityDraft, this)
            }
        } catch (e: Exception) {
            Log.e("VikatanFCMService", "Failed to handle push message", e)
        }
    }

    /**
     * Each refreshed FCM token is passed to WebEngage as its push registration id.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        WebEngage.get()
            .setRegistrationID(token
            )
    }
}
