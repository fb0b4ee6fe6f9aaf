package app.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.vikatan.subscribe.model.AvailableCoupon

/**
 * An available coupon of item_coupons_layout. The adapter styles brandLogo and mainLayout for the
 * selection state; bind fills the code and description.
 */
class CouponsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val mainLayout: ConstraintLayout = view.findViewById(R.id.coupons_main_layout)
    val brandLogo: ImageView = view.findViewById(R.id.brand_logo)
    private val codeText: TextView = view.findViewById(R.id.coupon_code_tv)
    private val descriptionText: TextView = view.findViewById(R.id.coupon_description)

    fun bind(data: AvailableCoupon) {
        codeText.text = data.coupon
        descriptionText.text = data.couponDescription
    }
}
