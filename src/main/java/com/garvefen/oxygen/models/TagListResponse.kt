/*
 * Gson model for a tag list response; stories stays null if absent.
 */
package com.garvefen.oxygen.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.oxygen.models.story.Story

class TagListResponse {

    @Expose
    @SerializedName("stories")
    var stories: List<Story>? = null
}
