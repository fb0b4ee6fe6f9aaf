/*
 * Binds a collection item as a magazine cover tile. The container gets the click listener with the
 * adapter position as tag. The cover URL is built from the item's cover metadata with an image
 * builder made once per holder, sized 200 by 200 and enabled, then reused on every bind. The
 * status text and icon are public fields.
 */
package app.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class MagazineListingViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val image = itemView.findViewById<SimpleDraweeView>(R.id.magazine_listing_item_iv_cover_image)!!
    private val container = itemView.findViewById<ConstraintLayout>(R.id.magazine_listing_item_cv_main_container)
    val statusText = itemView.findViewById<TextView>(R.id.tv_ebook_status)!!
    val statusIcon = itemView.findViewById<ImageView>(R.id.iv_ebook_status)!!
    private var imageRequest : ImageUrlBuilder2?=itemView.context.let { context ->
        ImageUrlBuilder2(LocalPreferenceManager.getInstance(context).getString("SP_CDN_IMAGE_NAME"))
                .setWidth(200).setHeight(200).setEnabled(true).build()
    }
    fun bind(item: CollectionItem?, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        container?.setOnClickListener(listner)
        container?.tag = adapterPosition
        // A null item leaves the previously bound image in place; one without cover metadata
        // clears it.
        item?.let { item ->
            if(item.metadata?.coverImage != null){
                // The model carries the cover key, its metadata and the enabled flag. buildUrl
                // turns that model into the URI given to the image view.
                val imageTypeDataModel = ImageSourceDataModel()
                imageTypeDataModel.sourceUrl = item.metadata?.coverImage?.coverImageS3Key
                imageTypeDataModel.metaData = item.metadata?.coverImage?.coverImageMetadata
                imageTypeDataModel.isEnabled = imageRequest?.isEnabledFor(item.metadata?.coverImage?.coverImageS3Key!!)!!
                val url = imageRequest?.buildUrl(imageTypeDataModel)
                image.setImageURI(url)
            } else {
                // Casting null to String? selects the string overload of setImageURI, which clears
                // the image.
                image.setImageURI(null as String?)
            }

        }
    }


}
