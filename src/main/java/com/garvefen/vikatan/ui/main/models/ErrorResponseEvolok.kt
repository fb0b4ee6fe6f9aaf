package com.garvefen.vikatan.ui.main.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Error body returned by the Evolok login and session endpoints, for example
 * {"errorCode":"SESSION_HAS_EXPIRED","message":"..."}.
 */
data class ErrorResponseEvolok(
    @Expose
    @SerializedName("errorCode")
    val errorCode: String? = null,

    @Expose
    @SerializedName("message")
    val message: String? = null
)
