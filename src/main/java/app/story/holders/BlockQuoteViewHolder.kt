/*
 * Renders a block-quote element: HTML content in one text view and an optional attribution,
 * prefixed by a hyphen drawable that is placed at its left edge once at construction.
 */
package app.story.holders

import analytics.AppUtils
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.story.StoryElement

class BlockQuoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Both views are looked up once; they stay null if the layout lacks the ids, and then every
     * update is a no-op.
     */
    private var contentView: TextView? =
        itemView.findViewById<TextView>(R.id.block_quote_content_tv)
    private var attributionView: TextView? =
        itemView.findViewById<TextView>(R.id.block_quote_attribute_tv)


    init {
        // Only the left slot gets a drawable; passing null for the other slots clears them.
        attributionView?.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(
                itemView.context,
                R.drawable.ic_hyphen_white
            ), null, null, null
        )

    }

    fun bindElement(item: StoryElement) {
        // Non-empty content is shown, otherwise the text is cleared; the non-empty check also
        // makes the String cast non-null.
        if (!TextUtils.isEmpty(item.subTypeMeta()?.content)) {
            contentView?.text = AppUtils.fromHtml(item.subTypeMeta()?.content as String)
        } else {
            contentView?.text = ""
        }
        // Unlike content, an empty attribution hides the whole view, hyphen drawable included.
        if (!TextUtils.isEmpty(item.subTypeMeta()?.attribution)) {
            attributionView?.text =
                AppUtils.fromHtml(item.subTypeMeta()?.attribution as String)
            attributionView?.visibility = View.VISIBLE
        } else {
            attributionView?.visibility = View.GONE
        }

    }

}
