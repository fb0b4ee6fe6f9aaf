/*
 * Wraps RedeemCouponRepository's two coupon calls: checking a scratch-card code and activating a
 * subscription with it. Each call comes back as a Single for the caller to subscribe to. Both pass
 * BaseViewModel's disposables rather than a container of their own.
 */
package app.viewmodels

import android.app.Application
import app.data.remote.RedeemCouponRepository
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.ui.main.models.redeemcoupon.ActivateSubscriptionResponse
import com.garvefen.vikatan.ui.main.models.redeemcoupon.RedeemCouponResponse
import io.reactivex.Single

class RedeemViewModel @JvmOverloads constructor(
    application: Application = GarveFen.getInstance()
) : BaseViewModel(application) {

    fun activateSubscription(
        mHeaderToken: String,
        mScratchCardCode: String,
        mSubscriptionPlanId: String,
        mUserId: String
    ): Single<ActivateSubscriptionResponse> {
        // Activation needs the header token, plan and user as well as the card code, passed in
        // that order after the token.
        return RedeemCouponRepository.getInstance(disposables)
            .activateSubscription(
                mHeaderToken,
                mScratchCardCode,
                mSubscriptionPlanId,
                mUserId
            )
    }

    fun redeemCoupon(mScratchCardCode: String): Single<RedeemCouponResponse> {
        // Only the card code is sent to check validity; no token or user ID is involved.
        return RedeemCouponRepository.getInstance(disposables).getCouponValidity(mScratchCardCode)
    }
}
