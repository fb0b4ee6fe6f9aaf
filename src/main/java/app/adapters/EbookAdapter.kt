/*
 * Lists e-books as magazine-style cover tiles and opens a preview screen when one is tapped. Items
 * come in through the base class's setItems. bindItem fills in the cover, the price and the buy
 * button. A tap goes through UiDispatcher.schedule before EBookPreviewActivity is started with the
 * book's category id and book id.
 */
package app.adapters

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.state.UiDispatcher
import app.viewholder.ListingViewType
import app.viewholder.MagazineListingViewHolder

import analytics.AppUtils
import analytics.HomeNavigator

import com.garvefen.vikatan.ui.main.activities.EBookPreviewActivity
import com.garvefen.vikatan.ui.main.models.ebook.Ebook

class EbookAdapter(private var ebookListener: HomeNavigator?) :
    BaseListAdapter<Ebook, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
        = ListingViewType.MAGAZINE_ITEM.createViewHolder(parent)

    override fun bindItem(holder: RecyclerView.ViewHolder, data: Ebook, position: Int) {
       // Only a MagazineListingViewHolder gets its views filled, but every holder gets the click
       // listener below.
       if (holder is MagazineListingViewHolder) {
           // The buy button is hidden for every e-book. The price label shows only when price is
           // non-empty, for example the currency symbol from AppUtils, a space, then 120.
           holder.buyButton.visibility = View.GONE
           if (!TextUtils.isEmpty(data.price)) {
               var text = "${AppUtils.currencySymbol(holder.buyButton.resources, data.currency)} ${data.price}"
               holder.priceText.text =  text
               holder.priceText.visibility = View.VISIBLE
           } else {
               holder.priceText.visibility = View.GONE
           }
           holder.cover.setImageURI(data.wrapperUrl)
       }

        holder.itemView.setOnClickListener { view ->  onItemClick(holder, data, view)}
    }

    private fun onItemClick(holder: RecyclerView.ViewHolder, data: Ebook, view: View) {
        UiDispatcher.schedule({
            openPreview(holder, data)
        })
    }

    private fun openPreview(holder: RecyclerView.ViewHolder, data: Ebook) {
        if (holder.itemView == null) return
        EBookPreviewActivity.start(holder.itemView.context, data.categoryId, data.bookId)
    }
}
