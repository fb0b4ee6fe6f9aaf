package viewmodels

import androidx.lifecycle.ViewModel
import com.garvefen.oxygen.models.story.SlugStory
import com.garvefen.oxygen.services.OfflineApiService
import com.garvefen.oxygen.services.RetrofitApiClient
import io.reactivex.Single

/**
 * Looks a story up by its slug, for links that open a story.
 */
class SlugStoryViewModel : ViewModel() {

    fun getStoryBySlug(slug: String): Single<SlugStory> =
        RetrofitApiClient.getRetrofitApiClient().create(OfflineApiService::class.java)
            .getStoryDetailBySlug(slug)

    fun fetchSlugStory(slug: String): Single<SlugStory> = getStoryBySlug(slug)
}
