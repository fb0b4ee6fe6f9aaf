package adapters

import android.view.ViewGroup
import app.adapters.BaseListAdapter
import app.viewholder.ListingViewType
import app.viewholder.WalletItemViewHolder
import com.google.gson.Gson
import com.razorpay.ApplicationDetails
import com.razorpay.Razorpay
import com.garvefen.R
import utils.ItemClickListener

/**
 * Compact horizontal strip of the installed UPI apps, shown as logo tiles. A tap reports the app,
 * as JSON, with the tile's image view, whose id tells the listener to start the payment with that
 * app at once.
 */
class UpiAppHorizontalAdapter(private val listener: ItemClickListener<String>) :
    BaseListAdapter<ApplicationDetails, WalletItemViewHolder>() {

    private var razorpay: Razorpay? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletItemViewHolder {
        return ListingViewType.WALLET_ITEM_VIEWHOLDER.createViewHolder(parent) as WalletItemViewHolder
    }

    override fun bindItem(holder: WalletItemViewHolder, data: ApplicationDetails, position: Int) {
        holder.title.text = data.appName

        val appName = data.appName.lowercase()
        val logoUrl = razorpay?.getWalletSqLogoUrl(appName)
        if (!logoUrl.isNullOrEmpty()) {
            when (appName) {
                "phonepay" -> holder.image.setImageResource(R.drawable.ic_phone_pe)
                "paytm" -> holder.image.setImageResource(R.drawable.ic_paytm)
                "gpay" -> holder.image.setImageResource(R.drawable.ic_gpay)
                else -> holder.image.setImageURI(logoUrl)
            }
        }

        holder.container.setOnClickListener {
            listener.onItemClick(position.toLong(), holder.image, Gson().toJson(data))
        }
    }

    fun setRazorpay(razorpay: Razorpay) {
        this.razorpay = razorpay
    }
}
