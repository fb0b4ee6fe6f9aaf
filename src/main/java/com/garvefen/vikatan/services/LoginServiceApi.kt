/*
 * Groups the Retrofit calls behind sign-in, registration, interests, orders, coupons, trials and
 * analytics pings. Each returns an RxJava Single that sends nothing until subscribed. Several
 * endpoints come as overload pairs that differ only by a userid parameter, so the caller chooses
 * the signed-in or the anonymous form by which overload it calls. Bodies are either a caller-built
 * JsonObject or form fields. The form methods need the @FormUrlEncoded mark, because Retrofit
 * rejects @Field parameters on a method without it.
 */
package com.garvefen.vikatan.services

import app.models.TopicsResponse
import com.garvefen.vikatan.subscribe.model.SingleIssueAccessResponse
import com.garvefen.vikatan.subscribe.model.SubscriptionHomeResponse
import com.garvefen.vikatan.ui.main.models.ForgotPasswordModel
import com.garvefen.vikatan.ui.main.models.InterestedTopicsModel
import com.garvefen.vikatan.ui.main.models.LoginModel
import com.garvefen.vikatan.ui.main.models.OfferActivationMessage
import com.garvefen.vikatan.ui.main.models.redeemcoupon.ActivateSubscriptionResponse
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Account, sign-in and subscription calls. Paths are relative, so they resolve under the path of
 * the base URL the client was built with. The module markers in some paths are the ones the
 * shared client's interceptor recognises as sign-in and registration calls, which it leaves
 * without the stored user's parameters.
 */
interface LoginServiceApi {

    /**
     * Posts the caller's JSON body and hands back the raw JSON answer; nothing here maps it to a
     * model, so callers read the coin fields themselves.
     */
    @POST("api/vikatan/v1/user/coins")
    fun getCoinCount(@Body body: JsonObject): Single<JsonObject>

    @POST("api/vikatan/v1/login/register?module=new_registration")
    fun newLoginRegistrationAPI(@Body body: JsonObject): Single<LoginModel>

    /**
     * The ping calls go to the ping host from the remote config; an empty userid stands for a
     * signed-out reader.
     */
    @POST("ping/article")
    fun pingVikatanArticleEvent(
        @Query("userid") userId: String,
        @Query("aid") articleId: String,
        @Body data: JsonObject
    ): Single<JsonObject>

    /**
     * Uses the same userid convention as the article ping but carries no article id.
     */
    @POST("ping/event")
    fun pingVikatanEvent(
        @Query("userid") userId: String,
        @Body data: JsonObject
    ): Single<JsonObject>

    /**
     * Page views go to their own ping endpoint with the same parameters as pingVikatanEvent.
     */
    @POST("ping/page-view")
    fun pingVikatanEvent_PageView(
        @Query("userid") userId: String,
        @Body data: JsonObject
    ): Single<JsonObject>

    /**
     * Registers through the subscription service's route and parses the answer into the same
     * LoginModel that the other sign-in calls return.
     */
    @POST("api/vikatan/v1/evolok/register?module=reg")
    fun registerNewUserEvolok(@Body body: JsonObject): Single<LoginModel>

    /**
     * Anonymous overload: it sends only deviceid, and drops that too when it is null; the overload
     * below adds userid.
     */
    @POST("api/vikatan/v1/interests?module=myinterest")
    fun saveInterestedTopics(
        @Body topics: TopicsResponse,
        @Query("version") version: String,
        @Query("deviceid") deviceId: String?
    ): Single<ActivateSubscriptionResponse>

    /**
     * Kotlin tells these overloads apart by their parameter count. userid here is a non-null
     * String, so a signed-out caller must use the overload above rather than pass null.
     */
    @POST("api/vikatan/v1/interests?module=myinterest")
    fun saveInterestedTopics(
        @Body topics: TopicsResponse,
        @Query("version") version: String,
        @Query("userid") userId: String,
        @Query("deviceid") deviceId: String?
    ): Single<ActivateSubscriptionResponse>

