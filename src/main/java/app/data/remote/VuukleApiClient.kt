/*
 * Exposes the Vuukle comment-count endpoint through a single instance whose Retrofit service is
 * built once, when the companion initializes, from RetrofitApiClient.createVuukleRetrofit.
 * getInstance also overwrites DisposableHolder's shared CompositeDisposable with the caller's, so
 * DisposableHolder holds whichever disposable was passed last.
 */
package app.data.remote

import com.google.gson.JsonObject
import com.garvefen.vikatan.services.VuukleServiceAPI
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

class VuukleApiClient {

    companion object {
        private var instance:VuukleApiClient
        private val vuukleServiceApi: VuukleServiceAPI
        @Synchronized
        fun getInstance(mCompositeDisposable: CompositeDisposable):VuukleApiClient{
            DisposableHolder.compositeDisposable = mCompositeDisposable
            if(instance==null){
                instance= VuukleApiClient()
            }
            return instance
        }
        private val compositeDisposable: CompositeDisposable = CompositeDisposable()

        init {
            vuukleServiceApi = RetrofitApiClient.createVuukleRetrofit().create(VuukleServiceAPI::class.java)
            instance = VuukleApiClient()
        }
    }

    fun getCommentCount(articleId: String): Flowable<JsonObject> {
        // Returns a cold Flowable; the HTTP request runs only when it is subscribed.
        return vuukleServiceApi.getCommentcountByStory(articleId)
    }
}
