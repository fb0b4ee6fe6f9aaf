package com.garvefen.oxygen.services.latest

import com.garvefen.oxygen.models.UserAccessModel
import com.garvefen.oxygen.models.latest.home.magazines.NewMagazineResponseModel

import fp.Body
import fp.GET
import fp.Header
import fp.Headers
import fp.Path
import fp.Query
import fp.POST

import qf.JsonObject

import qk.f_2
import qk.o_2

interface IMagazineService {

    /**
     * Pages through the magazine list using limit and offset.
     */
    @GET("/v1/mobile/magazines.json")
    fun getMagazines(@Query("limit") limit: Int, @Query("offset") offset: Int): f_2<NewMagazineResponseModel>

    @GET("/v1/mobile/magazines-by-id")
    fun getMagazinesById(
            @Query("id") magazineId: Int,
            @Query("limit") limit: Int, @Query("offset") offset: Int): f_2<NewMagazineResponseModel>

    /**
     * Same endpoint as the paged overload, but selects collections by a date window instead of
     * limit and offset.
     */
    @GET("/v1/mobile/magazines-by-id")
    fun getMagazinesById(
        @Query("id") magazineId: Int,
        @Query("collection-date-after") afterDate: Long,
        @Query("collection-date-before") beforeDate: Long
    ): f_2<NewMagazineResponseModel>

    /**
     * The auth token goes in the x-vikatan-auth header, and the collection ID fills the path
     * segment.
     */
    @GET("/api/vikatan/v2/ebooks/{COLLECTION_ID}/access")
    fun getAudioCollectionAccessInfo(
            @Header("x-vikatan-auth") authToken: String,
            @Path("COLLECTION_ID") collectionId: String,
            @Query("platform") platform: String,
            @Query("deviceid") deviceid: String
    ): o_2<UserAccessModel>

    @Headers("Content-Type: application/json; charset=utf-8")
    @GET(" api/vikatan/v1/seriesrating/{collectionId}")
    fun getSeriesCollectionRating(
            @Path("collectionId") collectionId: String,
            @Query("devicetype") devicetypeName: String,
            @Query("si") sId: String,
            @Query("version") versionCode: String,
            @Query("platform") platform: String,
            @Query("os") os: String
    ): o_2<JsonObject>

    /**
     * The path slot is storyId, so the value passed as collectionId is used as the story ID.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @GET("/api/vikatan/v1/user/{userId}/storyStats/{storyId}")
    fun getSeriesViewedPercentage(
            @Path("userId") userId: String,
            @Path("storyId") collectionId: String
    ): o_2<JsonObject>

    /**
     * The rating and review travel as a JSON body, with the story ID in the path.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/vikatan/v1/series/{storyId}/rating")
    fun postSeriesRatingReview(
            @Body body: JsonObject,
            @Path("storyId") collectionId: String
    ): o_2<JsonObject>

}
