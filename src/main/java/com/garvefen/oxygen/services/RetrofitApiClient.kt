/*
 * Builds the single shared Retrofit client. The companion's init sets up, once, an OkHttp builder
 * that uses the platform's default X509 trust manager over TLS, logs at BASIC level and has a
 * 30-second connect timeout. getRetrofitApiClient then builds a Retrofit from that builder,
 * OxygenConstants.BASE_URL, Gson conversion and RxJava2 call adapters.
 */
package com.garvefen.oxygen.services

import com.garvefen.oxygen.OxygenConstants

import retrofit2.Retrofit

import okhttp3.OkHttpClient

import java.security.KeyStore
import java.util.Arrays
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import okhttp3.logging.HttpLoggingInterceptor

class RetrofitApiClient {

    companion object  {

        /**
         * Holds the last Retrofit built, which is returned when BASE_URL is null.
         */
        private var retrofit: Retrofit? = null
        private val trustManager: X509TrustManager
        private val sslSocketFactory: SSLSocketFactory
        private val interceptor : HttpLoggingInterceptor
        /**
         * Public and mutable, so changes made to it reach every client built afterwards, since
         * each call runs builder.build() again.
         */
        var builder: OkHttpClient.Builder

        init {
            val trustManagerFactory: TrustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            )
            // Passing a null KeyStore makes the factory use the system's default trusted
            // certificates.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers
            // Throws IllegalStateException unless exactly one trust manager exists and it is an
            // X509TrustManager, which OkHttp's sslSocketFactory overload needs.
            check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) {
                "Unexpected default trust managers:" + Arrays.toString(trustManagers)
            }
            trustManager = trustManagers[0] as X509TrustManager
            val sslContext: SSLContext = SSLContext.getInstance("TLS")
            // Null key managers mean no client certificate, and null SecureRandom lets the
            // platform pick its default.
            sslContext.init(null, arrayOf<TrustManager>(trustManager), null)
            sslSocketFactory = sslContext.socketFactory
            interceptor = HttpLoggingInterceptor()
                .apply {
                    this.setLevel(HttpLoggingInterceptor.Level.BASIC)
                }

            val clientBuilder = OkHttpClient().newBuilder().addInterceptor(interceptor)

            builder = clientBuilder.sslSocketFactory(sslSocketFactory,trustManager)
                .connectTimeout(30, TimeUnit.SECONDS)
        }

        fun getRetrofitApiClient(): Retrofit {
            // With a non-null BASE_URL, a new Retrofit is built on every call rather than reused.
            if(OxygenConstants.BASE_URL != null) {
                 retrofit = Retrofit.Builder()
                    .baseUrl(OxygenConstants.BASE_URL)
                    .client(builder.build())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory
                        .create()).build()
            }
            // If BASE_URL is null and no earlier call has built a client, this throws
            // NullPointerException.
            return retrofit!!
        }



    }
}
