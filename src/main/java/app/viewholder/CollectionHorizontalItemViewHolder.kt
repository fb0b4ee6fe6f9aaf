/*
 * Binds one collection item into a horizontal card: it sets the title, the click listener and a
 * position tag, then picks the cover image source. An image URL resolver is built once per holder
 * from a value stored in local preferences, and it is reset to width 500 and enabled on every
 * bind. The title and the view found as temp_view are hidden only when an https alternative image
 * is shown; in the other two cases both are made visible again.
 */
package app.viewholder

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

class CollectionHorizontalItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val context = view.context!!
    private val cardView : ConstraintLayout = view.findViewById(R.id.collection_horizontal_item_cv)
    private var titleView = view.findViewById<TextView>(R.id.collection_horizontal_item_title_tv)!!
    /**
     * The image view is nullable, so every image update is skipped when the layout has no view
     * with this id.
     */
    private val coverImage : SimpleDraweeView? = view.findViewById(R.id.collection_horizontal_item_iv_cover_image)
    private var seeMoreView = view.findViewById<TextView>(R.id.collection_horizontal_see_more_tv)!!
    private var tempView = view.findViewById<View>(R.id.temp_view)!!


    //CDN Paths
    private var imageUrlResolver = ImageUrlBuilder2(
        LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")
    ).build()


    /**
     * The card's tag holds adapterPosition as it is at bind time, which is
     * RecyclerView.NO_POSITION (-1) if the holder is not yet bound to a position.
     */
    fun onBind(collection: CollectionItem?, metaData: AssociatedMetadata?, listner: View.OnClickListener) {
        // The see-more text is hidden on every bind, so a reused holder never keeps it from an
        // earlier item.
        seeMoreView.visibility = View.GONE

        titleView.text = collection?.name
        cardView.setOnClickListener(listner)
        cardView.tag = adapterPosition

        //Re-initialise before setting image and text
        imageUrlResolver.setWidth(500)
                .setEnabled(true)
        // An https alternative image URL takes precedence over the cover image. Any other
        // alternative URL falls back to the cover image, or to a cleared image with the title
        // shown when there is no cover either.
        when{
            collection?.metadata?.alternativeimageurl?.startsWith("https") == true -> {
                if (collection.metadata?.alternativeimageurl?.startsWith("https") == true) {
                    titleView.visibility = View.GONE
                    tempView?.visibility = View.GONE
                    coverImage?.setImageURI(collection.metadata?.alternativeimageurl)
                }
            }
            // The cover image's S3 key and metadata are wrapped in an ImageSourceDataModel, and
            // the resolver turns that into a URL at the width of 500 set above.
            collection?.metadata?.coverImage != null -> {
                titleView.visibility = View.VISIBLE
                tempView?.visibility = View.VISIBLE
                val imageSourceDataModel = ImageSourceDataModel().apply {
                    sourceUrl=collection.metadata?.coverImage?.coverImageS3Key
                    this.metaData=collection.metadata?.coverImage?.coverImageMetadata
                }
                coverImage?.setImageURI(imageUrlResolver?.buildUrl(imageSourceDataModel))
            }
            else -> {
                titleView.visibility = View.VISIBLE
                tempView?.visibility = View.VISIBLE
                // The cast picks the String overload of setImageURI, which clears any image a
                // reused holder kept from a previous item.
                coverImage?.setImageURI(null as String?)
            }
        }
    }
}
