/*
 * Loads one story either directly by slug as a Single, or through OfflineService's free-article
 * lookups, whose LiveData is stored in story. Each load call replaces story, so getStory returns
 * the result of the last load, or null before any load. All OfflineService work shares one
 * CompositeDisposable, which is cleared when the view model is discarded.
 */
package app.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.garvefen.oxygen.models.story.SlugStory
import com.garvefen.oxygen.services.OfflineApiService
import com.garvefen.oxygen.services.RetrofitApiClient
import io.reactivex.Single
import com.garvefen.oxygen.services.OfflineService
import io.reactivex.disposables.CompositeDisposable

class StoryViewModel : ViewModel() {
    /**
     * Stays null until loadFreeStory or loadFreeStoryAfter runs.
     */
    private var story: LiveData<SlugStory>? = null
    private var offlineService: OfflineService? = null
    private val cache = CompositeDisposable()

    fun getStory(): LiveData<SlugStory>? {
        return story
    }

    /**
     * Looks a story up by its slug; nothing is kept in [story].
     */
    fun getStoryBySlug(slug: String): Single<SlugStory> =
        RetrofitApiClient.getRetrofitApiClient().create(OfflineApiService::class.java)
            .getStoryDetailBySlug(slug)

    /**
     * Looks up the free article by slug, issue, story and author IDs, and hands the listener on to
     * OfflineService.
     */
    fun loadFreeStory(
        storySlug: String, magazineIssueId: Int, storyId: Int, authorId: Int,
        storyListener: OfflineService.StoryListener
    ) {
        if (offlineService == null) {
            offlineService = OfflineService()
        }
        story = OfflineService.getInstance(cache)
            .getFreeArticleFromAdvancedSearch(
                storySlug,
                magazineIssueId,
                storyId,
                authorId,
                storyListener
            )
    }

    /**
     * Same lookup as loadFreeStory, but a published-after date and a timestamp replace the author
     * ID. This selects the other getFreeArticleFromAdvancedSearch overload.
     */
    fun loadFreeStoryAfter(
        storySlug: String, magazineIssueId: Int, storyId: Int, publishedAfter: String,
        timeStamp: Int, storyListener: OfflineService.StoryListener
    ) {
        if (offlineService == null) {
            offlineService = OfflineService()
        }
        story = OfflineService.getInstance(cache)
            .getFreeArticleFromAdvancedSearch(
                storySlug,
                magazineIssueId,
                storyId,
                publishedAfter,
                timeStamp,
                storyListener
            )
    }

    override fun onCleared() {
        // Clearing before super disposes whatever OfflineService added to the container, and clear
        // leaves the container usable, unlike dispose.
        cache.clear()
        super.onCleared()
    }
}
