/*
 * Binds a collection item as a horizontal card whose only text is the item's name, shown in the
 * see-more view, over a cover image whose URL comes from a CDN URL builder. The builder is created
 * once per holder in init from a CDN name stored in local preferences. Each bind sets the
 * builder's width and crop before asking it for a URL.
 */
package app.viewholder

import android.view.View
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

class CollectionHorizontalViewHolder2(view: View) : RecyclerView.ViewHolder(view) {

    private val imageLoader: ImageUrlBuilder2
    private val context = view.context
    private var cardContainer: ConstraintLayout =
        view.findViewById(R.id.collection_horizontal_item_cv)
    private var titleView: TextView =
        view.findViewById(R.id.collection_horizontal_item_title_tv)
    private var coverImageView =
        view.findViewById<SimpleDraweeView>(R.id.collection_horizontal_item_iv_cover_image)

    private var seeMoreView: TextView =
        view.findViewById(R.id.collection_horizontal_see_more_tv)


    init {
        val cdnName = LocalPreferenceManager.getInstance(view.context)
            .getString("SP_CDN_IMAGE_NAME")
        imageLoader = ImageUrlBuilder2(cdnName).build()
    }

    fun bind(
        item: CollectionItem?,
        metadata: AssociatedMetadata?,
        listner: View.OnClickListener
    ) {
        // The title view stays hidden, and the name appears in the see-more view instead.
        titleView.visibility = View.GONE
        seeMoreView.text = item?.name
        seeMoreView.visibility = View.VISIBLE
        val image = item?.metadata?.coverImage

        cardContainer.setBackgroundColor(
            cardContainer.context.resources.getColor(
                R.color.vip_page_bg_color
            )
        )
        cardContainer.setOnClickListener(listner)
        // Tagging with the adapter position lets the shared listener find the clicked row.
        cardContainer.tag = adapterPosition

        // The builder is reused across binds, so width 500 and crop are set again before buildUrl
        // reads them.
        imageLoader.setWidth(500).setCrop(true)
        // The cast selects the String overload; clearing here stops a recycled card from keeping
        // the previous item's cover.
        if (image == null) coverImageView?.setImageURI(null as String?)
        image?.let {
            val sourceDataModel = ImageSourceDataModel()
            sourceDataModel.sourceUrl = item?.metadata?.coverImage?.coverImageS3Key
            sourceDataModel.metaData = item?.metadata?.coverImage?.coverImageMetadata
            coverImageView?.let {
                val imageURL = imageLoader.buildUrl(sourceDataModel)
                coverImageView.setImageURI(imageURL)
            }
        }


    }
}
