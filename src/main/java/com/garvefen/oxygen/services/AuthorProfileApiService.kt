/*
 * Declares the Retrofit endpoint that pages through an author's collection, where Retrofit fills
 * {AUTHOR_ID} from author_id and sends the other parameters as query strings.
 */
package com.garvefen.oxygen.services

import com.garvefen.oxygen.models.collection.CollectionResponse

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

import io.reactivex.Flowable

interface AuthorProfileApiService {

    @GET("/api/v1/authors/{AUTHOR_ID}/collection")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getStoriesByAuthorApiService(
        @Path("AUTHOR_ID") author_id: String,
        @Query(value = "limit") limit: Int,
        @Query(value = "offset") offset: Int,
        @Query(value = "item-type") item_type: String,
        @Query(value = "story-fields") story_fields: String
    ): Flowable<CollectionResponse>



}
