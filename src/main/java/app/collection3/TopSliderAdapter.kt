/*
 * Adapter that shows one cover image per collection item, with the same click listener on every
 * row. The init block builds an image URL builder from the server name held in local preferences.
 * Binding loads the item's cover image URL directly when it is non-empty and shows a placeholder
 * drawable otherwise.
 */
package app.collection3

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager

class TopSliderAdapter (context: Context,
                        metadata: AssociatedMetadata?, items: List<CollectionItem>?,
                        private val listner: View.OnClickListener
) :
    RecyclerView.Adapter<TopSliderAdapter.ItemViewHolder>() {
    private var items: List<CollectionItem>? = items
    private var imageLoader: ImageUrlBuilder2

    init {
        val preferenceManager = LocalPreferenceManager.getInstance(context)
        val imageServerName = preferenceManager.getString("SP_CDN_IMAGE_NAME")
        imageLoader = ImageUrlBuilder2(imageServerName).build()
    }

    /**
     * The items list must be non-null here, or the cast fails.
     */
    override fun getItemCount() = items?.size as Int

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        imageLoader.setWidth(500).setCrop(true)
        val item = items?.get(position) as CollectionItem
        val imageData = ImageSourceDataModel()
        // Every row gets the same listener and no position tag, so the listener must work out the
        // clicked row itself.
        holder.itemView.setOnClickListener(listner)
        // TextUtils.isEmpty is true for both null and "", and the placeholder also replaces any
        // image left on a recycled holder.
        if (!TextUtils.isEmpty(item.metadata?.coverImage?.coverImageUrl)) {
            holder.imageView.setImageURI(item.metadata?.coverImage?.coverImageUrl)
        } else {
            holder.imageView.setActualImageResource(R.drawable.ic_big_placeholder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.episode_top_slider_item_new, parent, false)
        )

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The image view is looked up once per holder and reused across binds.
        val imageView = itemView.findViewById<SimpleDraweeView>(
            R.id.episode_top_slider_iv_hero_icon
        )
    }
}
