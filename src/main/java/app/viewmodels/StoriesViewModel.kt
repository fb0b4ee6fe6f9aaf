/*
 * Fetches story lists from StoriesListService, either related stories for a section or a term
 * search. Both come back as a Flowable built on this class's own CompositeDisposable.
 */
package app.viewmodels

import androidx.lifecycle.ViewModel
import com.garvefen.oxygen.models.StoriesAPIResponse
import com.garvefen.oxygen.services.StoriesListService
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

class StoriesViewModel : ViewModel(){

    private var cache = CompositeDisposable()

    /**
     * Exposes the container so callers can add to it or clear it, since the class never clears it
     * itself.
     */
    fun getCache(): CompositeDisposable {
        return cache
    }

    fun getRelatedStories(
        page: Int,
        limit: Int,
        sectionId: String,
        storyIds: String
    ) : Flowable<StoriesAPIResponse>{
        return StoriesListService.getInstance(cache).getRelatedStoryBySection(page, limit, sectionId, storyIds)
    }

    fun searchStoriesList(
        mSearchTerm: String,
        page: Int
    ): Flowable<StoriesAPIResponse> {
        // Uses the same fixed page size of 20 as SearchViewModel, but calls getStoriesListResponse
        // and yields StoriesAPIResponse.
        return StoriesListService.getInstance(cache)
            .getStoriesListResponse(mSearchTerm, page, 20)
    }
}
