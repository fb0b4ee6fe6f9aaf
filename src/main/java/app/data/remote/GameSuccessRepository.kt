/*
 * Provides a singleton that posts a JSON body to GameSuccessApi and returns the result as an
 * RxJava Single of GameSuccessModel. The API proxy comes from the general Retrofit client.
 */
package app.data.remote

import android.content.Context
import com.garvefen.vikatan.services.GameSuccessApi
import com.garvefen.vikatan.ui.main.models.GameSuccessModel
import app.state.RequestParams
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class GameSuccessRepository {

    companion object GameSuccessRepositoryFactory {

        var instance: GameSuccessRepository? = GameSuccessRepository()
        var compositeDisposable: CompositeDisposable = CompositeDisposable()

        private var api: GameSuccessApi = RetrofitApiClient2.getRetrofit().create(GameSuccessApi::class.java)

        /**
         * Public here, and read with !! at companion initialization, so a missing platform or
         * deviceType makes the first access to the companion fail.
         */
        val platform : String = RequestParams.instance.installationDetails?.platform!!
        val deviceType : String = RequestParams.instance.installationDetails?.deviceType!!


        /**
         * The annotation still applies to getOrCreate despite the blank line after it.
         */
        @Synchronized

        fun getOrCreate(mCompositeDisposable: CompositeDisposable): GameSuccessRepository? {
            compositeDisposable = mCompositeDisposable
            if(instance == null) instance = GameSuccessRepository()
            return instance
        }
    }
    fun fetchSuccess(mContext : Context, body : JsonObject) : Single<GameSuccessModel> {
        return api.getSuccessResponse(body)
    }
}
