/*
 * Declares Retrofit endpoints for magazine listings, series ratings, viewing stats and per-user
 * access checks. Retrofit builds the implementation, and the RxJava adapter turns each call into a
 * stream that sends its request once subscribed. Listings return Flowable, and single-answer calls
 * return Single. The methods share no state and need no call order.
 */
package com.garvefen.oxygen.services.latest

import com.garvefen.oxygen.models.StoryPayWallPingBackRequest
import com.garvefen.oxygen.models.UserAccessModel
import com.garvefen.oxygen.models.latest.home.magazines.NewMagazineResponseModel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.POST

import com.google.gson.JsonObject

import io.reactivex.Flowable
import io.reactivex.Single

interface IMagazineService {

    /**
     * Both paging values are sent as query parameters, for example limit=10&offset=20.
     */
    @GET("/v1/mobile/magazines.json")
    fun getMagazines(@Query("limit") limit: Int, @Query("offset") offset: Int): Flowable<NewMagazineResponseModel>

    /**
     * This overload hits the same endpoint but selects one magazine id and pages its results by
     * limit and offset.
     */
    @GET("/v1/mobile/magazines-by-id")
    fun getMagazinesById(
            @Query("id") magazineId: Int,
            @Query("limit") limit: Int, @Query("offset") offset: Int): Flowable<NewMagazineResponseModel>

    /**
     * This overload also hits the same endpoint, but filters by a collection-date window instead
     * of paging. Kotlin picks this overload when the last two arguments are Long.
     */
    @GET("/v1/mobile/magazines-by-id")
    fun getMagazinesById(
        @Query("id") magazineId: Int,
        @Query("collection-date-after") afterDate: Long,
        @Query("collection-date-before") beforeDate: Long
    ): Flowable<NewMagazineResponseModel>

    /**
     * Retrofit leaves a null auth token out of the request as a missing header. A null collection
     * id fails instead, because path values must not be null.
     */
    @GET("/api/vikatan/v2/ebooks/{COLLECTION_ID}/access")
    fun getAudioCollectionAccessInfo(
            @Header("x-vikatan-auth") authToken: String?,
            @Path("COLLECTION_ID") collectionId: String?,
            @Query("platform") platform: String,
            @Query("deviceid") deviceid: String
    ): Single<UserAccessModel>

    @Headers("Content-Type: application/json; charset=utf-8")
    @GET(" api/vikatan/v1/seriesrating/{collectionId}")
    fun getSeriesCollectionRating(
            @Path("collectionId") collectionId: String,
            @Query("devicetype") devicetypeName: String?,
            @Query("si") sId: String?,
            @Query("version") versionCode: String,
            @Query("platform") platform: String,
            @Query("os") os: String
    ): Single<JsonObject>

    /**
     * The collectionId argument fills the storyId path segment.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @GET("/api/vikatan/v1/user/{userId}/storyStats/{storyId}")
    fun getSeriesViewedPercentage(
            @Path("userId") userId: String,
            @Path("storyId") collectionId: String
    ): Single<JsonObject>

    /**
     * Posts the rating body for the series whose id fills the storyId segment.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/vikatan/v1/series/{storyId}/rating")
    fun postSeriesRatingReview(
            @Body body: JsonObject,
            @Path("storyId") collectionId: String
    ): Single<JsonObject>

    /**
     * Sends the paywalled story IDs in the body for the user in the path.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/vikatan/v1/user/{userId}/storyAccess")
    fun getUserStoryAccess(
            @Path("userId") userId: String?,
            @Body body: StoryPayWallPingBackRequest,
            @Query("platform") platform: String,
            @Query("deviceid") deviceid: String
    ): Single<UserAccessModel>
}
