package com.garvefen.oxygen.models.story

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A label and value pair from story metadata, such as a review rating whose value is the score.
 */
class ExtraData {

    @SerializedName("label")
    @Expose
    var label: String? = null

    @SerializedName("value")
    @Expose
    private var value: String? = null

    fun value(): String? {
        return value
    }
}
