package com.garvefen.oxygen.models.story

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The response of the story-by-slug request.
 */
class SlugStory {

    /**
     * An empty story stands in when the response has none.
     */
    @SerializedName("story")
    @Expose
    var story: Story = Story()
}
