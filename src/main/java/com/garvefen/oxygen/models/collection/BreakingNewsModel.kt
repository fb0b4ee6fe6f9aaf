package com.garvefen.oxygen.models.collection

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A breaking news item: its headline and, when it has one, the story it links to.
 */
class BreakingNewsModel {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("headline")
    @Expose
    var headline: String? = null

    @SerializedName("linked-story-slug")
    @Expose
    var linkedStorySlug: String? = null
}
