package com.garvefen.oxygen.analytics

import android.content.Context
import android.provider.Settings
import com.garvefen.oxygen.OxygenConstants
import com.garvefen.oxygen.models.config.PublisherConfig
import com.garvefen.oxygen.models.story.Card
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.models.story.StoryElement
import com.garvefen.oxygen.services.RetrofitApiClient
import com.garvefen.oxygen.utils.widgets.logeExt
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.UUID

/**
 * Reports reader activity (page views, story views, shares and story elements seen) to the
 * analytics endpoint of the content API at [OxygenConstants.BASE_URL]. Each event is posted in the
 * background once; a failed post is only logged, so reporting never affects the screen that
 * triggered it.
 */
class QuintypeAnalyticsService private constructor(
    private val deviceId: String?,
    private val publisherName: String?
) {

    private val client: OkHttpClient by lazy { RetrofitApiClient.builder.build() }

    fun notifyStoryVisit(story: Story?) {
        send(storyEvent("story-view", story))
    }

    fun notifyCollectionVisitPageView(collectionSlug: String?) {
        val event = event("collection-page-view")
        event.addProperty("collection-slug", collectionSlug)
        send(event)
    }

    fun notifySearchResultsVisitPageView() {
        send(event("search-page-view"))
    }

    /**
     * [channel] names where the story was shared, e.g. "WhatsApp" or "Share via".
     */
    fun notifyContentShare(story: Story?, channel: String?) {
        val event = storyEvent("story-share", story)
        event.addProperty("social-media-type", channel)
        send(event)
    }

    fun notifyFacebookShare(story: Story?) {
        notifyContentShare(story, "Facebook")
    }

    fun notifyTwitterShare(story: Story?) {
        notifyContentShare(story, "Twitter")
    }

    /**
     * Reports that [element] of [story] came into view; the card is given by its position among
     * the story's cards.
     */
    fun notifyStoryElementVisible(story: Story, card: Card, element: StoryElement) {
        val event = storyEvent("story-element-view", story)
        event.addProperty("story-element-id", element.id())
        event.addProperty("card-position", story.cards?.indexOf(card))
        send(event)
    }

    private fun storyEvent(type: String, story: Story?): JsonObject {
        val event = event(type)
        event.addProperty("story-content-id", story?.id)
        event.addProperty("story-slug", story?.slug)
        return event
    }

    private fun event(type: String): JsonObject {
        val event = JsonObject()
        event.addProperty("event-type", type)
        event.addProperty("publisher", publisherName)
        event.addProperty("device-id", deviceId)
        event.addProperty("session-id", sessionId)
        event.addProperty("timestamp", System.currentTimeMillis())
        return event
    }

    private fun send(event: JsonObject) {
        val baseUrl = OxygenConstants.BASE_URL ?: return
        val url = baseUrl.toHttpUrlOrNull()?.resolve(EVENTS_PATH) ?: return
        val request = Request.Builder()
            .url(url)
            .post(RequestBody.create(JSON, event.toString()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                logeExt("Analytics event not sent: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }

    companion object {
        private const val EVENTS_PATH = "/api/v1/analytics/events"
        private val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

        /**
         * One id per app process, shared by every event of this run.
         */
        private val sessionId = UUID.randomUUID().toString()

        @Volatile
        private var current: QuintypeAnalyticsService? = null

        /**
         * The service set up by [initialize], or null before the publisher config has arrived.
         */
        @get:JvmName("currentInstance")
        val instance: QuintypeAnalyticsService?
            get() = current

        @JvmStatic
        fun getInstance(): QuintypeAnalyticsService? = current

        /**
         * Sets up the service for the publisher in [publisherConfig]; a later call replaces it.
         */
        @JvmStatic
        fun initialize(context: Context, publisherConfig: PublisherConfig) {
            val deviceId = Settings.Secure.getString(
                context.applicationContext.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            current = QuintypeAnalyticsService(deviceId, publisherConfig.publisherName)
        }
    }
}
