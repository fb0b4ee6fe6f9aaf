/*
 * Fetches the game home data from GameHomeRepository, failing with NullPointerException if
 * getOrCreate returns null.
 */
package app.viewmodels

import android.app.Application
import com.garvefen.vikatan.GarveFen
import app.data.remote.GameHomeRepository

class GameHomeViewModel(application: Application = GarveFen.instance) :
    BaseViewModel(application) {

    fun getGameHome() = GameHomeRepository.getOrCreate(disposables)!!.fetchGameHome(mApplication)
}
