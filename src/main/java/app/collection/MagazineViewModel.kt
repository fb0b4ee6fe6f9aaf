package app.collection

import android.app.Application
import androidx.lifecycle.k0_2
import androidx.lifecycle.l0_2
import androidx.lifecycle.u_2
import app.viewmodels.BaseViewModel
import com.garvefen.oxygen.ErrorHandler
import com.garvefen.oxygen.models.latest.home.magazines.NewMagazineResponseModel
import com.garvefen.oxygen.services.RetrofitApiClient
import com.garvefen.oxygen.services.latest.IMagazineService
import com.garvefen.vikatan.GarveFen

class MagazineViewModel : BaseViewModel(GarveFen.getInstance()) {
    private val magazineService: IMagazineService =
        RetrofitApiClient.retrofitApiClient.create(IMagazineService::class.java)
    /**
     * Shared by all three fetch methods. Each success replaces the previous value, and a failure
     * leaves it untouched.
     */
    val magazineLiveData = u_2<NewMagazineResponseModel>()


    fun fetchMagazines(page: Int, size: Int, listener: ErrorHandler) {
        disposables.a(magazineService.getMagazines(page, size).D(ll.a_2.a()).w(3)
            .q(sk.a_2.a()).y({
                magazineLiveData.o(it)
                listener.onAPISuccess()
            }) { t: Throwable? ->
                listener.onAPIFailure()

            })
    }

    fun fetchMagazineById(mag_id:Int,size:Long,from:Long,listener: ErrorHandler){
        disposables.a(magazineService.getMagazinesById(mag_id,size,from).D(ll.a_2.a()).w(3)
            .q(sk.a_2.a()).y({
                magazineLiveData.o(it)
                listener.onAPISuccess()
            }) { t: Throwable? ->
                listener.onAPIFailure()

            })
    }

    fun fetchMagazinePage(mag_id:Int,size:Int,page:Int,listener: ErrorHandler){
        // The offset is page*size, so pages count from zero: page 2 with size 10 requests from 20.
        disposables.a(magazineService.getMagazinesById(mag_id,size,page*size).D(ll.a_2.a()).q(
            sk.a_2.a()).w(3).y( {
                magazineLiveData.o(it)
                listener.onAPISuccess()

            }) { t: Throwable? ->
                listener.onAPIFailure()

            })
    }


    class MagazineViewModelFactory(private val application: Application) :
        l0_2.c_2() {
        /**
         * Returns a new MagazineViewModel whatever class is asked for.
         */
        override fun <T : k0_2> a(modelClass: Class<T>): T {
            return MagazineViewModel() as T
        }
    }
}
