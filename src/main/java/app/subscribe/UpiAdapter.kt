/*
 * Lists UPI apps from Razorpay's ApplicationDetails and reports the one the user taps. bindItem
 * tints the selection marker, sets the app name and picks a logo. It then wires the row's
 * container so that a tap stores the position, tells the listener and redraws all rows. No logo
 * URL is looked up until setRazorpay has been called.
 */
package app.subscribe

import android.content.res.ColorStateList
import android.view.ViewGroup
import analytics.OnItemClickListener
import app.adapters.BaseListAdapter
import app.viewholder.ListingViewType
import app.viewholder.UpiItemViewHolder
import com.google.gson.Gson
import com.razorpay.ApplicationDetails
import com.razorpay.Razorpay
import com.garvefen.R

class UpiAdapter(onPaymentItemClickListener: OnItemClickListener<String>) : BaseListAdapter<ApplicationDetails,UpiItemViewHolder>() {
    private var razorpay: Razorpay?=null
    private var listener: OnItemClickListener<String> = onPaymentItemClickListener
    /**
     * -1 means nothing is selected. bindItem compares this value with each row's position to
     * choose a green or grey tint.
     */
    private var selectedPosition:Int=-1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpiItemViewHolder {
        return ListingViewType.UPI_ITEM_VIEWHOLDER.createViewHolder(parent) as UpiItemViewHolder
    }

    override fun bindItem(holder: UpiItemViewHolder, data: ApplicationDetails, position: Int) {
        if (selectedPosition==position){
            holder.selectImage.setBackgroundTintList(
                ColorStateList.valueOf(holder.selectImage.context.resources.getColor(R.color.green))
            )
        }else{
            holder.selectImage.setBackgroundTintList(
                    ColorStateList.valueOf(holder.selectImage.context.resources.getColor(R.color.grey))
            )
        }
        holder.titleText.setText(data.appName)

        // The lowercased name is both the lookup key and the match key. For example, "PayTM"
        // becomes "paytm" and gets the bundled drawable, while an unmatched name loads the URL
        // itself.
        var url = razorpay?.getWalletSqLogoUrl(data.appName.toLowerCase())
        if (!url.isNullOrEmpty()){
            when(data.appName.toLowerCase()){
                "phonepay"->{
                    holder.imageView.setImageDrawable(holder.imageView.context.resources.getDrawable(R.drawable.ic_phone_pe))
                }

                "paytm"->{
                    holder.imageView.setImageDrawable(holder.imageView.context.resources.getDrawable(R.drawable.ic_paytm))
                }

                "gpay"->{
                    holder.imageView.setImageDrawable(holder.imageView.context.resources.getDrawable(R.drawable.ic_gpay))
                }

                else->{
                    holder.imageView.setImageURI(url)
                }
            }
        }

        holder.container.setOnClickListener {
            selectedPosition = position
            // The item is sent as a Gson JSON string, with the position as a Long id.
            listener.onItemClick(position.toLong(), holder.imageView, Gson().toJson(data))
            notifyDataSetChanged()
        }
    }


    fun setRazorpay(razorpay: Razorpay) {
        this.razorpay = razorpay
    }


}
