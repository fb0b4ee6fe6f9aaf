/*
 * Fetches game tournament data for a user through a GameTournamentApi Retrofit proxy that the
 * companion builds once; callers reach the shared service through getInstance and subscribe to the
 * returned Single themselves.
 */
package app.data.remote

import android.content.Context
import app.state.RequestParams
import com.garvefen.vikatan.services.GameTournamentApi
import com.garvefen.vikatan.ui.main.models.games.GameTournamentModel
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class GameTournamentService {



    /**
     * Only userId is sent; the request starts when the caller subscribes.
     */
    fun getGameTournament(mContext: Context, userId: String): Single<GameTournamentModel> {
        return api.getGameTournamentResponse(userId)
    }


    companion object GameTournamentServiceCompanion {

        private var instance: GameTournamentService = GameTournamentService()
        private var compositeDisposable: CompositeDisposable = CompositeDisposable()

        private var api: GameTournamentApi =
            RetrofitApiClient2.getRetrofit().create(GameTournamentApi::class.java)

        fun setCompositeDisposable(compositeDisposable: CompositeDisposable) {
            this.compositeDisposable = compositeDisposable
        }

        /**
         * Read once when the companion initializes; a null installationDetails or field makes !!
         * throw at that point.
         */
        private val platform: String = RequestParams.installationDetails?.platform!!
        private val deviceType: String = RequestParams.installationDetails?.deviceType!!

        /**
         * Each call replaces the held disposable with the one given and returns the instance
         * created at initialization.
         */
        @Synchronized
        fun getInstance(compositeDisposable: CompositeDisposable): GameTournamentService {

            setCompositeDisposable(compositeDisposable)

            if (instance == null) {
                instance = GameTournamentService()
            }

            return instance
        }
    }
}
