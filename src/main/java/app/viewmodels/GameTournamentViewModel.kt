/*
 * Requests the tournament list for a user from GameTournamentService, using its getInstance result
 * directly without a null check.
 */
package app.viewmodels

import android.app.Application
import com.garvefen.vikatan.GarveFen
import app.data.remote.GameTournamentService

class GameTournamentViewModel(application: Application = GarveFen.instance) :
    BaseViewModel(application) {

    fun getTournaments(userId: String) =
        GameTournamentService.getInstance(disposables).getGameTournament(mApplication, userId)
}
