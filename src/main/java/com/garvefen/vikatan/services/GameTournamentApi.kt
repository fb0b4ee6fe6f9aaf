/*
 * Declares one Retrofit call for the game-corner tournament list; Retrofit appends usrid after the
 * fixed module and view query parameters.
 */
package com.garvefen.vikatan.services

import com.garvefen.vikatan.ui.main.models.games.GameTournamentModel
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface GameTournamentApi {

    @GET("api/vikatan/v1/games/tournament?module=game_corner&view=game_list")
    fun getGameTournamentResponse(@Query("usrid") userId: String): Single<GameTournamentModel>
}
