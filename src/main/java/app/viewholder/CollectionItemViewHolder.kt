/*
 * Binds a collection item into a horizontal card. It shows the item's name as the title, attaches
 * a click listener tagged with the row position, and loads a circular cover image. The image URL
 * comes from an image URL builder that is set up once per holder. The "see more" label is always
 * hidden here.
 */
package app.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel

class CollectionItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val cardLayout: ConstraintLayout = view.findViewById(R.id.collection_horizontal_item_cv)
    private var titleView: TextView = view.findViewById<TextView>(R.id.collection_horizontal_item_title_tv)
    private val coverImageView: SimpleDraweeView? = view.findViewById<SimpleDraweeView>(R.id.collection_horizontal_item_iv_cover_image)
    private var seeMoreView: TextView = view.findViewById(R.id.collection_horizontal_see_more_tv)
    private var imageUrlBuilder: ImageUrlBuilder2
    private val context: Context = view.context

    init {
        // The CDN image name is read from local preferences under "SP_CDN_IMAGE_NAME" and passed
        // to the builder, so every URL this holder builds uses it.
        val imageName = LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")
        imageUrlBuilder = ImageUrlBuilder2(imageName).build()
    }

    fun bind(collectionItem: CollectionItem?, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        titleView.text = collectionItem?.name
        seeMoreView.visibility = View.GONE
        cardLayout.setOnClickListener(listner)
        // The tag lets one listener shared across rows read which position was clicked.
        cardLayout.tag = adapterPosition
        // Width and circle flag are set again on every bind, before buildUrl runs.
        imageUrlBuilder.setWidth(500).circle(true)
        val imageS3Key = collectionItem?.metadata?.coverImage
        // With no cover image the view is cleared so a recycled holder shows no stale image.
        if (imageS3Key != null) {
            val imageSourceDataModel = ImageSourceDataModel()
            imageSourceDataModel.sourceUrl = imageS3Key.coverImageS3Key
            imageSourceDataModel.metaData = imageS3Key.coverImageMetadata
            // The cover view is looked up as nullable, so a layout without it still binds the
            // title and the click.
            if (coverImageView != null) {
                val imageUri = imageUrlBuilder.buildUrl(imageSourceDataModel)
                coverImageView.setImageURI(imageUri)
            }
        } else {
            coverImageView?.setImageURI(null as String?)
        }

    }
}
