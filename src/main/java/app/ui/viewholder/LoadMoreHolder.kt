/*
 * Binds a "load more" footer row. bind attaches the click listener with the adapter position as
 * tag and picks compact or regular spacing from the metadata layout name. It then sets the title
 * and applies a light or dark colour pair from the metadata theme. The two theme helpers mirror
 * each other, swapping the accent and off-white colours between background and text.
 */
package app.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import analytics.dpToPx

class LoadMoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The !! makes a missing container fail when the holder is created rather than on first bind.
     */
    private val container = itemView.findViewById<ConstraintLayout>(R.id.load_more_row_cl_main_container)!!
    private val titleText = itemView.findViewById<TextView>(R.id.load_more_row_tv_title)

    private val moreText = itemView.findViewById<TextView>(R.id.load_more_row_tv_more_text)

    private fun applyDarkTheme() {
        container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorAccent))
        titleText.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.off_white_bg_color
            )
        )
        moreText.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.off_white_bg_color
            )
        )
    }

    private fun applyLightTheme() {
        container.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.off_white_bg_color
            )
        )
        titleText.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorAccent))
        moreText.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorAccent))
    }

    fun bind(title: String?, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        container.setOnClickListener(listner)
        container.tag = adapterPosition
        // The cast assumes the row's parent gives it margin-capable layout params; other params
        // throw ClassCastException. The params are mutated in place, which is why requestLayout
        // follows.
        val marginParams = (container.layoutParams as ViewGroup.MarginLayoutParams)
        // These collection layouts show a compact row without the "more" text.
        if (metadata?.associatedMetadataLayout.equals("two-collection-four-story") || metadata?.associatedMetadataLayout.equals(
                "4S-2C4S-1Ad-1Widget"
            )
        ) {
            // Compact rows get an 8dp top margin and 16dp top padding, where the other branch uses
            // no margin and 8dp padding on every side.
            marginParams.setMargins(0, 8.dpToPx, 0, 0)
            container.setPadding(
                8.dpToPx,
                16.dpToPx,
                8.dpToPx, 8.dpToPx
            )
            moreText.visibility = View.GONE
        } else {
            // Every other layout resets the margins to zero, so a recycled holder drops compact
            // margins from an earlier binding. This includes null metadata, where the safe-call
            // chain compares null and yields false.
            marginParams.setMargins(0, 0, 0, 0)
            container.setPadding(
                8.dpToPx, 8.dpToPx,
                8.dpToPx, 8.dpToPx
            )
            moreText.visibility = View.VISIBLE
        }
        container.requestLayout()
        // A null title keeps the previously shown text.
        title?.let {
            titleText.text = it
        }
        // Null metadata or an unmatched theme string applies neither theme.
        if (metadata?.associatedMetadataTheme.equals("light")) {
            applyLightTheme()
        } else if (metadata?.associatedMetadataTheme.equals("dark")) {
            applyDarkTheme()
        }
    }
}
