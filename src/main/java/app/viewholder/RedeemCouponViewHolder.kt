/*
 * Holds the plan text and claim label of a coupon row for the adapter to fill, and both lookups
 * are asserted non-null.
 */
package app.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R

class RedeemCouponViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val planText = itemView.findViewById<TextView>(R.id.redeem_coupon_code_item_tv_plan)!!
    val claimText = itemView.findViewById<TextView>(R.id.redeem_coupon_code_item_btn_claim)!!
}