    /**
     * Reads the saved interests for a device. It pairs with the overload below in the same way the
     * two save calls pair.
     */
    @GET("api/vikatan/v1/interests?module=myinterest")
    fun getMyInterestedTopics(
        @Query("platform") platform: String,
        @Query("version") version: String,
        @Query("deviceid") deviceId: String?
    ): Single<InterestedTopicsModel>

    /**
     * Signed-in form. userid comes last here but third in saveInterestedTopics, which matters only
     * to callers that pass arguments by position.
     */
    @GET("api/vikatan/v1/interests?module=myinterest")
    fun getMyInterestedTopics(
        @Query("platform") platform: String,
        @Query("version") version: String,
        @Query("deviceid") deviceId: String?,
        @Query("userid") userId: String
    ): Single<InterestedTopicsModel>

    /**
     * Like the referral and purchase-history calls below, this posts a caller-built JSON body and
     * returns the answer as raw JSON with no model.
     */
    @POST("api/vikatan/v1/install-referrer")
    fun sendInstallReferrerDetails(@Body body: JsonObject): Single<JsonObject>

    @POST("api/vikatan/v1/referral")
    fun sendReferralCode(@Body body: JsonObject): Single<JsonObject>

    @POST("api/vikatan/v1/user/purchase-history")
    fun setPurchaseHistory(@Body body: JsonObject): Single<JsonObject>

    /**
     * Every field is non-null, so a caller without a value must pass "" rather than null; Retrofit
     * then sends that field with an empty value.
     */
    @FormUrlEncoded
    @POST("api/vikatan/v1/user/email?module=reg")
    fun setUpdateEmail(
        @Field("username") username: String,
        @Field("email") email: String,
        @Field("mobile") mobile: String,
        @Field("deviceid") deviceId: String,
        @Field("alt_mobile") altMobile: String,
        @Field("deviceid1") deviceId1: String,
        @Field("appid") appId: String,
        @Field("extra") extra: String,
        @Field("version") version: String,
        @Field("platform") platform: String,
        @Field("os") os: String
    ): Single<LoginModel>

    /**
     * Posts the profile changes as JSON and answers with a LoginModel, the same model the sign-in
     * calls use.
     */
    @POST("api/vikatan/v1/user/profile")
    fun updateUserProfile(@Body body: JsonObject): Single<LoginModel>

    /**
     * The coupon check answers as raw JSON, so the caller decides validity from its fields.
     */
    @POST("api/vikatan/v1/coupon/validate")
    fun validateCoupon(@Body body: JsonObject): Single<JsonObject>

    /**
     * The fixed module and action markers in the path select the verify step. deviceid and os are
     * dropped from the form when null; mobile, version and devicetype are always sent.
     */
    @FormUrlEncoded
    @POST("api/vikatan/v1/mobile/verify?module=new_registration&action=verify")
    fun verifyMobileNumber(
        @Field("mobile") mobileNumber: String,
        @Field("version") version: String,
        @Field("deviceid") deviceId: String?,
        @Field("os") os: String?,
        @Field("devicetype") deviceType: String
    ): Single<LoginModel>

    /**
     * Takes no parameters beyond the fixed path.
     */
    @GET("api/vikatan/v1/settings")
    fun callSettingsAPI(): Single<JsonObject>

    /**
     * Both passwords are expected Base64-encoded.
     */
    @FormUrlEncoded
    @POST("api/vikatan/v1/user/password")
    fun changePassword(
        @Field("userid") userId: String,
        @Field("current_password") currentPassword: String?,
        @Field("new_password") newPassword: String?,
        @Field("platform") platform: String,
        @Field("version") version: String,
        @Field("deviceid") deviceId: String?
    ): Single<ForgotPasswordModel>

    /**
     * Order creation, like the order-details call below, takes a caller-built JSON body and
     * returns raw JSON.
     */
    @POST("api/vikatan/v1/orders")
    fun createOrder(@Body body: JsonObject): Single<JsonObject>

    /**
     * Posts a JSON body to the exit-login route and returns raw JSON; its path carries the login
     * module marker.
     */
    @POST("api/vikatan/v1/evolok/exit-login?module=login")
    fun exitUserloginEvolokWithVid(@Body body: JsonObject): Single<JsonObject>

