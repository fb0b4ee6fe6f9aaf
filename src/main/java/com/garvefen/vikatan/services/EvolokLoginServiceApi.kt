package com.garvefen.vikatan.services

import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Sign-in calls of the subscription service. A null header value is left out of the request.
 */
interface EvolokLoginServiceApi {

    @GET("api/evolok/v1/user/profile")
    fun evolokGetUserProfileAPI(
        @Query("user_id") userId: String?,
        @Header("x-evolok-token") token: String?
    ): Single<JsonObject>

    @POST("api/evolok/v1/session")
    fun evolokLoginSessionAPI(@Body body: JsonObject): Single<JsonObject>

    /**
     * The header tells the service whether the one-time password goes to an email address or a
     * mobile number.
     */
    @POST("api/evolok/v1/one-time-password")
    fun evolokOneTimePasswordAPI(
        @Body body: JsonObject,
        @Header("x-evolok-login-mode") emailOrMobile: String
    ): Single<JsonObject>

    @GET("api/evolok/v1/users/search")
    fun evolokSearchMobileNumberAPI(@Query("mobile") mobileNumber: String): Single<String>

    @GET("api/evolok/v1/users/search")
    fun evolokSearchUserAPI(@Query("email") emailAddress: String): Single<String>

    @POST("api/evolok/v1/social/{socialNetwork}/link")
    fun evolokSocialLink(
        @Path("socialNetwork") socialNetwork: String,
        @Query("social_id") socialId: String?,
        @Query("social_token") socialToken: String?,
        @Body body: JsonObject
    ): Single<JsonObject>

    @POST("api/evolok/v1/session/logout")
    fun evoloksessionlogout(@Query("ev_ssid") sessionId: String): Single<JsonObject>
}
