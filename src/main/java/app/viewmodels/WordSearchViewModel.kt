/*
 * Fetches one word search game by id from WordSearchRepository, sharing the inherited disposables
 * and passing mApplication.
 */
package app.viewmodels

import android.app.Application
import com.garvefen.vikatan.GarveFen
import unnamed.WordSearchRepository

class WordSearchViewModel(application: Application = GarveFen.instance) :
    BaseViewModel(application) {

    fun getWordSearch(gameId: String) =

        WordSearchRepository.getInstance(disposables).fetchWordSearch(mApplication, gameId)
}
