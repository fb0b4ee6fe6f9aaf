/*
 * Fills a bundle card with a cover image that falls back to a placeholder, a count followed by the
 * "more stories" text, and a stack of label rows parsed from paragraph markup. Each row is a
 * BundleSnapshotViewHolder made through ListingViewType, then bound and added to the linear
 * layout, whose current child count decides the row's style.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import app.viewholder.ListingViewType

class BundleWithHalfLabelViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    private val mainContainer = itemView.findViewById<View>(R.id.bundle_with_half_lable_viewholder_container)
    private val coverImage = itemView.findViewById<SimpleDraweeView>(R.id.bundle_with_half_lable_viewholder_cover_image)
    private val llayout = itemView.findViewById<LinearLayoutCompat>(R.id.bundle_with_half_lable_container_llayout)
    private val numberOfStoriesTv = itemView.findViewById<TextView>(R.id.bundle_with_half_lable_number_of_stories_tview)

    fun bind(
        collectionItem : String?,
        heroImage : String?,
        numberOfStories : Int,
        listener: View.OnClickListener
    ) {

        mainContainer.setOnClickListener(listener)
        mainContainer?.tag = adapterPosition
        numberOfStoriesTv.text = "$numberOfStories ${itemView.context.resources.getString(R.string.more_stories_text)}"

        if (heroImage != null) {
            coverImage.setImageURI(heroImage)
        } else {
            coverImage.setImageResource(R.drawable.placeholder)
        }

        // Holders are recycled, so rows from an earlier bind are removed first; otherwise labels
        // would pile up on each rebind.
        llayout.removeAllViews()

        if(collectionItem != null) {
            // One label row per non-blank <p> paragraph
            val bundleList = collectionItem.split("<p>")
            bundleList.forEach { paragraph ->
                var label = paragraph.replace("</p>", "")
                if (!TextUtils.isEmpty(label.trim())) {
                    val viewHolder = ListingViewType.BUNDLE_SNAPSHOT_LABEL.createViewHolder(
                        llayout
                    ) as app.ui.viewholder.BundleSnapshotViewHolder
                    // Only the first row added sees childCount 0 and gets showDot false; every
                    // later row gets the dot.
                    viewHolder.bind(label, llayout.childCount != 0)
                    llayout.addView(viewHolder.itemView)
                }
            }
        }
    }
}
