package adapters

import android.content.res.ColorStateList
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.adapters.BaseListAdapter
import app.viewholder.ListingViewType
import app.viewholder.UpiItemViewHolder
import com.google.gson.Gson
import com.razorpay.ApplicationDetails
import com.razorpay.Razorpay
import com.garvefen.R
import utils.ItemClickListener

/**
 * Vertical list of the UPI apps installed on the device. A tap marks the row as chosen and reports
 * the app, as JSON, with the row's image view, whose id tells the listener to only record the
 * choice.
 */
class UpiAppAdapter(private val listener: ItemClickListener<String>) :
    BaseListAdapter<ApplicationDetails, UpiItemViewHolder>() {

    private var razorpay: Razorpay? = null

    /**
     * -1 means no app chosen yet.
     */
    private var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpiItemViewHolder {
        return ListingViewType.UPI_ITEM_VIEWHOLDER.createViewHolder(parent) as UpiItemViewHolder
    }

    override fun bindItem(holder: UpiItemViewHolder, data: ApplicationDetails, position: Int) {
        val context = holder.itemView.context
        val tint = if (selectedPosition == position) R.color.green else R.color.grey
        holder.selectImage.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(context, tint))
        holder.titleText.text = data.appName

        val appName = data.appName.lowercase()
        val logoUrl = razorpay?.getWalletSqLogoUrl(appName)
        if (!logoUrl.isNullOrEmpty()) {
            when (appName) {
                "phonepay" -> holder.imageView.setImageResource(R.drawable.ic_phone_pe)
                "paytm" -> holder.imageView.setImageResource(R.drawable.ic_paytm)
                "gpay" -> holder.imageView.setImageResource(R.drawable.ic_gpay)
                else -> holder.imageView.setImageURI(logoUrl)
            }
        }

        holder.container.setOnClickListener {
            selectedPosition = position
            listener.onItemClick(position.toLong(), holder.imageView, Gson().toJson(data))
            notifyDataSetChanged()
        }
    }

    fun setRazorpay(razorpay: Razorpay) {
        this.razorpay = razorpay
    }
}
