package com.garvefen.vikatan.services

import com.google.gson.JsonObject
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

interface RouteJsonAPI {

    /**
     * Asks the site which kind of page [path] is. The answer carries "pageType" (story-page,
     * section-page, ...) and, for collection pages, the collection under "data".
     */
    @GET("route-data.json")
    fun getPageType(@Query("path") path: String): Flowable<JsonObject>
}
