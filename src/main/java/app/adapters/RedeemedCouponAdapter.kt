/*
 * Lists redeemed subscription coupons, showing each plan name with a claim view that reports taps
 * to one shared listener.
 */
package app.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.viewholder.ListingViewType
import app.viewholder.RedeemCouponViewHolder

import com.garvefen.vikatan.ui.main.models.redeemcoupon.RedeemSubscriptionList

class RedeemedCouponAdapter(
    private val listener: View.OnClickListener
) : BaseListAdapter<RedeemSubscriptionList, RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val viewType = ListingViewType.REDEEMED_COUPON_CODE
        return viewType.createViewHolder(viewGroup)
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, data: RedeemSubscriptionList, position: Int) {
        if (holder is RedeemCouponViewHolder) {
            holder.planText.text = data.subName
            holder.claimText.setOnClickListener(listener)
            // The row position is stored in the tag so the shared listener can tell which coupon
            // was claimed. It is rewritten on every bind because recycled views move between
            // positions.
            holder.claimText.tag = position
        }
    }
}
