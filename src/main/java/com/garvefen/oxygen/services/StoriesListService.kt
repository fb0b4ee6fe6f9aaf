package com.garvefen.oxygen.services

import com.garvefen.oxygen.models.StoriesAPIResponse
import com.garvefen.oxygen.models.search.AdvancedSearchStorieResults
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

/**
 * Story lists by search term, section and tag. Pages count from 0, so page n asks for the items
 * from n * size on. Every call returns an unsubscribed stream; nothing is sent until the caller
 * subscribes.
 */
class StoriesListService private constructor() {

    private val storiesListApiService: StoriesListApiService by lazy {
        RetrofitApiClient.getRetrofitApiClient().create(StoriesListApiService::class.java)
    }

    fun getSearchStoryListResponse(
        searchTerm: String,
        page: Int,
        size: Int
    ): Flowable<AdvancedSearchStorieResults> {
        return storiesListApiService.getSearchStoriesList(searchTerm, size, page * size, "story", STORY_FIELDS)
    }

    /**
     * Stories of the section; [storyIds] lists story content ids to leave out, comma separated.
     */
    fun getRelatedStoryBySection(
        page: Int,
        limit: Int,
        sectionId: String,
        storyIds: String
    ): Flowable<StoriesAPIResponse> {
        return storiesListApiService.getRelatedStoriesList(limit, STORY_FIELDS, page * limit, sectionId, storyIds)
    }

    /**
     * Stories carrying the tag [tagName].
     */
    fun getStoriesListResponse(tagName: String, page: Int, size: Int): Flowable<StoriesAPIResponse> {
        return storiesListApiService.getTagStoriesList(tagName, size, STORY_FIELDS, page * size)
    }

    companion object {
        private const val STORY_FIELDS =
            "id,hero-image-s3-key,sections,headline,authors,created-at,hero-image-caption,story-content-id,alternative,hero-image-metadata,slug,last-published-at,published-at,first-published-at,story-template,subheadline,author-name,access-level-values,access,url,metadata"

        private val instance = StoriesListService()

        /**
         * Every caller shares the one service. The calls return unsubscribed streams, so the
         * caller's [compositeDisposable] stays in charge of whatever it subscribes.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(compositeDisposable: CompositeDisposable): StoriesListService = instance
    }
}
