package com.garvefen.vikatan.ui.main.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer of the download-limit and feedback endpoints. status "1" means the request succeeded
 * (for the limit check: the download may start); allowed is "1" when the reader still has
 * downloads left. message is the server's text to show otherwise.
 */
data class DownloadLimitModel(
    @Expose
    @SerializedName("status")
    val status: String? = null,

    @Expose
    @SerializedName("msg")
    val message: String? = null,

    @Expose
    @SerializedName("allowed")
    val allowed: String? = null
)
