/*
 * Binds one saved UPI payment option: a UPI logo, the label "UPI - " plus the saved username, and
 * a select indicator. The indicator is tinted green when this row is the selected one and grey
 * otherwise. The click listener is shared across rows, which are told apart by the position tag.
 */
package app.viewholder

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonObject
import com.razorpay.Razorpay
import com.garvefen.R
import analytics.OnItemClickListener

class SavedUpiViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val context: Context = view.context
    private var layout: ConstraintLayout = view.findViewById(R.id.saved_upi_layout)
    private var logoView: SimpleDraweeView = view.findViewById(R.id.saved_upi_imageview)
    private var selectImage: ImageView = view.findViewById(R.id.saved_upi_select_image)
    private var nameView: TextView = view.findViewById(R.id.saved_upi_name_tv)


    fun bind(razorPay: Razorpay?, data: JsonObject, onPaymentItemClickListener: OnItemClickListener<String>?, listner: View.OnClickListener, selectedItemId: Int) {
        layout.setOnClickListener(listner)
        layout.tag = adapterPosition

        // selectedItemId is compared with adapterPosition, so the caller must store the selection
        // as a row position.
        if (selectedItemId == adapterPosition) {
            selectImage.backgroundTintList = ColorStateList.valueOf(selectImage.context.resources.getColor(R.color.green))
        } else {
            selectImage.backgroundTintList = ColorStateList.valueOf(selectImage.context.resources.getColor(R.color.grey))
        }

        logoView.setImageDrawable(logoView.context.resources.getDrawable(R.drawable.ic_upi))
        // data must hold a "vpa" object containing a string "username". For username "abc" the
        // label reads "UPI - abc".
        nameView.text = "UPI - ${data.get("vpa").asJsonObject.get("username").asString}"

    }

}
