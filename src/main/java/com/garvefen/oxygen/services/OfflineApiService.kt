/*
 * Declares Retrofit calls for collections by slug, advanced-search story lists and a single story
 * by slug. Paged calls take limit and offset and return a Flowable. The slug lookup returns a
 * Single, so it yields exactly one SlugStory or an error.
 */
package com.garvefen.oxygen.services

import com.garvefen.oxygen.models.collection.CollectionResponse
import com.garvefen.oxygen.models.search.AdvancedSearchStorieResults
import com.garvefen.oxygen.models.story.SlugStory

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

import io.reactivex.Flowable
import io.reactivex.Single

interface OfflineApiService {

    @GET("/api/v1/collections/{collections-slug}")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getCollectionApiService(
        @Path("collections-slug") slug: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("story-fields") storyFields : String
    ): Flowable<CollectionResponse>


    /**
     * With no leading slash, Retrofit resolves this path against the base URL's own path, while
     * paths starting with "/" replace that path.
     */
    @GET("api/v1/advanced-search")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getFreeStoriesAfterPublishAt(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("content-types") contentTypes: String,
        @Query("story-fields") fields: String,
        @Query("published-after") publishedAt: String): Flowable<AdvancedSearchStorieResults>

    @GET("api/v1/advanced-search")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getFreeStoriesList(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("content-types") contentTypes: String,
        @Query("story-fields") fields: String,
        @Query("sort") sort: String): Flowable<AdvancedSearchStorieResults>

    @GET("/api/v1/stories-by-slug")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getStoryDetailBySlug(
        @Query("slug") slug: String,
    ): Single<SlugStory>


}
