package viewholder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata

/**
 * Title row of a VIP series carousel (collection_header_with_read_more). The title container
 * carries the adapter position in its tag, so a tap opens the series through the shared click
 * listener. The title is shown when the collection's metadata asks for its name or when showTitle is
 * true.
 */
class VipSeriesCarouselV2ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val nameContainer: View? = view.findViewById(R.id.collection_header_name_cl)
    private val titleText = view.findViewById<View>(R.id.collection_header_title_tv) as? TextView

    fun bind(
        showTitle: Boolean?,
        collectionSlug: String,
        collectionName: String?,
        metadata: AssociatedMetadata?,
        listener: View.OnClickListener
    ) {
        nameContainer?.tag = adapterPosition
        nameContainer?.setOnClickListener(listener)
        titleText?.text = collectionName?.trim()
        val visible = metadata == null || metadata.associatedMetadataShowCollectionName || showTitle == true
        nameContainer?.visibility = if (visible && !collectionName.isNullOrBlank()) View.VISIBLE else View.GONE
        val background = if (metadata?.associatedMetadataTheme == "dark") R.color.colorAccent else R.color.vip_page_bg_color
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, background))
    }
}
