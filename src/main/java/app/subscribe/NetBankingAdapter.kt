/*
 * Lists net-banking banks and reports which one the user taps. Rows are built from the
 * NETBANKING_ITEM_VIEWHOLDER type and bound with the Razorpay instance, this adapter as click
 * handler and the last tapped position. A tap is handled later through UiDispatcher: it records
 * the position and passes the bank's name to the listener.
 */
package app.subscribe

import android.view.View
import android.view.ViewGroup
import app.adapters.BaseListAdapter
import app.state.UiDispatcher
import app.viewholder.ListingViewType
import viewholder.NetBankingItemViewHolder
import com.razorpay.Razorpay
import com.garvefen.R
import com.garvefen.vikatan.subscribe.model.BankDetails

class NetBankingAdapter(bankDetailsList: ArrayList<BankDetails>, onSelectNetbankingListner: NetbankingSelectListener)
: BaseListAdapter<BankDetails,NetBankingItemViewHolder>(), View.OnClickListener{
    private var razorpay:Razorpay?=null
    /**
     * Clicks read bank names from this constructor list, so its indexes must match the row
     * positions stored as view tags.
     */
    private var bankDetails:ArrayList<BankDetails> = bankDetailsList
    private var listener: NetbankingSelectListener = onSelectNetbankingListner
    /**
     * -1 means no bank has been tapped yet. The value is handed to each holder on its next bind.
     */
    private var selectedPosition:Int=-1;


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NetBankingItemViewHolder {
        return ListingViewType.NETBANKING_ITEM_VIEWHOLDER.createViewHolder(parent) as NetBankingItemViewHolder
    }

    override fun bindItem(holder: NetBankingItemViewHolder, bankDetail: BankDetails, position: Int) {
        holder.bind(razorpay,bankDetail,this,selectedPosition)
    }

    fun setRazorpay(razorpay: Razorpay){
        this.razorpay = razorpay
    }

    override fun onClick(view: View?) {
        UiDispatcher.schedule(Runnable {
            try {
                // the clicked item view carries its position as tag
                var selectedItem = view?.getTag() as Int
                selectedPosition = selectedItem

                when(view?.id){
                    R.id.netbanking_item_layout -> {
                        listener.onNetbankingItemSelected(selectedItem,view,bankDetails[selectedItem].bankName!!)
                    }
                }

            } catch (e: Exception) {

            }
        })
    }

    interface NetbankingSelectListener {
         fun onNetbankingItemSelected(position:Int,view: View,bankFullName:String)
    }

}
