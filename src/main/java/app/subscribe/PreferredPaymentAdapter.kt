/*
 * Shows the user's saved payment methods, each a JsonObject whose "method" string picks the row
 * kind. getItemViewType turns the method into a number, and onCreateViewHolder turns that number
 * into a card, UPI or banking holder. bindItem fills card and UPI holders with the listener, this
 * adapter as click handler and the last tapped position. A tap is handled later through
 * UiDispatcher: it records the position, sends the tapped item as a JSON string to the listener
 * and redraws every row.
 */
package app.subscribe

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import analytics.OnItemClickListener
import app.adapters.BaseListAdapter
import app.state.UiDispatcher
import app.viewholder.ListingViewType
import app.viewholder.SavedBankingViewHolder
import app.viewholder.SavedCardViewHolder
import app.viewholder.SavedUpiViewHolder
import com.razorpay.Razorpay
import com.garvefen.R
import com.google.gson.JsonObject

class PreferredPaymentAdapter(razorpay: Razorpay?,preferredPaymentList:ArrayList<JsonObject>,onPaymentItemClickListener: OnItemClickListener<String>) : BaseListAdapter<JsonObject,RecyclerView.ViewHolder>(),
        View.OnClickListener{
    private var preferredPaymentList:ArrayList<JsonObject> = preferredPaymentList
    private var razorpay:Razorpay? = razorpay
    private var listener: OnItemClickListener<String>? = onPaymentItemClickListener
    private var selectedPosition:Int = -1

    /**
     * The count comes from the constructor list, which is also where getItemViewType and onClick
     * read items, so all three use the same indexes.
     */
    override fun getItemCount(): Int {
        return preferredPaymentList.size
    }

    // view types: 1 card, 2 upi, 3 netbanking, 4 wallet, 5 any other method
    override fun getItemViewType(position: Int): Int {
        // Every item needs a "method" field, since its string value is read directly. For example,
        // {"method":"upi"} gives 2.
        when (preferredPaymentList[position].asJsonObject.get("method").asString){
            "card"->{
                return 1
            }
            "upi"->{
                return 2
            }

            "netbanking"->{
                return 3
            }

            "wallet"->{
                return 4
            }
            else->{
                return 5
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType){
            1->{
                return ListingViewType.SAVED_CARD_ITEM_VIEWHOLDER.createViewHolder(parent) as SavedCardViewHolder
            }

            2->{
                return ListingViewType.SAVED_UPI_ITEM_VIEWHOLDER.createViewHolder(parent) as SavedUpiViewHolder
            }

            // Types 3, 4 and 5, and any other number, all get a SavedBankingViewHolder.
            3->{
                return ListingViewType.SAVED_NETBANKING_ITEM_VIEWHOLDER.createViewHolder(parent) as SavedBankingViewHolder
            }

            4->{
                return ListingViewType.SAVED_NETBANKING_ITEM_VIEWHOLDER.createViewHolder(parent) as SavedBankingViewHolder
            }

            5->{
                return ListingViewType.SAVED_NETBANKING_ITEM_VIEWHOLDER.createViewHolder(parent) as SavedBankingViewHolder
            }
            else->{
                return ListingViewType.SAVED_NETBANKING_ITEM_VIEWHOLDER.createViewHolder(parent) as SavedBankingViewHolder
            }
        }
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, data: JsonObject, position: Int) {
        // The branch is chosen by the holder's class, as created in onCreateViewHolder, not by the
        // view type number.
        when(holder){
            is SavedCardViewHolder->{
               holder.bindCard(data, listener, this, selectedPosition)
            }
            is SavedUpiViewHolder->{
                holder.bind(razorpay, data, listener, this, selectedPosition)
            }
        }
    }

    override fun onClick(view: View?) {
        UiDispatcher.schedule(Runnable {
            try {
                // the clicked item view carries its position as tag
                var selectedItem = view?.getTag() as Int
                selectedPosition = selectedItem

                // Both layouts send the same payload: the whole saved-method object as a JSON
                // string, with 0 as the id rather than the position.
                when (view?.id) {
                    R.id.saved_card_layout -> {
                        listener?.let {
                            var data = preferredPaymentList[selectedItem].toString()
                            it.onItemClick(0, view, data)
                        }
                    }

                    R.id.saved_upi_layout -> {
                        listener?.let {
                            var data = preferredPaymentList[selectedItem].toString()
                            it.onItemClick(0, view, data)
                        }
                    }

                }

                // Rebinds every row so each holder receives the new selectedPosition.
                notifyDataSetChanged()

            } catch (e: Exception) {

            }
        })
    }

}
