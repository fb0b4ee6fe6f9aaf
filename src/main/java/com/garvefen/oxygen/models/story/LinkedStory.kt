/*
 * Gson fills the id, headline and slug of a referenced story from the matching JSON keys, leaving
 * any absent one null.
 */
package com.garvefen.oxygen.models.story

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The story a collection's metadata points at.
 */
class LinkedStory {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("headline")
    @Expose
    var headline: String? = null

    @SerializedName("slug")
    @Expose
    var slug: String? = null
}
