/*
 * Fetches an author's stories through the API interface built from RetrofitApiClient and hands
 * them back as LiveData. The request runs on the io scheduler and its result arrives on the main
 * thread, where the caller's ErrorHandler is told how it went. Each call starts a new request with
 * a new LiveData.
 */
package com.garvefen.oxygen.services

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.story.Story
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AuthorProfileService {

    /**
     * Created from the shared client on first use, then reused by every later call.
     */
    private val authorProfileApiService: AuthorProfileApiService by lazy {
        RetrofitApiClient.getRetrofitApiClient().create(AuthorProfileApiService::class.java)
    }

    /**
     * Loads [limit] stories of the author from [offset] on. The returned LiveData receives the
     * stories on the main thread, after which [errorHandler] hears onAPISuccess; a failed request
     * leaves it empty and calls onAPIFailure.
     */
    @SuppressLint("CheckResult")
    fun getAuthorProfileStoriesResponse(
        authorId: String,
        offset: Int,
        limit: Int,
        errorHandler: ErrorHandler
    ): LiveData<List<Story>> {
        val stories = MutableLiveData<List<Story>>()
        authorProfileApiService.getStoriesByAuthorApiService(authorId, limit, offset, "story", STORY_FIELDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                stories.value = response.items?.mapNotNull { it?.story }.orEmpty()
                errorHandler.onAPISuccess()
            }, {
                errorHandler.onAPIFailure()
            })
        // Returned at once, before the request completes, so observers see no value until a
        // subscribe callback runs.
        return stories
    }

    private companion object {
        const val STORY_FIELDS =
            "id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,metadata"
    }
}
