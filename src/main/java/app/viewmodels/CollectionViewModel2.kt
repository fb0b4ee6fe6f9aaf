/*
 * Serves magazine data for one collection, named by entityId, through a MagazineService that is
 * created on first use and then reused by all three methods. Each method returns the service's
 * LiveData, or null if no service exists, so callers observe results. The nested factory lets
 * ViewModelProvider build the class from a collection slug.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.data.remote.MagazineService
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.collection.MagazineResponse
import com.garvefen.vikatan.GarveFen
import io.reactivex.disposables.CompositeDisposable
import java.io.File

class CollectionViewModel2(
    private val entityId: String,
    application: Application = GarveFen.getInstance()
) : BaseViewModel(application) {

    /**
     * Whichever method runs first creates the service. The null check repeated in each method
     * keeps it to one instance per view model.
     */
    private var magazineService: MagazineService? = null
    private val cache = CompositeDisposable()

    /**
     * The slug picks the magazine directly; entityId plays no part here.
     */
    fun getMagazine(errorHandler: ErrorHandler, slug: String): LiveData<MagazineResponse>? {
        if (magazineService == null) {
            magazineService = MagazineService()
        }
        return magazineService?.getMagazine(errorHandler, slug)
    }

    fun getMagazinesByDate(
        errorHandler: ErrorHandler,
        afterDate: String,
        beforeDate: String
    ): LiveData<MagazineResponse>? {
        if (magazineService == null) {
            magazineService = MagazineService()
        }
        // entityId limits the date-range query to this collection; afterDate and beforeDate pass
        // through as strings.
        return magazineService?.getMagazinesByDate(errorHandler, entityId, afterDate, beforeDate)
    }

    fun downloadMagazine(magazineSlug: String?, fileDir: File): LiveData<Boolean>? {
        if (magazineService == null) {
            magazineService = MagazineService()
        }
        // A null magazineSlug is forwarded unchanged; the Boolean LiveData carries the outcome.
        return magazineService?.downloadMagazine(magazineSlug, fileDir)
    }

    class CollectionViewModelFactory(private val collectionSlug: String) :
        ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The unchecked cast holds only when modelClass is CollectionViewModel2. The slug
            // becomes entityId, and the Application defaults to GarveFen.getInstance().
            return CollectionViewModel2(collectionSlug) as T
        }
    }
}
