/*
 * Shows one available coupon as its code and description. bind touches only those two text views,
 * so the logo and main layout are exposed through getters for the caller to set up itself.
 */
package app.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.vikatan.subscribe.model.AvailableCoupon

class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var codeView: TextView = view.findViewById(R.id.coupon_code_tv)
    private var descriptionView: TextView = view.findViewById(R.id.coupon_description)
    private var mainLayout: ConstraintLayout = view.findViewById(R.id.coupons_main_layout)
    private var brandLogo: ImageView = view.findViewById(R.id.brand_logo)

    fun getBrandLogo(): ImageView {
        return brandLogo
    }

    fun getMainLayout(): ConstraintLayout {
        return mainLayout
    }

    /**
     * Values are set as given, so a null code or description leaves that text empty.
     */
    fun bind(data: AvailableCoupon) {
        codeView.text = data.couponCode
        descriptionView.text = data.couponDescription
    }

}
