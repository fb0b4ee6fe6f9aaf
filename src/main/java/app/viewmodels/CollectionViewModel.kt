/*
 * Loads a collection's bulk table models as LiveData through a CollectionService created on first
 * use and then reused. Each loadCollection call replaces collectionResponse with a fresh LiveData,
 * so observers must subscribe to the new value.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.BulkTableModel
import com.garvefen.oxygen.services.CollectionService
import com.garvefen.vikatan.GarveFen

class CollectionViewModel(private val collectionSlug: String, application: Application = GarveFen.instance) :
    BaseViewModel(application) {

    var collectionResponse: LiveData<List<BulkTableModel>>? = null
        private set
    private var collectionService: CollectionService? = null


    fun loadCollection(page: Int, size: Int, errorHandler: ErrorHandler, forcePage: Boolean = false) {
        if (collectionService == null) {
            collectionService = CollectionService()
        }
        // Unlike the author loader, page is passed through unmultiplied, with a fixed 5 between it
        // and size; forcePage defaults to false.
        collectionResponse =
            collectionService?.getCollectionResponse(
                collectionSlug,
                 page,
                5,
                size,
                errorHandler,
                forcePage
            )
    }


    class CollectionViewModelFactory(
        private val application: Application,
        private val collectionSlug: String
    ) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Uses the default GarveFen.instance, not the application argument.
            return CollectionViewModel(collectionSlug) as T
        }
    }
}
