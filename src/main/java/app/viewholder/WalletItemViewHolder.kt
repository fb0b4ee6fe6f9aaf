/*
 * Holds the container, image and title views of a wallet row as public fields. Unlike most of the
 * other holders, these lookups are not null-asserted.
 */
package app.viewholder

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R

class WalletItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val context = view.context!!
    val container = view.findViewById<ConstraintLayout>(R.id.wallet_item_layout)
    val image = view.findViewById<SimpleDraweeView>(R.id.wallet_item_imageview)
    val title = view.findViewById<TextView>(R.id.wallet_item_tv)

}
