/*
 * Shows subscription plans as cards, with one drawn selected, and reports selections to a
 * SelectionCallback. The first binds pick a starting row once: the default-flagged row, the first
 * bound row when midValue is "40", or the row at initialPosition. The autoSelect flag stops later
 * binds from changing that choice. After that, tapping a card or its checkbox moves
 * selectedPosition, refreshes every row and notifies the callback. Binding copies the drawn check
 * state into each item's selected field.
 */
package app.subscribe

import android.os.Handler
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.viewext.setOnViewClickListener
import app.viewholder.AllMagazineSubscriptionViewHolder
import app.viewholder.ListingViewType
import com.garvefen.R
import com.garvefen.vikatan.subscribe.model.AllMagSubscription

class AllMagazineSubscriptionsAdapter(
    private val subscriptions: ArrayList<AllMagSubscription>,
    val callback: SelectionCallback,
    private val initialPosition: Int,
    private val midValue: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * -1 until a row is chosen; every bind compares its position against this value.
     */
    private var selectedPosition = -1
    /**
     * Cleared by the first starting selection, after which only taps change selectedPosition.
     */
    private var autoSelect = true

    private fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    override fun getItemCount(): Int {
        return subscriptions.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every subscription needs a non-null viewType, because a null value throws here.
        return subscriptions[position].viewType!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AllMagazineSubscriptionViewHolder) {
            // With initialPosition 0 the default flag or midValue decides the starting row;
            // otherwise only the row whose position equals initialPosition is taken.
            if (initialPosition == 0) {
                if (subscriptions[position].isDefault && autoSelect) {
                    selectedPosition = position
                    autoSelect = false
                    // The callback runs from a posted message after the current bind, not during
                    // it.
                    Handler().post { postSelection(position) }
                } else if (midValue == "40" && autoSelect) {
                    // With midValue "40", the first bound row without the default flag becomes
                    // selected, but the callback is not told.
                    selectedPosition = position
                    autoSelect = false
                }
            } else if (autoSelect) {
                if (initialPosition == position) {
                    selectedPosition = position
                    autoSelect = false
                    Handler().post { postInitialSelection(position) }
                }
            }
            // Draws the check and border from selectedPosition and copies the result into
            // selected, 1 for the chosen row and 0 for every other bound row.
            if (selectedPosition == position) {
                holder.getCheckbox().isChecked = true
                holder.getContainer().background =
                    ContextCompat.getDrawable(holder.context, R.drawable.rounded_red_border)
                subscriptions[position].selected = 1
            } else {
                holder.getCheckbox().isChecked = false
                holder.getContainer().background =
                    ContextCompat.getDrawable(holder.context, R.drawable.rounded_grey_border)
                subscriptions[position].selected = 0
            }

            holder.getContainer().setOnViewClickListener {
                setSelectedPosition(position)
                // when user click on plan then checkbox automatically checked
                if (subscriptions[position].selected == 0) {
                    subscriptions[position].selected = 1
                } else {
                    subscriptions[position].selected = 0
                }
                // The refresh rebinds all rows, and binding sets selected again from
                // selectedPosition.
                notifyDataSetChanged()
                callback.onPositionSelected(position)
            }
            // Repeats the card's handler so either target selects the row.
            holder.getCheckbox().setOnViewClickListener {
                setSelectedPosition(position)
                if (subscriptions[position].selected == 0) {
                    subscriptions[position].selected = 1
                } else {
                    subscriptions[position].selected = 0
                }
                notifyDataSetChanged()
                callback.onPositionSelected(position)
            }
            holder.bind(subscriptions[position], position)
        }

    }

    /**
     * Like postSelection, this only forwards the position to the callback.
     */
    private fun postInitialSelection(position: Int) {
        callback.onPositionSelected(position)
    }

    /**
     * 1053, 1054 and any other view type all get the same card holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1053 -> return ListingViewType.ALL_MAGAZINE_CARD_VIEWHOLDER.createViewHolder(
                parent
            ) as AllMagazineSubscriptionViewHolder
            1054 -> return ListingViewType.ALL_MAGAZINE_CARD_VIEWHOLDER.createViewHolder(
                parent
            ) as AllMagazineSubscriptionViewHolder
        }

        return ListingViewType.ALL_MAGAZINE_CARD_VIEWHOLDER.createViewHolder(parent) as AllMagazineSubscriptionViewHolder

    }

    private fun postSelection(position: Int) {
        callback.onPositionSelected(position)
    }

    /**
     * Receives the position of each selection, whether it comes from a tap or from the starting
     * choice.
     */
    interface SelectionCallback {
        fun onPositionSelected(position: Int)
    }
}
