/*
 * Binds one single-issue item: it loads the cover from data.wrapper, sets the main layout's tag as
 * a "1"/"0" selection flag, and chooses between two states by access. With access, an overlay is
 * shown and the layout is made unclickable. Without it, the overlay is hidden and taps are sent to
 * the callback with the bound position.
 */
package app.viewholder

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import analytics.OnViewClickListener
import app.viewext.setOnClickListener as setClickListener
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.vikatan.subscribe.model.SingleIssue

class SingleIssueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val context: Context = view.context!!
    private var coverImage: SimpleDraweeView = view.findViewById(R.id.new_single_issue_item_iv_cover_image)
    private var mainLayout: ConstraintLayout = view.findViewById(R.id.new_single_issue_item_main_layout)
    private var accessBg: ConstraintLayout = view.findViewById(R.id.new_single_issue_access_bg)

    fun bind(data: SingleIssue, position: Int, callback: OnViewClickListener) {
        coverImage.setImageURI(data.wrapper)
        val offerPrice = SpannableStringBuilder(
            itemView.resources.getString(R.string.symbol_inr) + data.offerPrice
        )
        // Both spans cover only index 0 to 1, the first character of the built string, which comes
        // from the currency symbol resource. That character is scaled to 80% and raised, so for
        // symbol plus "45" the "45" stays at full size.
        offerPrice.setSpan(RelativeSizeSpan(0.8f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        offerPrice.setSpan(SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // selectedItem is nullable, so null or any value other than 1 gives tag "0". Only exactly
        // 1 gives "1".
        if (data.selectedItem != null && data.selectedItem == 1) {
            mainLayout.tag = "1"
        } else {
            mainLayout.tag = "0"
        }

        // access is force-unwrapped, so a null access throws NullPointerException during bind,
        // before any click state is set.
        if (data.access!!) {
            mainLayout.isClickable = false
            accessBg.visibility = View.VISIBLE
        } else {
            mainLayout.isClickable = true
            accessBg.visibility = View.GONE
            // goes through the app's view extension, not View's own click listener
            mainLayout.setClickListener {
                // The lambda captures position as passed to bind, so a tap reports that value even
                // if the item has since moved in the adapter.
                callback.onViewClick(position, mainLayout)
            }
        }
    }

}
