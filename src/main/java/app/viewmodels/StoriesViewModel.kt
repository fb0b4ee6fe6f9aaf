package app.viewmodels

import androidx.lifecycle.ViewModel
import com.garvefen.oxygen.models.StoriesAPIResponse
import com.garvefen.oxygen.services.StoriesListService
import qk.f_2
import tk.a_2

class StoriesViewModel : ViewModel(){

    /**
     * Declared var but never reassigned here. getCache hands out this same instance, so callers
     * share it with the requests below.
     */
    private var cache = a_2()

    fun getCache(): a_2 {
        return cache
    }

    fun getRelatedStories(
        page: Int,
        limit: Int,
        sectionId: String,
        storyIds: String
    ) : f_2<StoriesAPIResponse>{
        return StoriesListService.getInstance(cache).getRelatedStoryBySection(page, limit, sectionId, storyIds)
    }

    fun searchStoriesList(
        mSearchTerm: String,
        page: Int
    ): f_2<StoriesAPIResponse> {
        // Page size is fixed at 20, matching searchStories in SearchViewModel.
        return StoriesListService.getInstance(cache)
            .getStoriesListResponse(mSearchTerm, page, 20)
    }
}
