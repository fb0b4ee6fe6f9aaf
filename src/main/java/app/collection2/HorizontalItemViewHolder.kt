package app.collection2

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import app.preferences.LocalPreferenceManager
import app.dialogs.ImageUrlBuilder2

class HorizontalItemViewHolder (view: View) : RecyclerView.ViewHolder(view){

    /**
     * Built once per holder from the CDN name stored under SP_CDN_IMAGE_NAME. The width and fit
     * are set again on every bind before buildUrl.
     */
    private val imageUrlBuilder = ImageUrlBuilder2(
        LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")).build();
    private val context = view.context
    private val cardView : ConstraintLayout = view.findViewById(R.id.collection_horizontal_item_cv)
    private val titleText: TextView = view.findViewById(R.id.collection_horizontal_item_title_tv)
    private val coverImage: SimpleDraweeView? = view.findViewById(R.id.collection_horizontal_item_iv_cover_image)
    private val seeMoreText:TextView = view.findViewById(R.id.collection_horizontal_see_more_tv)
    private val tempView = view.findViewById<View>(R.id.temp_view)

    fun bind(item: CollectionItem?, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        this.seeMoreText.visibility = View.GONE
        this.titleText.text=item?.name
        cardView.setOnClickListener(listner)
        // The position tag lets the shared listener find the item. It is -1 if the holder is not
        // attached to an adapter position.
        cardView.tag = this.adapterPosition
        imageUrlBuilder.setWidth(500).setFit(true)
        // An alternative image URL wins over the cover image even when it is not https. In that
        // case, or when neither image is present, the title and tempView are shown and the cover
        // is cleared.
        if (item?.metadata?.alternativeimageurl != null) {
            // Only an https alternative image replaces the title and cover image
            if (item?.metadata?.alternativeimageurl?.startsWith("https") == true) {
                titleText.visibility = View.GONE
                tempView.visibility = View.GONE
                coverImage?.setImageURI(item?.metadata?.alternativeimageurl)
            } else {
                titleText.visibility = View.VISIBLE
                tempView.visibility = View.VISIBLE
                coverImage?.setImageURI(null as String?)
            }
        } else if (item?.metadata?.coverImage != null) {
            // This restores the visibility that the alternative-image branch hides.
            titleText.visibility = View.VISIBLE
            tempView.visibility = View.VISIBLE
            val coverImageData = ImageSourceDataModel()
            coverImageData.sourceUrl = item?.metadata?.coverImage?.coverImageS3Key
            coverImageData.metaData = item?.metadata?.coverImage?.coverImageMetadata
            coverImage?.setImageURI(imageUrlBuilder.buildUrl(coverImageData))
        } else {
            titleText.visibility = View.VISIBLE
            tempView.visibility = View.VISIBLE
            coverImage?.setImageURI(null as String?)
        }
    }


}
