/*
 * Declares the single Retrofit call that fetches the game-corner home screen as a GameHomeModel.
 */
package com.garvefen.vikatan.services

import com.garvefen.vikatan.ui.main.models.GameHomeModel
import io.reactivex.Single
import retrofit2.http.GET

interface GameHomeApi {

    @GET("api/vikatan/v1/games/home?module=game_corner&view=home")
    fun getGameResponse(): Single<GameHomeModel>
}
