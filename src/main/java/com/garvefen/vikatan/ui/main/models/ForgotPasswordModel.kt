package com.garvefen.vikatan.ui.main.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer of the forgot-password and change-password endpoints. status "1" means success; the
 * server's text is in "msg", readable as message or msg.
 */
data class ForgotPasswordModel(
    @Expose
    @SerializedName("status")
    val status: String? = null,

    @Expose
    @SerializedName("msg")
    val message: String? = null
) {
    val msg: String?
        get() = message
}
