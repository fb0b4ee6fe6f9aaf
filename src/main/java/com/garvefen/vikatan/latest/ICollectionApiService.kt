/*
 * Declares Retrofit GET calls for the collection endpoints, where each method argument becomes a
 * query-string value or, in one case, a path segment. All but one return a Flowable of
 * CollectionResponse2, so the body is parsed into that type and delivered to whoever subscribes.
 * Most calls page by offset and limit. The home call pages by page number instead, and the
 * header-magazines call takes no arguments at all.
 */
package com.garvefen.vikatan.latest

import app.collection.CollectionResponse2
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface ICollectionApiService {

    /**
     * A leading slash resolves the path from the host root of the Retrofit base URL, dropping any
     * path the base URL carries.
     */
    @GET("/v1/mobile/collection")
    @Headers( "Content-Type: application/json; charset=utf-8")
    fun getCollectionApiService(  @Query("slug") collectionId: String,
                                  @Query("limit") limit: Int,
                                  @Query("offset") offset: Int,
                                  @Query("story-fields") story_fields: String,
    ): Flowable<CollectionResponse2>


    /**
     * The fixed depth=1 stays in the URL and the query arguments are appended after it, so
     * slug=news, limit=10, offset=0 gives ?depth=1&slug=news&limit=10&offset=0 followed by
     * story-fields.
     */
    @GET("/v1/mobile/app-collection?depth=1")
    @Headers( "Content-Type: application/json; charset=utf-8")
    fun getCollectionApiServiceDepth(  @Query("slug") collectionId: String,
                                           @Query("limit") limit: Int,
                                           @Query("offset") offset: Int,
                                           @Query("story-fields") story_fields: String,
    ): Flowable<CollectionResponse2>

    /**
     * Unlike the depth variant above, depth is passed by the caller, together with
     * user-preference, platform, version, device id and si values.
     */
    @GET(" /v1/mobile/app-collection")
    @Headers( "Content-Type: application/json; charset=utf-8")
    fun getDiscoverCollectionApiService(  @Query("slug") collectionId: String,
                                           @Query("limit") limit: Int,
                                           @Query("offset") offset: Int,
                                           @Query("story-fields") story_fields: String,
                                          @Query("user-preferences") user_preferencess: String,
                                          @Query("platform") platform: String,
                                          @Query("version") version: String,
                                          @Query("deviceid") device: String,
                                          @Query("si") si: String,
                                          @Query("depth") depth: Int,
    ): Flowable<CollectionResponse2>

    /**
     * Takes the same arguments as the discover call plus sectionIds, whose key is camel-case
     * unlike the hyphenated keys.
     */
    @GET(" /v1/mobile/mobile-collection")
    @Headers( "Content-Type: application/json; charset=utf-8")
    fun getMobileCollectionApiService(@Query("slug") collectionId: String,
                                      @Query("limit") limit: Int,
                                      @Query("offset") offset: Int,
                                      @Query("story-fields") story_fields: String,
                                      @Query("user-preferences") user_preferencess: String,
                                      @Query("platform") platform: String,
                                      @Query("version") version: String,
                                      @Query("deviceid") device: String,
                                      @Query("si") si: String,
                                      @Query("depth") depth: Int,
                                      @Query("sectionIds") section_ids: String,
    ): Flowable<CollectionResponse2>


    /**
     * Pages with a page number under the "page" key rather than an offset.
     */
    @GET("/v1/mobile/home-collection")
    @Headers( "Content-Type: application/json; charset=utf-8")
    fun getHOmeCollectionApiService(  @Query("slug") collectionId: String,
                                          @Query("limit") limit: Int,
                                          @Query("page") page: Int,
                                          @Query("story-fields") story_fields: String,
                                          @Query("user-preferences") user_preferencess: String,
                                          @Query("platform") platform: String,
                                          @Query("version") version: String,
                                          @Query("deviceid") device: String,
                                          @Query("si") si: String,
    ): Flowable<CollectionResponse2>

    @GET("/v1/mobile/header-magazines")
    fun getHomeWarpperApiService(): Flowable<CollectionResponse2>



    /**
     * Sits under /v1/api rather than /v1/mobile and sends the story fields under the key
     * "storyFields", not "story-fields".
     */
    @GET("/v1/api/otherdomain-collection")
    @Headers( "Content-Type: application/json; charset=utf-8")
    fun getOtherCollectionAudioApiService(  @Query("slug") collectionId: String,
                                          @Query("limit") limit: Int,
                                          @Query("offset") offset: Int,
                                          @Query("storyFields") story_fields: String,
    ): Flowable<CollectionResponse2>



    /**
     * Without a leading slash, this path is resolved relative to the base URL's own path.
     * articleID is substituted into the path, and the untyped Any result leaves interpreting the
     * body to the caller.
     */
    @GET("api/v1/stories/{articleID}/related-stories")
    @Headers( "Content-Type: application/json; charset=utf-8")
    fun geRelatedArticleApiService(  @Path("articleID") articleID: String,
                                     @Query("section-id") section_id: String,
    ): Flowable<Any>

}
