package com.garvefen.vikatan.services

import com.google.gson.JsonObject
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

interface VuukleServiceAPI {

    /**
     * The answer maps each article id under "data" to its comment count.
     */
    @GET("api/v1/comments/count")
    fun getCommentcountByStory(@Query("articleIds") articleId: String): Flowable<JsonObject>
}
