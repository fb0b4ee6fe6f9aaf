package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.Metadata

/**
 * Cover of a series collection (item_series_wrapper_layout). The cover carries the adapter
 * position in its tag for the shared click listener and names the series for accessibility.
 */
class CollectionSeriesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val coverImage = view.findViewById<View>(R.id.series_wrapper_iv) as? SimpleDraweeView

    fun bindCover(
        showTitle: Boolean?,
        collectionName: String?,
        associatedMetadata: AssociatedMetadata?,
        metadata: Metadata?,
        listener: View.OnClickListener
    ) {
        coverImage?.tag = adapterPosition
        coverImage?.setOnClickListener(listener)
        coverImage?.contentDescription = collectionName
        val coverKey = metadata?.coverImage?.coverImageS3Key
        if (coverKey.isNullOrEmpty()) {
            coverImage?.setActualImageResource(R.drawable.placeholder)
        } else {
            val cdn = LocalPreferenceManager.getInstance(itemView.context).getString("SP_CDN_IMAGE_NAME")
            coverImage?.setImageURI("$cdn$coverKey")
        }
    }
}
