package com.garvefen.oxygen.services

import app.collection.c_2

import com.garvefen.oxygen.models.collection.CollectionResponse

import retrofit2.http.GET
import retrofit2.http.Headers

import qk.o_2

interface BreakingNewsApi {

    @GET("/api/v1/collections/breaking-news")
    @Headers("Content-Type: application/json; charset=utf-8")
    fun getBreakingNews(): o_2<CollectionResponse>


    /**
     * Root-relative path with no /api prefix; any path segment in BASE_URL is ignored.
     */
    @GET("/v1/mobile/header-magazines")
    fun getHomeWarpperApiService(): o_2<c_2>

}
