package com.garvefen.oxygen.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Whether the reader may open a paid collection. Null when the server did not say, which callers
 * treat as an error.
 */
class UserAccessModel {

    @SerializedName("granted")
    @Expose
    @get:JvmName("granted")
    var granted: Boolean? = null

    fun getGranted(): Boolean? {
        return granted
    }
}
