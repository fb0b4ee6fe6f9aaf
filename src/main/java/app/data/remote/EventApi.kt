package app.data.remote

import app.state.RequestParams
import com.garvefen.vikatan.services.LoginServiceApi
import com.google.gson.JsonObject
import io.reactivex.Single

class EventApi {

    /**
     * Posts [payload] to the ping service at [baseUrl], the address the remote config names. An
     * empty [userId] stands for a signed-out reader. Nothing is sent until the caller subscribes.
     */
    fun sendPing(userId: String, payload: JsonObject, baseUrl: String): Single<JsonObject> {
        return RetrofitApiClient.createRetrofit(baseUrl)
            .create(LoginServiceApi::class.java)
            .pingVikatanEvent(userId, payload)
    }

    companion object {

        /**
         * The platform of the stored installation details, "android" while none are stored.
         */
        @JvmStatic
        fun getPlatform(): String = RequestParams.installationDetails?.platform ?: "android"

        /**
         * The device type of the stored installation details, "mobile" while none are stored.
         */
        @JvmStatic
        fun getDeviceType(): String = RequestParams.installationDetails?.deviceType ?: "mobile"
    }
}
