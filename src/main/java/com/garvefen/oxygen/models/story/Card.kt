package com.garvefen.oxygen.models.story

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A card of a story: a run of story elements shown together, such as one update of a live blog or
 * one item of a listicle.
 */
class Card {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("story-elements")
    @Expose
    @get:JvmName("storyElements")
    var storyElements: List<StoryElement> = emptyList()

    @SerializedName("card-added-at")
    @Expose
    var cardAddedAt: Long = 0

    fun getStoryElements(): List<StoryElement> {
        return storyElements
    }
}
