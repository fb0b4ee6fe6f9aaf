package repository

import app.data.remote.RetrofitApiClient
import com.garvefen.vikatan.services.LoginServiceApi
import com.google.gson.JsonObject
import io.reactivex.Single

class EventRepository {

    /**
     * Posts [body] to the ping service at [baseUrl], the address the remote config names. An empty
     * [userId] stands for a signed-out reader. Nothing is sent until the caller subscribes.
     */
    fun sendEvent(userId: String, body: JsonObject, baseUrl: String): Single<JsonObject> {
        return RetrofitApiClient.createRetrofit(baseUrl)
            .create(LoginServiceApi::class.java)
            .pingVikatanEvent(userId, body)
    }
}
