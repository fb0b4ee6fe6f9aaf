/*
 * Fetches paywall data by handing auth, offer and promo codes plus a JSON body to
 * EvolokServiceRepository and returning its Flowable unchanged.
 */
package app.viewmodels

import android.app.Application
import app.data.remote.EvolokServiceRepository
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.models.PaywallResponseModel
import com.google.gson.JsonObject
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

class PaywallViewModel @JvmOverloads constructor(
    application: Application = GarveFen.getInstance()
) : BaseViewModel(application) {

    private val cache = CompositeDisposable()

    fun getPaywall(
        xAuthCode: String?,
        offerCode: String?,
        promoCode: String?,
        data: JsonObject
    ): Flowable<PaywallResponseModel> {
        // The auth code is passed first here, whereas ArticleViewModel.fetchPaywall passes it
        // last.
        return EvolokServiceRepository.getInstance(cache)
            .fetchPaywallData(xAuthCode, offerCode, promoCode, data)
    }
}
