package com.garvefen.oxygen.services

import com.garvefen.oxygen.models.story.Story
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface MagazineServices {

    /**
     * Looks stories up by the ids they had in the earlier app, e.g. "vikatan-article-12", several
     * at once separated by commas.
     */
    @GET("/api/v1/stories-by-external-id")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getStoryByExternalId(
        @Query("ids") externalIds: String,
        @Query("fields") storyFields: String
    ): Single<ExternalIdStories>

    /**
     * The stories found, keyed by the external id they were asked for.
     */
    class ExternalIdStories {
        @SerializedName("stories")
        @Expose
        val mBookmarkMap: Map<String, Story?>? = null
    }
}
