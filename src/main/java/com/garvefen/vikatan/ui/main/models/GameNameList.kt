package com.garvefen.vikatan.ui.main.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One game listed on the games home screen.
 */
data class GameNameList(
    @Expose
    @SerializedName("game_name")
    val gameName: String? = null,

    @Expose
    @SerializedName("game_img")
    val gameImage: String? = null
)
