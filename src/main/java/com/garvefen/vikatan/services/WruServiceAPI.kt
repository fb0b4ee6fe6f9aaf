/*
 * Retrofit interface for one service path: two paged article fetches and an event post, each
 * returned as an RxJava Observable.
 */
package com.garvefen.vikatan.services

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.garvefen.vikatan.ui.main.b.ArticleItem
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface WruServiceAPI {
    /**
     * Query values are appended after the fixed ones; only st differs from the recommendation
     * call.
     */
    @GET("/130922?source=true&st=vapparticlescroll")
    fun getInfiniteArticles(@Query("cid") cid: String, @Query("uid") uid: String, @Query("count") count: String, @Query("offset") offset: String): Observable<ArrayList<ArticleItem>>

    @GET("/130922?source=true&st=vapparticle")
    fun getRecommendationArticles(@Query("cid") cid: String, @Query("uid") uid: String, @Query("count") count: String, @Query("offset") offset: String): Observable<ArrayList<ArticleItem>>

    /**
     * Posts any JSON element; the reply is read as a raw JSON object.
     */
    @POST("/130922/user")
    fun callWruEvent(@Body data: JsonElement?): Observable<JsonObject>
}
