/*
 * Lists payment wallets from Razorpay's ApplicationDetails. Each row shows the app name and a logo
 * and reports taps to the listener. Unlike the UPI list, it keeps no selected position and does
 * not redraw rows on a tap.
 */
package app.subscribe

import android.view.ViewGroup
import analytics.OnItemClickListener
import app.adapters.BaseListAdapter
import app.viewholder.ListingViewType
import app.viewholder.WalletItemViewHolder
import com.google.gson.Gson
import com.razorpay.ApplicationDetails
import com.razorpay.Razorpay
import com.garvefen.R

class WalletAdapter(onPaymentItemClickListener: OnItemClickListener<String>) : BaseListAdapter<ApplicationDetails,WalletItemViewHolder>(
){
    private var razorpay: Razorpay?=null
    private var listener: OnItemClickListener<String> = onPaymentItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletItemViewHolder {
        return ListingViewType.WALLET_ITEM_VIEWHOLDER.createViewHolder(parent) as WalletItemViewHolder
    }

    override fun bindItem(holder: WalletItemViewHolder, data: ApplicationDetails, position: Int) {
        holder.title.text = data.appName
        // No lookup happens until setRazorpay is called. With a non-empty URL, the lowercased
        // names phonepay, paytm and gpay use bundled drawables, and other names load the URL.
        var url = razorpay?.getWalletSqLogoUrl(data.appName.toLowerCase())
        if (!url.isNullOrEmpty()){
            when(data.appName.toLowerCase()){
                "phonepay"->{
                    holder.image.setImageDrawable(holder.image.context.resources.getDrawable(R.drawable.ic_phone_pe))
                }

                "paytm"->{
                    holder.image.setImageDrawable(holder.image.context.resources.getDrawable(R.drawable.ic_paytm))
                }

                "gpay"->{
                    holder.image.setImageDrawable(holder.image.context.resources.getDrawable(R.drawable.ic_gpay))
                }

                else->{
                    holder.image.setImageURI(url)
                }
            }
        }

        holder.container.setOnClickListener {
            // The position is passed as a Long id and the whole item as a Gson JSON string.
            listener.onItemClick(position.toLong(), holder.image, Gson().toJson(data))
        }
    }

    fun setRazorpay(razorpay: Razorpay) {
        this.razorpay = razorpay
    }


}
