/*
 * Holds a stories response as Gson reads it; stories stays null when that key is absent.
 */
package com.garvefen.oxygen.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.oxygen.models.story.Story

class StoriesAPIResponse {

    @SerializedName("stories")
    @Expose
    var stories: List<Story>? = null
}
