package com.garvefen.vikatan.ui.main.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer of the games home endpoint: the games on offer.
 */
data class GameHomeModel(
    @Expose
    @SerializedName("status")
    val status: String? = null,

    @Expose
    @SerializedName("msg")
    val msg: String? = null,

    @Expose
    @SerializedName("game_names")
    val gameNameList: ArrayList<GameNameList>? = null
)
