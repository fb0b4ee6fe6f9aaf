package app.viewmodels

import android.app.Application
import app.data.remote.EvolokServiceRepository
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.models.PaywallResponseModel
import qf.n_2
import qk.f_2
import tk.a_2

class PaywallViewModel @JvmOverloads constructor(
    application: Application = GarveFen.getInstance()
) : BaseViewModel(application) {

    private val cache = a_2()

    /**
     * The three codes are passed to fetchPaywallData in the order received: xAuthCode, offerCode,
     * promoCode. Any of them may be null.
     */
    fun getPaywall(
        xAuthCode: String?,
        offerCode: String?,
        promoCode: String?,
        data: n_2
    ): f_2<PaywallResponseModel> {
        return EvolokServiceRepository.getInstance(cache)
            .fetchPaywallData(xAuthCode, offerCode, promoCode, data)
    }
}
