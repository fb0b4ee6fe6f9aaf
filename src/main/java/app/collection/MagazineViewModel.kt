/*
 * Loads magazine data through a Retrofit service and publishes responses to one LiveData. Each
 * fetch runs the request on IO and delivers on the main thread. It stores the response and calls
 * onAPISuccess, or calls onAPIFailure once retries run out. Since all three fetches write the same
 * LiveData, the last to finish decides what observers see.
 */
package app.collection

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData
import app.viewmodels.BaseViewModel
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.latest.home.magazines.NewMagazineResponseModel
import com.garvefen.oxygen.services.RetrofitApiClient
import com.garvefen.oxygen.services.latest.IMagazineService
import com.garvefen.vikatan.GarveFen
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MagazineViewModel : BaseViewModel(GarveFen.getInstance()) {
    private val magazineService: IMagazineService =
        RetrofitApiClient.getRetrofitApiClient().create(IMagazineService::class.java)
    val magazineLiveData = MutableLiveData<NewMagazineResponseModel>()


    fun fetchMagazines(page: Int, size: Int, listener: ErrorHandler) {
        // retry(3) resubscribes after each of up to three failures, so there are at most four
        // attempts before onAPIFailure.
        disposables.add(magazineService.getMagazines(page, size).subscribeOn(Schedulers.io()).retry(3)
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                magazineLiveData.value = it
                listener.onAPISuccess()
            }) { t: Throwable? ->
                listener.onAPIFailure()

            })
    }

    fun fetchMagazineById(mag_id:Int,size:Long,from:Long,listener: ErrorHandler){
        disposables.add(magazineService.getMagazinesById(mag_id,size,from).subscribeOn(Schedulers.io()).retry(3)
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                magazineLiveData.value = it
                listener.onAPISuccess()
            }) { t: Throwable? ->
                listener.onAPIFailure()

            })
    }

    fun fetchMagazinePage(mag_id:Int,size:Int,page:Int,listener: ErrorHandler){
        // The offset is page * size, so page 0 starts at 0, and page 2 with size 10 starts at 20.
        // retry sits after observeOn, but resubscribing still passes through subscribeOn, so
        // retried requests also run on IO.
        disposables.add(magazineService.getMagazinesById(mag_id,size,page*size).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).retry(3).subscribe( {
                magazineLiveData.value = it
                listener.onAPISuccess()

            }) { t: Throwable? ->
                listener.onAPIFailure()

            })
    }


    class MagazineViewModelFactory(private val application: Application) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * Returns a new MagazineViewModel whatever modelClass asks for. The unchecked cast means a
         * wrong type fails only where the result is used.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MagazineViewModel() as T
        }
    }
}
