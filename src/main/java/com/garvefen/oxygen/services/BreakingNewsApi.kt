/*
 * Declares two Retrofit GET calls, breaking news and header magazines, each returning a Single
 * that emits one parsed response or an error.
 */
package com.garvefen.oxygen.services

import app.collection.CollectionResponse2

import com.garvefen.oxygen.models.collection.CollectionResponse

import retrofit2.http.GET
import retrofit2.http.Headers

import io.reactivex.Single

interface BreakingNewsApi {

    @GET("/api/v1/collections/breaking-news")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getBreakingNews(): Single<CollectionResponse>


    @GET("/v1/mobile/header-magazines")
    fun getHomeWarpperApiService(): Single<CollectionResponse2>

}
