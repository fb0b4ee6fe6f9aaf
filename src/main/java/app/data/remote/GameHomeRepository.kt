/*
 * Provides a singleton that fetches the game home screen as an RxJava Single from GameHomeApi,
 * which is built on the general Retrofit client. getOrCreate stores the caller's disposable and
 * returns the shared instance.
 */
package app.data.remote

import android.content.Context
import com.garvefen.vikatan.services.GameHomeApi
import com.garvefen.vikatan.ui.main.models.GameHomeModel
import app.state.RequestParams
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class GameHomeRepository {

    companion object GameHomeRepositoryFactory {

        var instance: GameHomeRepository? = GameHomeRepository()
        var compositeDisposable: CompositeDisposable = CompositeDisposable()
        private var api: GameHomeApi = RetrofitApiClient2.getRetrofit().create(GameHomeApi::class.java)

        /**
         * Evaluated with !! when the companion initializes, so installationDetails must already
         * hold both platform and deviceType.
         */
        private val platform : String = RequestParams.instance.installationDetails?.platform!!
        private val deviceType : String = RequestParams.instance.installationDetails?.deviceType!!

        @Synchronized
        fun getOrCreate(mCompositeDisposable: CompositeDisposable): GameHomeRepository? {
            compositeDisposable = mCompositeDisposable
            if(instance == null) instance = GameHomeRepository()
            return instance
        }
    }
    fun fetchGameHome(mContext : Context) : Single<GameHomeModel> {
        return api.getGameResponse()
    }
}
