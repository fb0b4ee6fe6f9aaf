package app.data.remote

import android.content.Context
import com.garvefen.vikatan.services.GameSuccessApi
import com.garvefen.vikatan.ui.main.models.GameSuccessModel
import app.state.RequestParams
import qf.n_2
import qk.o_2
import tk.a_2

class GameSuccessRepository {

    companion object GameSuccessRepositoryFactory {

        var instance: GameSuccessRepository? = GameSuccessRepository()
        var compositeDisposable: a_2 = a_2()

        private var api: GameSuccessApi = RetrofitApiClient2.getRetrofit().b(GameSuccessApi::class.java)

        /**
         * Public here, so other classes can read them. Both throw at class load if
         * installationDetails, platform or deviceType is null.
         */
        val platform : String = RequestParams.instance.installationDetails?.platform!!
        val deviceType : String = RequestParams.instance.installationDetails?.deviceType!!


        @Synchronized

        fun getOrCreate(mCompositeDisposable: a_2): GameSuccessRepository? {
            compositeDisposable = mCompositeDisposable
            if(instance == null) instance = GameSuccessRepository()
            return instance
        }
    }
    /**
     * The body is passed to getSuccessResponse exactly as given.
     */
    fun fetchSuccess(mContext : Context, body : n_2) : o_2<GameSuccessModel> {
        return api.getSuccessResponse(body)
    }
}
