/*
 * Each call builds a Retrofit service from RetrofitApiClient and returns the unsubscribed Single:
 * either a story by slug, or the story collections that hold a story id.
 */
package app.viewmodels

import androidx.lifecycle.ViewModel
import com.garvefen.oxygen.models.collection.StoryCollectionsResponse
import com.garvefen.oxygen.models.story.SlugStory
import com.garvefen.oxygen.services.OfflineApiService
import com.garvefen.oxygen.services.RetrofitApiClient
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

/**
 * Loads a video story and the collections it belongs to.
 */
class VideoViewModel : ViewModel() {

    fun getStoryBySlug(slug: String): Single<SlugStory> =
        RetrofitApiClient.getRetrofitApiClient().create(OfflineApiService::class.java)
            .getStoryDetailBySlug(slug)

    /**
     * A null storyId is sent as an empty string in the story-id path segment.
     */
    fun getStoryCollections(storyId: String?): Single<StoryCollectionsResponse> =
        RetrofitApiClient.getRetrofitApiClient().create(StoryCollectionsApi::class.java)
            .getStoryCollections(storyId.orEmpty())

    internal interface StoryCollectionsApi {
        // The leading slash makes Retrofit resolve this path from the host root of the base URL,
        // dropping any path the base URL has.
        @GET("/api/v1/stories/{story-id}/story-collections")
        @Headers("Content-Type: application/json; charset=utf-8")
        fun getStoryCollections(@Path("story-id") storyId: String): Single<StoryCollectionsResponse>
    }
}
