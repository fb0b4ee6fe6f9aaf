/*
 * Declares the Retrofit calls for story lists: latest, related by section, by tag, and free-text
 * search. The first three call api/v1/stories, and search calls api/v1/advanced-search. Each takes
 * limit and offset for paging and fields to pick the returned attributes, and emits one parsed
 * page through a Flowable.
 */
package com.garvefen.oxygen.services

import com.garvefen.oxygen.models.StoriesAPIResponse
import com.garvefen.oxygen.models.search.AdvancedSearchStorieResults

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

import io.reactivex.Flowable

interface StoriesListApiService {

    @GET("api/v1/stories")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getLatestStoriesList(
        @Query(value = "limit") limit: Int,
        @Query(value = "fields") fields: String,
        @Query(value = "offset") offset: Int
    ): Flowable<StoriesAPIResponse>


    /**
     * Limits results to sectionId and passes not_story_content_ids as not-story-content-ids, so
     * the caller can leave out stories it already shows.
     */
    @GET("api/v1/stories")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getRelatedStoriesList(
        @Query(value = "limit") limit: Int,
        @Query(value = "fields") fields: String,
        @Query(value = "offset") offset: Int,
        @Query(value = "section-id") sectionId: String,
        @Query(value = "not-story-content-ids") not_story_content_ids: String
    ): Flowable<StoriesAPIResponse>

    /**
     * Filters api/v1/stories by tag name, and otherwise pages just like getLatestStoriesList.
     */
    @GET("api/v1/stories")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getTagStoriesList(
        @Query(value = "tag") tagName: String,
        @Query(value = "limit") limit: Int,
        @Query(value = "fields") fields: String,
        @Query(value = "offset") offset: Int

    ): Flowable<StoriesAPIResponse>


    @GET("api/v1/advanced-search")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getSearchStoriesList(
        @Query(value = "q") searchText: String,
        @Query(value = "limit") limit: Int,
        @Query(value = "offset") offset: Int,
        @Query(value = "content-types") content_type: String,
        @Query(value = "fields") fields: String,
    ): Flowable<AdvancedSearchStorieResults>
}
