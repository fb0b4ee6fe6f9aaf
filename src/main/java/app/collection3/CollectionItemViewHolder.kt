/*
 * Binds one collection item into a card: its title, a shared click listener with the adapter
 * position stored as the card's tag, and a cover image. The init block builds an image URL builder
 * from a server name held in local preferences and looks up each view once. On each bind, an
 * alternative image URL that starts with "https" is shown as is, and the title and the view with
 * id temp_view are hidden. Otherwise the cover image's key and metadata go through the URL
 * builder, and a missing cover clears the image.
 */
package app.collection3

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager

class CollectionItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * One builder per holder, reused for every URL this holder requests and set up again on each
     * bind.
     */
    private var imageLoader: ImageUrlBuilder2
    private val context = view.context
    private val cardView: ConstraintLayout
    private var titleView: TextView
    /**
     * Nullable because the lookup may find nothing; every use goes through a null check or safe
     * call.
     */
    private val imageView: SimpleDraweeView?
    private var seeMoreView: TextView
    private var tempView: View

    init {
        val preferenceManager = LocalPreferenceManager.getInstance(view.context)
        val imageServerName = preferenceManager.getString("SP_CDN_IMAGE_NAME")
        imageLoader = ImageUrlBuilder2(imageServerName).build()
        cardView = view.findViewById(R.id.collection_horizontal_item_cv)
        titleView = view.findViewById(R.id.collection_horizontal_item_title_tv)
        imageView = view.findViewById(R.id.collection_horizontal_item_iv_cover_image)
        seeMoreView = view.findViewById(R.id.collection_horizontal_see_more_tv)
        tempView=view.findViewById(R.id.temp_view)
    }


    fun bind(item: CollectionItem?, metadata: AssociatedMetadata?, listner: View.OnClickListener) {

        // The see-more label is hidden for every item card bound here.
        seeMoreView.visibility = View.GONE
        titleView.text = item?.name
        cardView.setOnClickListener(listner)
        // Holders are recycled, so the tag is refreshed on every bind and the shared listener can
        // read which position was clicked.
        cardView.tag = adapterPosition
        // Width and crop are set before buildUrl below, so the built URL carries them.
        imageLoader.setWidth(500).setCrop(true)

        // The == true comparison sends null metadata or a null URL to the else branch.
        if (item?.metadata?.alternativeimageurl?.startsWith("https")==true) {
            // Only a secure alternative image replaces the cover image
            if (item.metadata?.alternativeimageurl?.startsWith("https")==true) {
                titleView.visibility = View.GONE
                tempView.visibility=View.GONE
                imageView?.setImageURI(item.metadata?.alternativeimageurl)
            }
        }
        else {
            // If there is no https alternative URL, title and temp view are made visible again, since a
            // recycled holder may have hidden them.
            item?.metadata?.coverImage?.let {
                titleView.visibility = View.VISIBLE
                tempView.visibility=View.VISIBLE
                val imageData = ImageSourceDataModel()
                imageData.sourceUrl = it.coverImageS3Key
                imageData.metaData = it.coverImageMetadata
                if (imageView != null) {
                    val imageUrl = imageLoader.buildUrl(imageData)
                    imageView.setImageURI(imageUrl)
                }
            }
            // With no cover, the image is cleared so a recycled holder does not keep the previous
            // item's picture.
            if (item?.metadata?.coverImage == null) imageView?.setImageURI(null as String?)
        }


    }
}
