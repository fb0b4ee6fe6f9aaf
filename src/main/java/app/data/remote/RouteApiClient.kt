/*
 * Fetches a route's page-type JSON by building a new Retrofit on the plain client for the given
 * host on every call; getInstance hands out one eagerly created instance.
 */
package app.data.remote

import com.google.gson.JsonObject
import com.garvefen.vikatan.services.RouteJsonAPI
import io.reactivex.Flowable

class RouteApiClient {

    public fun getPageType2( path:String,host:String): Flowable<JsonObject> {
        var url = host
        // host becomes the Retrofit base URL, so any path in it must end in a slash.
        return RetrofitApiClient.createRetrofit(url).
                create(RouteJsonAPI::class.java).
                getPageType(path)


    }
    companion object {
        private var instance = RouteApiClient()

        @Synchronized
        fun getInstance(): RouteApiClient {
            if (instance == null) {
                instance = RouteApiClient()
            }
            return instance
        }
    }
}
