/*
 * Posts a game result body through GameSuccessRepository.fetchSuccess with the inherited
 * disposables and mApplication; a null getOrCreate result throws NullPointerException.
 */
package app.viewmodels

import android.app.Application
import com.google.gson.JsonObject
import com.garvefen.vikatan.GarveFen
import app.data.remote.GameSuccessRepository

class GameSuccessViewModel(application: Application = GarveFen.instance) :
    BaseViewModel(application) {
    fun submitGameSuccess(body: JsonObject) =
        GameSuccessRepository.getOrCreate(disposables)!!.fetchSuccess(mApplication, body)
}
