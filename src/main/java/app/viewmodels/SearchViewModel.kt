/*
 * Runs an advanced story search through StoriesListService with BaseViewModel's disposables and
 * returns the Flowable of results.
 */
package app.viewmodels

import android.app.Application
import com.garvefen.oxygen.models.search.AdvancedSearchStorieResults
import com.garvefen.oxygen.services.StoriesListService
import com.garvefen.vikatan.GarveFen
import io.reactivex.Flowable

class SearchViewModel @JvmOverloads constructor(
    application: Application = GarveFen.getInstance()
) : BaseViewModel(application) {

    fun searchStories(
        mSearchTerm: String,
        page: Int
    ): Flowable<AdvancedSearchStorieResults> {
        // The page size is fixed at 20, and page is passed through as given.
        return StoriesListService.getInstance(disposables)
            .getSearchStoryListResponse(mSearchTerm, page, 20)
    }
}
