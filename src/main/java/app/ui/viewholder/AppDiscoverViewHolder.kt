/*
 * Binds a nullable collection item to a discover grid card. The card gets the click listener with
 * its adapter position as tag, the name goes into the label, and the cover image URL is built from
 * the item's cover image key and metadata.
 */
package app.ui.viewholder

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class AppDiscoverViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val rootView: View = itemView
    private val mainContainer = itemView.findViewById<CardView>(R.id.app_discover_grid_cv_main_container)

    private val image: SimpleDraweeView? = rootView.findViewById(R.id.app_discover_iv)
    private val name = rootView.findViewById<TextView>(R.id.app_discover_name_tv)

    /**
     * The builder is made once per holder at a fixed 720 by 405 size and reused on every bind. Its
     * base value is the stored preference under SP_CDN_IMAGE_NAME.
     */
    private val imageLoader =
        ImageUrlBuilder2(
            LocalPreferenceManager
                .getInstance(rootView.context)
                .getString("SP_CDN_IMAGE_NAME"))
            .setWidth(720)// w
            .setHeight(405)// h
            .setEnabled(true).build()

    fun bind(
        item: CollectionItem?,
        listner: View.OnClickListener
    ) {

        mainContainer.setOnClickListener(listner)
        // The position is read at bind time, so a listener shared by every card can tell rows
        // apart by this tag.
        mainContainer.setTag(adapterPosition)

        // The image is set from the item's cover image data, or cleared when there is none.
        item?.metadata?.coverImage?.let {
            val model = ImageSourceDataModel()
            model.sourceUrl = item.metadata?.coverImage?.coverImageS3Key
            model.metaData = item.metadata?.coverImage?.coverImageMetadata
            image?.setImageURI(imageLoader?.buildUrl(model))
        } ?: image?.setImageURI(null as String?)

        // A null item clears both the name and the image, so a recycled card shows nothing from
        // its previous row.
        name.text = item?.name
    }

}
