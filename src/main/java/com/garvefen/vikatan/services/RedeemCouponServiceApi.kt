/*
 * Declares the two scratch-card calls: a GET that checks a code, and a form POST that activates
 * the subscription tied to it. Only the activation carries an auth header.
 */
package com.garvefen.vikatan.services

import com.garvefen.vikatan.ui.main.models.redeemcoupon.ActivateSubscriptionResponse
import com.garvefen.vikatan.ui.main.models.redeemcoupon.RedeemCouponResponse
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface RedeemCouponServiceApi {

    /**
     * The auth token goes in the x-vikatan-auth header, like the other authenticated calls.
     */
    @FormUrlEncoded
    @POST("api/vikatan/v1/scratch-cards/activate?view=activate_subcription")
    fun activateScratchCardSubscription(
        @Header("x-vikatan-auth") authToken: String,
        @Field("code") scratchCardCode: String,
        @Field("subscription_id") subscriptionId: String,
        @Field("userid") userId: String
    ): Single<ActivateSubscriptionResponse>

    /**
     * The code is placed in the URL path, where Retrofit percent-encodes it, so a code containing
     * a slash stays a single path segment.
     */
    @GET("api/vikatan/v1/scratch-cards/{code}")
    fun getScratchCardValidity(@Path("code") scratchCardCode: String): Single<RedeemCouponResponse>
}
