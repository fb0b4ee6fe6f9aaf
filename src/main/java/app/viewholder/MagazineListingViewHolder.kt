/*
 * Binds a magazine listing item by loading its cover through a CDN URL builder fixed at 200×200
 * progressive. It also routes clicks on the container to the listener passed in, with the position
 * in the tag. The buy button and price text are public for the adapter to fill.
 */
package app.viewholder

import android.view.View
import android.widget.Button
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

class MagazineListingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val cover =
        itemView.findViewById<SimpleDraweeView>(R.id.magazine_listing_item_iv_cover_image)!!
    val buyButton = itemView.findViewById<Button>(R.id.magazine_listing_item_btn_buy_now)!!
    val container =
        itemView.findViewById<ConstraintLayout>(R.id.magazine_listing_item_cv_main_container)
    /**
     * Size and progressive mode are set once here, unlike the author holder, which sets them again
     * on every bind.
     */
    private val imageBuilder =
        ImageUrlBuilder2(
            LocalPreferenceManager.getInstance(
                itemView.context
            ).getString("SP_CDN_IMAGE_NAME")
        ).setWidth(200).setHeight(200).setProgressive(true).build()
    val priceText = itemView.findViewById<TextView>(R.id.ebook_listing_item_price_tv)!!


    fun bind(
        item: CollectionItem?,
        metadata: AssociatedMetadata?,
        listner: View.OnClickListener
    ) {

        // The container lookup is not asserted, so a missing view skips the listener and tag
        // without an error.
        container?.setOnClickListener(listner)
        container?.tag = adapterPosition

        item?.metadata?.coverImage?.let {
            val source = ImageSourceDataModel()
            source.sourceUrl = it.coverImageS3Key
            source.metaData = it.coverImageMetadata
            // When a cover exists, its S3 key must not be null, or this assertion throws. A null
            // cover clears the image instead.
            source.isEnabled = imageBuilder.isEnabledFor(it.coverImageS3Key!!)
            cover.setImageURI(imageBuilder.buildUrl(source))
        } ?: cover.setImageURI(null as String?)

    }
}
