/*
 * Shows combo schemes on the same card holder used for magazine plans, with exactly one row drawn
 * checked and red-bordered. The selection starts at row 0. A tap on the card or its checkbox moves
 * it, redraws every row and reports the item through the OnItemLongClickListener. The position is
 * passed to that listener as a Long.
 */
package app.subscribe

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import analytics.OnItemLongClickListener
import app.adapters.BaseListAdapter
import app.viewext.setOnViewClickListener
import app.viewholder.AllMagazineSubscriptionViewHolder
import app.viewholder.ListingViewType
import com.garvefen.R
import com.garvefen.vikatan.subscribe.model.ComboSchemesItem

class ComboSchemesAdapter(private val callback: OnItemLongClickListener<ComboSchemesItem>) :
    BaseListAdapter<ComboSchemesItem, AllMagazineSubscriptionViewHolder>() {
    /**
     * Starts at 0, so the first row appears selected before any tap; the callback is not told of
     * this starting choice.
     */
    private var selectedPosition = 0

    private fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    override fun bindItem(holder: AllMagazineSubscriptionViewHolder, data: ComboSchemesItem, position: Int) = with(holder) {
        // Only the check state and border depend on the selection; both are set on every bind, so
        // recycled holders don't keep stale styling.
        if (selectedPosition == position) {
            getCheckbox().isChecked = true
            getContainer().background =
                    ContextCompat.getDrawable(holder.context, R.drawable.rounded_red_border)
        } else {
            getCheckbox().isChecked = false
            getContainer().background =
                    ContextCompat.getDrawable(holder.context, R.drawable.rounded_grey_border)
        }

        // Tapping the card or the checkbox selects this row and reports it to the callback; the full
        // refresh redraws both the old and the new selection.
        getContainer().setOnViewClickListener {
            setSelectedPosition(position)
            notifyDataSetChanged()
            callback.onItemLongClick(position.toLong(), this, data)
        }
        getCheckbox().setOnViewClickListener {
            setSelectedPosition(position)
            notifyDataSetChanged()
            callback.onItemLongClick(position.toLong(), this, data)
        }

    }

    /**
     * Every view type gets the magazine card holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ListingViewType.ALL_MAGAZINE_CARD_VIEWHOLDER.createViewHolder(parent) as AllMagazineSubscriptionViewHolder
}
