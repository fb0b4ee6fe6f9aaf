/*
 * Caches the views of one subscription row, found once when the holder is created. There is no
 * bind method, so the caller sets the public text fields and the button listener directly.
 */
package app.viewholder

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R

class AllSubscribeViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {
    val context: Context

    var subscribeName: TextView
    var offerName: TextView
    var price: TextView
    var savePrice: TextView
    var subscribeNowButton: Button

    init {
        context = view.context
        subscribeName = view.findViewById(R.id.item_all_subscribe_subcribe_name)
        offerName = view.findViewById(R.id.item_all_subscribe_offer_name)
        price = view.findViewById(R.id.item_all_subscribe_price)
        savePrice = view.findViewById(R.id.item_all_subscribe_save_price)
        subscribeNowButton = view.findViewById(R.id.item_all_subscribe_subscribe_now)
    }
}
