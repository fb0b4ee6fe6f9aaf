/*
 * Declares the push-token, download-limit and feedback calls. The two download-limit calls take
 * identical parameters and differ only in endpoint, so swapping one for the other at a call site
 * would still compile. addFCMToken returns a Completable, which ignores any response body and
 * signals only success or failure. The other calls parse their answers into a DownloadLimitModel.
 */
package com.garvefen.vikatan.services

import com.garvefen.vikatan.ui.main.models.DownloadLimitModel
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Form calls here send Boolean and numeric fields as their text form, e.g. is_enabled=true and
 * os=33.
 */
interface VikatanOtherServiceApi {

    /**
     * Registers the push token of this device. start_time and end_time bound the hours in which
     * notifications may be sent; null values are left out.
     */
    @FormUrlEncoded
    @POST("api/vikatan/v1/push-token?module=addtoken")
    fun addFCMToken(
        @Field("deviceid") deviceId: String?,
        @Field("userid") userId: String?,
        @Field("fcm_token") fcmToken: String?,
        @Field("site_id") siteId: String?,
        @Field("section_id") sectionId: String?,
        @Field("platform") platform: String,
        @Field("version") version: String,
        @Field("os") os: Int,
        @Field("app_version_code") appVersionCode: Int,
        @Field("is_enabled") isEnabled: Boolean,
        @Field("newsletter") newsLetter: String?,
        @Field("lang") lang: String?,
        @Field("start_time") startTime: Long,
        @Field("end_time") endTime: Long
    ): Completable

    /**
     * Counts a finished download against the reader's limit and answers with what is left.
     */
    @GET("api/vikatan/v1/download-limit/after?module=other")
    fun getDownloadLimitAfterDownload(
        @Query("userid") userId: String,
        @Query("collection_id") collectionId: String,
        @Query("magazine_id") magazineId: String,
        @Query("platform") platform: String,
        @Query("version") version: String,
        @Query("deviceid") deviceId: String?,
        @Query("d_type") downloadType: String
    ): Single<DownloadLimitModel>

    /**
     * Asks whether the reader may still download before a download starts.
     */
    @GET("api/vikatan/v1/download-limit/before?module=other")
    fun getDownloadLimitBeforeDownload(
        @Query("userid") userId: String,
        @Query("collection_id") collectionId: String,
        @Query("magazine_id") magazineId: String,
        @Query("platform") platform: String,
        @Query("version") version: String,
        @Query("deviceid") deviceId: String?,
        @Query("d_type") downloadType: String
    ): Single<DownloadLimitModel>

    /**
     * Parses its answer into DownloadLimitModel, the same model the download-limit calls use.
     * deviceid is the only field dropped when null.
     */
    @FormUrlEncoded
    @POST("api/vikatan/v1/feedback?module=feedback")
    fun sendFeedback(
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("mobile") phoneNumber: String,
        @Field("comments") comments: String,
        @Field("platform") platform: String,
        @Field("version") version: String,
        @Field("deviceid") deviceId: String?,
        @Field("app_issue") appIssue: String
    ): Single<DownloadLimitModel>
}
