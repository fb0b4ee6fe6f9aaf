/*
 * Fetches a story by slug through an OfflineApiService built from RetrofitApiClient.
 */
package app.viewmodels

import androidx.lifecycle.ViewModel
import com.garvefen.oxygen.models.story.SlugStory
import com.garvefen.oxygen.services.OfflineApiService
import com.garvefen.oxygen.services.RetrofitApiClient
import io.reactivex.Single

/**
 * Loads the horoscope story of the day.
 */
class RasipalanViewModel : ViewModel() {

    /**
     * Creates a service proxy on every call; the request runs only once the Single is subscribed.
     */
    fun loadStoryBySlug(slug: String): Single<SlugStory> =
        RetrofitApiClient.getRetrofitApiClient().create(OfflineApiService::class.java)
            .getStoryDetailBySlug(slug)
}
