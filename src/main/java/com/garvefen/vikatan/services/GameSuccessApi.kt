package com.garvefen.vikatan.services

import com.garvefen.vikatan.ui.main.models.GameSuccessModel
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface GameSuccessApi {

    /**
     * Reports a finished game; the body names the action in its "view" field.
     */
    @POST("api/vikatan/v1/games/game_corner.php")
    fun getSuccessResponse(@Body body: JsonObject): Single<GameSuccessModel>
}
