package app.data.remote

import analytics.AppConstants
import retrofit2.Retrofit

/**
 * Retrofit instances for the account, e-book, game and Evolok services, built on the clients of
 * [RetrofitApiClient]. Hosts come from [AppConstants.getBaseUrl] or from the caller.
 */
object RetrofitApiClient2 {

    /** The API host, with the client that adds the user and device parameters. */
    fun getRetrofit(): Retrofit = RetrofitApiClient.createApiRetrofit()

    /** The given host, with the plain client. */
    fun getRetrofit(baseUrl: String): Retrofit = RetrofitApiClient.createRetrofit(baseUrl)

    /** The API host, with the plain client. */
    fun getPlainRetrofit(): Retrofit = RetrofitApiClient.createRetrofit(AppConstants.getBaseUrl())

    /** The API host, with the plain client, for the RFM score. */
    fun getRfmRetrofit(): Retrofit = RetrofitApiClient.createRetrofit(AppConstants.getBaseUrl())

    /** The API host, with the client that adds the user and device parameters, for Evolok. */
    fun getRetrofitEvolok(): Retrofit = RetrofitApiClient.createApiRetrofit()
}
