/*
 * Wraps a Retrofit service for scratch-card coupons, returning Singles that check a code's
 * validity or activate a subscription with it. The companion holds one shared instance and
 * service, and callers get the instance through getInstance, which also records their
 * CompositeDisposable.
 */
package app.data.remote

import com.garvefen.vikatan.services.RedeemCouponServiceApi
import com.garvefen.vikatan.ui.main.models.redeemcoupon.ActivateSubscriptionResponse
import com.garvefen.vikatan.ui.main.models.redeemcoupon.RedeemCouponResponse
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class RedeemCouponRepository private constructor() {

    companion object{
        private var compositeDisposable : CompositeDisposable?=null
        private var instance: RedeemCouponRepository=RedeemCouponRepository()
        /**
         * Built once when the companion is first loaded, so every call goes through the same
         * Retrofit client.
         */
        private val service= RetrofitApiClient2.getRetrofit().create(RedeemCouponServiceApi::class.java)

        fun setCompositeDisposable(compositeDisposable: CompositeDisposable):Unit{
            RedeemCouponRepository.compositeDisposable=compositeDisposable
        }

        @Synchronized
        fun getInstance(mCompositeDisposable: CompositeDisposable): RedeemCouponRepository{
            // Each call replaces the disposable stored by the previous caller, and the same
            // instance is returned every time.
            setCompositeDisposable(mCompositeDisposable)
            return instance
        }

    }

    fun activateSubscription(mHeaderToken: String, mScratchCardCode: String,
                             mSubscriptionId: String, mUserId: String): Single<ActivateSubscriptionResponse> {
        return service.activateScratchCardSubscription(mHeaderToken,mScratchCardCode,mSubscriptionId,mUserId)
    }

    fun getCouponValidity(mScratchCardCode: String): Single<RedeemCouponResponse> {
        return service.getScratchCardValidity(mScratchCardCode)
    }
}
