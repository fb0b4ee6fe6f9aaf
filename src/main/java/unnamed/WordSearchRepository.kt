package unnamed

import android.app.Application
import app.data.remote.RetrofitApiClient
import com.garvefen.vikatan.ui.main.models.games.WordSearchModel
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Loads word-search puzzles from the game corner API. The returned requests are not subscribed;
 * the caller adds its subscription to the container it passed to [getInstance].
 */
class WordSearchRepository private constructor() {

    private val api: WordSearchApi by lazy {
        RetrofitApiClient.createApiRetrofit().create(WordSearchApi::class.java)
    }

    fun fetchWordSearch(application: Application, gameId: String): Single<WordSearchModel> =
        api.getWordSearch(gameId)

    internal interface WordSearchApi {
        @GET("api/vikatan/v1/games/word-search?module=game_corner&view=word_search")
        fun getWordSearch(@Query("game_id") gameId: String): Single<WordSearchModel>
    }

    companion object {
        private val instance = WordSearchRepository()

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(compositeDisposable: CompositeDisposable): WordSearchRepository = instance
    }
}