    /**
     * Sets a new, Base64-encoded password for the account with this email id or phone number.
     */
    @FormUrlEncoded
    @POST("api/vikatan/v1/password/reset?module=login")
    fun forgotPassword(
        @Field("email_id") emailIdOrPhoneNumber: String,
        @Field("password") password: String?,
        @Field("platform") platform: String,
        @Field("version") version: String,
        @Field("deviceid") deviceId: String?
    ): Single<ForgotPasswordModel>

    /**
     * Unlike forgotPassword, this carries no password field and posts to the forgot endpoint
     * rather than the reset one.
     */
    @FormUrlEncoded
    @POST("api/vikatan/v1/password/forgot?module=login")
    fun forgotPasswordWithEmailId(
        @Field("email_id") emailIdOrPhoneNumber: String,
        @Field("platform") platform: String,
        @Field("version") version: String,
        @Field("deviceid") deviceId: String?
    ): Single<ForgotPasswordModel>

    /**
     * All four form fields are non-null, so each one is always sent.
     */
    @FormUrlEncoded
    @POST("api/vikatan/v1/free-trial")
    fun getFreeTrail(
        @Field("guid") guid: String,
        @Field("deviceid") deviceId: String,
        @Field("platform") platform: String,
        @Field("version") version: String
    ): Single<LoginModel>

    /**
     * Posts the JSON body to the Google access-token route and returns the raw JSON answer.
     */
    @POST("api/vikatan/v1/login/google/access-token?module=login")
    fun getGoogleAccessToken(@Body body: JsonObject): Single<JsonObject>

    /**
     * The body is passed through as built, and the answer is parsed into a LoginModel.
     */
    @POST("api/vikatan/v1/login?module=login")
    fun getLoginResponse(@Body body: JsonObject): Single<LoginModel>

    @POST("api/vikatan/v1/orders/details")
    fun getOrderDetails(@Body body: JsonObject): Single<JsonObject>

    @POST("api/vikatan/v1/payments/preferred")
    fun getPreferredPaymentDetails(@Body body: JsonObject): Single<JsonObject>

    /**
     * Answers with the caller's public address and its location: ip, Country, city and continent.
     */
    @GET("geo-ip")
    fun getPublicIp(): Single<JsonObject>

    /**
     * Paths without the api prefix, like this one and geo-ip, still resolve under the same base
     * URL. deviceid is dropped when null; userid is always sent.
     */
    @GET("rfm/score")
    fun getRfmScore(
        @Query("deviceid") deviceId: String?,
        @Query("userid") userId: String
    ): Single<JsonObject>

    @POST("api/vikatan/v1/single-issue/access")
    fun getSingleIssueAccess(@Body body: JsonObject): Single<SingleIssueAccessResponse>

    /**
     * Social sign-in shares the login module marker and the LoginModel answer with
     * getLoginResponse.
     */
    @POST("api/vikatan/v1/login/social?module=login")
    fun getSocialLogin(@Body body: JsonObject): Single<LoginModel>

    /**
     * The only call in this interface that sends a header. offercode travels as a query parameter,
     * while the promo code goes in the JSON body.
     */
    @POST("api/vikatan/v1/subscriptions/offers")
    fun getSubscriptionofferPlans(
        @Header("x-vikatan-auth") authCode: String,
        @Query("offercode") offerCode: String,
        @Body promoCode: JsonObject
    ): Single<SubscriptionHomeResponse>

    /**
     * Uses the same four query parameters as getTrialActivationMsg below; only deviceid may be
     * null, and it is then dropped.
     */
    @GET("api/vikatan/v1/subscriptions/end-date")
    fun getSubscrptionEndDate(
        @Query("userid") userId: String,
        @Query("platform") platform: String,
        @Query("version") version: String,
        @Query("deviceid") deviceId: String?
    ): Single<JsonObject>

    /**
     * Unlike the end-date call, the answer is parsed into an OfferActivationMessage rather than
     * left as raw JSON.
     */
    @GET("api/vikatan/v1/free-trial/message")
    fun getTrialActivationMsg(
        @Query("userid") userId: String,
        @Query("platform") platform: String,
        @Query("version") version: String,
        @Query("deviceid") deviceId: String?
    ): Single<OfferActivationMessage>
}
