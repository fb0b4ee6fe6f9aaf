package com.garvefen.oxygen.models.search

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.oxygen.models.story.Story

/**
 * One page of search results. total counts every match, not just this page.
 */
class AdvancedSearchStorieResults {

    @SerializedName("total")
    @Expose
    var total: Int? = null

    @SerializedName("stories")
    @Expose
    var stories: List<Story>? = null
}
