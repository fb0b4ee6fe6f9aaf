/*
 * Hands out the home wrapper API service from BreakingNewsService, sharing this view model's own
 * CompositeDisposable, since it extends ViewModel rather than BaseViewModel.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garvefen.oxygen.services.BreakingNewsService
import io.reactivex.disposables.CompositeDisposable

class BreakingNewsViewModel() : ViewModel() {

    private var disposables = CompositeDisposable()

    /**
     * Each call passes the same disposables container to getInstance and returns
     * getHomeWarpperApiService's result as is.
     */
    fun getBreakingNewsService() =
        BreakingNewsService.getInstance(disposables).getHomeWarpperApiService()


    class BreakingNewsViewModelFactory(
        private val application: Application,
        private val collectionSlug: String
    ) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return BreakingNewsViewModel() as T
        }
    }
}
