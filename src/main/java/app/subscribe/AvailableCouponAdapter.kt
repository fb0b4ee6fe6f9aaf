/*
 * Lists coupons as tappable cards and tracks one chosen row in selectedPosition. That row gets the
 * light icon and the selected background; every other row gets the plain ones. Taps act only after
 * setSelectionEnabled(true); before that, a tap shows a toast. Tapping a new row selects it and
 * reports onCouponSelected, and tapping the selected row reports onCouponUnselected.
 * clearSelection sets the marker back to -1 but does not redraw anything.
 */
package app.subscribe

import android.view.ViewGroup
import android.widget.Toast
import app.adapters.BaseListAdapter
import app.viewext.setOnViewClickListener
import app.viewholder.CouponViewHolder
import app.viewholder.ListingViewType
import com.garvefen.R
import com.garvefen.vikatan.subscribe.model.AvailableCoupon

class AvailableCouponAdapter(val callback: CouponCallback) :
    BaseListAdapter<AvailableCoupon, CouponViewHolder>() {
    private var selectionEnabled = false
    /**
     * -1 means no coupon is chosen; callers can also read or set it directly.
     */
    var selectedPosition = -1

    override fun bindItem(holder: CouponViewHolder, data: AvailableCoupon, position: Int) =
        with(holder) {
            if (selectedPosition == position) {
                getBrandLogo().setImageDrawable(
                    holder.getMainLayout().context.resources
                        .getDrawable(R.drawable.ic_coupon_percentage_light)
                )
                getMainLayout().background = holder.getMainLayout().context.resources
                    .getDrawable(R.drawable.coupon_bg_selected)
            } else {
                getBrandLogo().setImageDrawable(
                    holder.getMainLayout().context.resources
                        .getDrawable(R.drawable.ic_coupon_percentage)
                )
                getMainLayout().background =
                    holder.getMainLayout().context.resources.getDrawable(R.drawable.coupon_bg)
            }
            // The tap handler is set again on every bind, so it always captures the current
            // position and data.
            this.getMainLayout().setOnViewClickListener {
                if (this@AvailableCouponAdapter.isSelectionEnabled()) {

                    if (selectedPosition == position) {
                        getBrandLogo().setImageDrawable(
                            holder.getMainLayout().context.resources
                                .getDrawable(R.drawable.ic_coupon_percentage)
                        )
                        // Only the icon is reset here; selectedPosition is left unchanged.
                        this@AvailableCouponAdapter.callback.onCouponUnselected(position, data)
                        notifyDataSetChanged()
                    } else {
                        // Set before the refresh so the rebind draws the new row as selected and
                        // the old row as plain.
                        this@AvailableCouponAdapter.selectedPosition = position
                        notifyDataSetChanged()
                        this@AvailableCouponAdapter.callback.onCouponSelected(position, data)
                    }
                } else {
                    Toast.makeText(
                        holder.itemView.context,
                        "Please Select any plan",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Fills in the coupon's own content after the selection styling is applied.
            this.bind(data)
        }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        return ListingViewType.COUPON_CODE_VIEWHOLDER.createViewHolder(parent) as CouponViewHolder
    }

    /**
     * Nothing is redrawn until the list is refreshed.
     */
    fun clearSelection() {
        this.selectedPosition = -1
    }

    private fun isSelectionEnabled(): Boolean {
        return selectionEnabled
    }

    fun setSelectionEnabled(selectionEnabled: Boolean) {
        this.selectionEnabled = selectionEnabled
    }

    interface CouponCallback {
        fun onCouponUnselected(position: Int, data: AvailableCoupon)
        fun onCouponSelected(position: Int, data: AvailableCoupon)
    }
}
