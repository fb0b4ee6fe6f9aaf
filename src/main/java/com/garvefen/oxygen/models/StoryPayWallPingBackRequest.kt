package com.garvefen.oxygen.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Request body telling the server which paywalled stories the reader was shown.
 */
class StoryPayWallPingBackRequest {

    @SerializedName("story-ids")
    @Expose
    var storyIds: List<String>? = null
}
