/*
 * Declares Retrofit calls for the subscription service's paywall, subscription and article-event
 * endpoints. Each returns an RxJava stream that sends nothing until something subscribes to it.
 * The paywall and subscription calls share one signature and one response model, so a caller picks
 * between them only by which endpoint it names. The article event posts flat form fields instead
 * of a JSON body.
 */
package com.garvefen.vikatan.services

import com.garvefen.vikatan.ui.main.models.PaywallResponseModel
import com.google.gson.JsonObject
import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paywall and article-event calls of the subscription service. Null query values are left out of
 * the request.
 */
interface EvolokServiceApi {

    /**
     * Emits the paywall answer as a Flowable rather than a Single. The caller-built JSON body
     * carries the request context, while uid, widget_name and display_on travel in the query
     * string.
     */
    @POST("api/evolok/v1/paywall")
    fun getEvolokPaywallData(
        @Query("uid") uid: String?,
        @Query("widget_name") widgetName: String?,
        @Query("display_on") displayOn: String?,
        @Body data: JsonObject
    ): Flowable<PaywallResponseModel>

    /**
     * Takes the same four parameters and parses into the same PaywallResponseModel as
     * getEvolokPaywallData, so a caller can switch between the two endpoints without changing how
     * it reads the answer.
     */
    @POST("api/evolok/v1/subscription")
    fun getSubscriptionDataEvolok(
        @Query("uid") uid: String?,
        @Query("widget_name") widgetName: String?,
        @Query("display_on") displayOn: String?,
        @Body data: JsonObject
    ): Flowable<PaywallResponseModel>

    /**
     * Reports one article view. ev_dts is the event time in milliseconds.
     */
    @FormUrlEncoded
    @POST("api/evolok/v1/events/article")
    fun sendEvolokArticleEvent(
        @Field("article_id") articleId: String?,
        @Field("pub_live") pubLive: Boolean,
        @Field("site") site: String,
        @Field("section") section: String?,
        @Field("category") category: String?,
        @Field("tags") tags: String?,
        @Field("article_url") articleUrl: String?,
        @Field("content_type") contentType: String?,
        @Field("channel") channel: String,
        @Field("title") title: String?,
        @Field("ev_ss") evSs: String?,
        @Field("ev_sid") evSid: String?,
        @Field("ev_did") evDid: String?,
        @Field("ev_dts") evDts: Long,
        @Field("magazine_id") magazineId: String,
        @Field("magazine_name") magazineName: String,
        @Field("magazine_en_name") magazineEnName: String,
        @Field("p_type") pType: String,
        @Field("issue_name") issueName: String,
        @Field("issue_date") issueDate: String,
        @Field("brand") brand: String,
        @Field("authors") authors: String,
        @Field("thumbnail_url") thumbnailUrl: String,
        @Field("publish_date") publishDate: String,
        @Field("last_modified_date") lastModifiedDate: String,
        @Field("story_template") storyTemplate: String,
        @Field("magazine_cover_image") magazineCoverImage: String,
        @Field("geo_city") geoCity: String,
        @Field("geo_country") geoCountry: String,
        @Field("app_version") appVersion: String
    ): Single<JsonObject>
}
