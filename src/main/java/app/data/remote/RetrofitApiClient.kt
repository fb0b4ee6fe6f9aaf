/*
 * Builds the shared HTTP clients and Retrofit instances for the app's remote services. The
 * companion init runs once and prepares two OkHttpClient builders that share 40-second timeouts, a
 * TLS socket factory over the system default trust manager, one certificate pin and default
 * hostname checks; in behavior they differ only by their interceptors. Each create method builds a
 * new OkHttpClient and Retrofit with lenient Gson and RxJava2 adapters, stores it in retrofit and
 * returns it. Fixed hosts use the parameter-adding client, and caller-supplied base URLs use the
 * plain one.
 */
package app.data.remote

import analytics.AppConstants
import analytics.encodeBase64
import app.state.RequestParams
import com.google.gson.GsonBuilder
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class RetrofitApiClient {

    public companion object {
        private val TIMEOUT_SECONDS: Long = 40
        private val trustManager: X509TrustManager
        private val socketFactory: SSLSocketFactory
        private val certificatePin: String
        private val certificatePinner: CertificatePinner
        private val trustManagers: Array<TrustManager>
        private val loggingInterceptor: HttpLoggingInterceptor
        /**
         * Overwritten by every create call, so it holds only the most recently built Retrofit;
         * each call also returns its own instance.
         */
        private var retrofit: Retrofit? = null
        private val clientBuilder: OkHttpClient.Builder
        private val plainClientBuilder: OkHttpClient.Builder
        /**
         * Returns the shared mutable builder itself, so any setting a caller adds also applies to
         * every client built from it later, including those made by the create methods.
         */
        fun getClient(): OkHttpClient.Builder {
            return clientBuilder
        }

        fun getPlainClient(): OkHttpClient.Builder {
            return plainClientBuilder
        }

        /**
         * Both verifiers delegate to the platform default HostnameVerifier and so accept the same
         * hosts; this one serves clientBuilder and the fallback serves plainClientBuilder.
         */
        private  fun verifyHostnameMain(hostname:String, session:SSLSession):Boolean {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }

        private fun verifyHostnameFallback(hostname:String, session:SSLSession):Boolean {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
        init {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory load the system's default trusted certificate
            // authorities.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.getTrustManagers()
            // The cast below and OkHttp's sslSocketFactory(factory, trustManager) need exactly one
            // X509TrustManager; any other result throws here, which fails the companion's
            // initialization and every later use of the class.
            if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                val trustManagersText = trustManagers.contentToString()
                throw IllegalStateException("Unexpected default trust managers:" + trustManagersText)
            } else {
                trustManager = trustManagers[0] as X509TrustManager
                val sslContext = SSLContext.getInstance("TLS")
                // The socket factory and the trust manager handed to OkHttp with it come from the
                // same default manager, so server chains are checked against the system CAs.
                sslContext.init(null, arrayOf<TrustManager>(trustManager),  null)
                socketFactory = sslContext.socketFactory
                // The pin is the result of encodeBase64 on this fingerprint text, prefixed with
                // sha256/ below; CertificatePinner compares it with hashes of the public keys in
                // the server's chain and fails the connection with SSLPeerUnverifiedException on a
                // mismatch.
                certificatePin = encodeBase64("9E:88:23:D4:72:FF:8F:87:58:9C:1A:4F:AB:66:DD:A2:A6:E5:03:55:76:47:48:6F:F2:9A:37:9F:2C:76:21:5A")
                // The pin applies only to the exact hostname news.example; connections to other
                // hostnames are not pin-checked.
                certificatePinner = CertificatePinner.Builder().add( "news.example","sha256/" + certificatePin).build()

                this.trustManagers = arrayOf<TrustManager>(object:X509TrustManager {
                    public override fun checkClientTrusted(chain:Array<X509Certificate>, authType:String) {
                    }

                    public override fun checkServerTrusted(chain:Array<X509Certificate>, authType:String) {
                    }

                    public override fun getAcceptedIssuers():Array<X509Certificate> {
                        TODO("Not yet implemented")
                    }
                })

               loggingInterceptor= HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)


                // Client for the app's own APIs; its interceptor may append user and device
                // parameters before the request proceeds.
                clientBuilder = OkHttpClient().newBuilder()
                        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .sslSocketFactory(socketFactory, trustManager)
                        .certificatePinner(certificatePinner)
                        .hostnameVerifier({ hostname, session ->
                            verifyHostnameMain(hostname, session)
                        })
                        .addInterceptor { chain ->
                            val originalRequest = chain.request()
                            var url = originalRequest.url
                            // Requests outside the registration, login and game flows get the user and device parameters on the API hosts
                            if (!url.toString().contains("module=reg") &&
                                    !url.toString().contains("module=other") &&
                                    !url.toString().contains("module=login") &&
                                    !url.toString().contains("module=new_registration") &&
                                    !url.toString().contains("view=activate_subcription") &&
                                    !url.toString().contains("module=new_registration&action=verify") &&
                                    !url.toString().contains("module=addtoken") &&
                                    !url.toString().contains("module=myinterest") &&
                                    !url.toString().contains("module=feedback")&&
                                    !url.toString().contains("module=game_corner&view=home")&&
                                    !url.toString().contains("game_corner.php")&&
                                    !url.toString().contains("module=game_corner&view=game_list")&&
                                    !url.toString().contains("game_corner&view=game_info")
                            ) {
                                if (url.toString().contains("https://api.news.example") || url.toString().contains("https://staging-api.news.example")||url.toString().contains("https://audit-api.news.example")) {
                                    val requestParam = RequestParams
                                    // User and installation details are read on each request, so
                                    // the parameters reflect the state at send time, not at client
                                    // creation.
                                    val userDetail = requestParam.getUserDetail()
                                    val installationDetail = requestParam.installationDetails
                                    // addQueryParameter still adds the name when its value is
                                    // null, so missing details give parameters with no value; os
                                    // is built by string concatenation, so a null osVersionCode is
                                    // sent as the text null.
                                    url = url.newBuilder().
                                            addQueryParameter("mobile_number", userDetail.mobileNumber).
                                            addQueryParameter("email_id", userDetail.emailId).
                                            addQueryParameter("password", userDetail.password).
                                            addQueryParameter("si", userDetail.userId).
                                            addQueryParameter("platform", installationDetail?.platform).
                                            addQueryParameter("deviceid", installationDetail?.deviceId).
                                            addQueryParameter("version", installationDetail?.appVersionName).
                                            addQueryParameter("os", "" + installationDetail?.osVersionCode).
                                            addQueryParameter("devicetype", installationDetail?.deviceType).
                                            build()
                                } else {
                                    // Rebuilding with no changes keeps the URL identical for hosts
                                    // outside the three API hosts.
                                    url = url.newBuilder().

                                            build()
                                }
                            }
                            // newBuilder keeps the original method, headers, body and tag; only
                            // the URL is replaced.
                            var requestBuilder = originalRequest.newBuilder()
                                    .url(url)

                            val request = requestBuilder.build()
                            // proceed hands the request to the next interceptor or the network,
                            // and the lambda returns that response unchanged.
                            chain.proceed(request)
                        }


                // Same timeouts, TLS setup and pinner as clientBuilder, but its interceptor
                // forwards each request with its URL untouched, so nothing about the user or
                // device is added.
                plainClientBuilder = OkHttpClient().newBuilder()
                        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .sslSocketFactory(socketFactory, trustManager)
                        .certificatePinner(certificatePinner)
                        .hostnameVerifier({ hostname, session ->
                            verifyHostnameFallback(hostname, session)
                        })
                        .addInterceptor { chain ->
                            val originalRequest = chain.request()
                            val url = originalRequest.url
                            var requestBuilder = originalRequest.newBuilder()
                                    .url(url)

                            val request = requestBuilder.build()
                            chain.proceed(request)
                        }

            }

        }

        fun createPingRetrofit():Retrofit {
            // Lenient Gson accepts JSON that strict parsing rejects, such as unquoted names or
            // single-quoted strings.
            val gson = GsonBuilder().setLenient().create()
            retrofit = Retrofit.Builder().baseUrl("https://ping.news.example/").
                    client(getClient().build()).
                    addConverterFactory(GsonConverterFactory.create(gson)).
                    addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
            return retrofit as Retrofit
        }

        fun createApiRetrofit():Retrofit {
            val gson = GsonBuilder().setLenient().create()
           // The base URL is read from AppConstants on each call, so a change there only affects
           // Retrofit instances created afterwards.
           retrofit = Retrofit.Builder().baseUrl(AppConstants.getBaseUrl()).
                    addConverterFactory(GsonConverterFactory.create(gson)).
                    addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                   client(getClient().build()).build()
            return retrofit as Retrofit
        }


        fun createEvRetrofit():Retrofit {
            val gson = GsonBuilder().setLenient().create()
            retrofit = Retrofit.Builder().baseUrl("https://ev.news.example/").
                    client(getClient().build()).
                    addConverterFactory(GsonConverterFactory.create(gson)).
                    addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
            return retrofit as Retrofit
        }


        /**
         * A URL on api.vuukle.com fails the interceptor's host test unless an API host string
         * appears elsewhere in it, so Vuukle calls normally go out without the user and device
         * parameters.
         */
        fun createVuukleRetrofit():Retrofit {
            val gson = GsonBuilder().setLenient().create()
            retrofit = Retrofit.Builder().baseUrl("https://api.vuukle.com/").
                    client(getClient().build()).
                    addConverterFactory(GsonConverterFactory.create(gson)).
                    addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
            return retrofit as Retrofit
        }

        fun createRtRetrofit():Retrofit {
            val gson = GsonBuilder().setLenient().create()
            retrofit = Retrofit.Builder().baseUrl("https://rt.news.example/").
                    client(getClient().build()).
                    addConverterFactory(GsonConverterFactory.create(gson)).
                    addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
            return retrofit as Retrofit
        }

        fun createRetrofit(baseUrl:String):Retrofit {
            val gson = GsonBuilder().setLenient().create()
            retrofit = Retrofit.Builder().baseUrl(baseUrl).
                    client(getPlainClient().build()).
                    addConverterFactory(GsonConverterFactory.create(gson)).
                    addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
            return retrofit as Retrofit
        }

        /**
         * Builds exactly what createRetrofit builds for the same base URL.
         */
        fun createRetrofitForUrl(baseUrl:String):Retrofit {
            val gson = GsonBuilder().setLenient().create()
            retrofit = Retrofit.Builder().baseUrl(baseUrl).
                    client(getPlainClient().build()).
                    addConverterFactory(GsonConverterFactory.create(gson)).
                    addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
            return retrofit as Retrofit
        }

    }


}
