/*
 * Binds one net-banking bank row. It shows the bank's name and, when the bank code is non-empty
 * and a Razorpay instance is supplied, loads the logo URL that Razorpay returns for that code into
 * the image view. Clicks go to the caller's listener.
 */
package app.viewholder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.razorpay.Razorpay
import com.garvefen.R
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.subscribe.model.BankDetails

class BankItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {


    private val context: Context = view.context
    private var itemLayout: LinearLayout = view.findViewById(R.id.netbanking_item_layout)
    private var bankImageView: SimpleDraweeView =
        view.findViewById(R.id.bank_item_imageview)
    private var bankNameView: TextView = view.findViewById(R.id.bank_item_tv)

    /**
     * Binds the Views from the BankDetail to the View
     */
    fun bind(
        razorpay: Razorpay?,
        bankDetail: BankDetails,
        listner: View.OnClickListener,
        position: Int
    ) {
        itemLayout.setOnClickListener(listner)
        // The adapter position is stored as the tag so one listener shared by all rows can tell
        // which row was clicked.
        itemLayout.tag = adapterPosition

        bankNameView.text = bankDetail.bankName
        bankDetail.bankCode.let {
            if (!it.isNullOrEmpty()) {
                // A null razorpay gives a null URL, and an empty URL is skipped, so in either case
                // nothing is loaded.
                val bankLogoUrl = razorpay?.getBankLogoUrl(bankDetail.bankCode)
                if (bankLogoUrl?.isNotEmpty() == true) {
                    logdExt("bank url: $bankLogoUrl")
                    bankImageView.setImageURI(bankLogoUrl)
                }
            }
        }
    }
}
