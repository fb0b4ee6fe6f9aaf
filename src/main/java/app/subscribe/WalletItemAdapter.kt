/*
 * Lists wallet names given as plain strings and reports the tapped one, with its position, to a
 * WalletItemSelectedListener. Logos are loaded only after setRazorpay has been called, and only
 * when Razorpay returns a non-empty URL.
 */
package app.subscribe

import android.view.ViewGroup
import app.adapters.BaseListAdapter
import app.viewholder.ListingViewType
import app.viewholder.WalletItemViewHolder
import com.razorpay.Razorpay
import com.garvefen.oxygen.utils.widgets.logdExt

class WalletItemAdapter(walletItemSelected: WalletItemAdapter.WalletItemSelectedListener) : BaseListAdapter<String,WalletItemViewHolder>(){
    private var razorpay: Razorpay?=null
    private var listener: WalletItemSelectedListener = walletItemSelected

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletItemViewHolder {
        return ListingViewType.WALLET_ITEM_VIEWHOLDER.createViewHolder(parent) as WalletItemViewHolder
    }

    override fun bindItem(holder: WalletItemViewHolder, data: String, position: Int) {
        holder.title.text = data
        // The name is passed as given, without lowercasing, and the URL is logged before it is
        // loaded into the image view.
        var url = razorpay?.getWalletSqLogoUrl(data)
        if (!url.isNullOrEmpty()){
            logdExt("url: ${url}")
            holder.image.setImageURI(url)
        }

        holder.container.setOnClickListener {
            listener.onItemSelected(position,data)
        }
    }


    fun setRazorpay(razorpay: Razorpay) {
            this.razorpay = razorpay
    }

    interface WalletItemSelectedListener {
        fun onItemSelected(position:Int,item: String)
}
}
