/*
 * Binds one collection entry to a recycler row. It toggles the title and count labels by the
 * layout name in the associated metadata, fills in the name and episode count, and tags the
 * clickable container with its adapter position. It then loads the cover from a direct https URL,
 * or from a CDN URL that the shared builder makes from the cover's S3 key and metadata. The
 * builder is made once per holder in init, so every later bind reuses it.
 */
package app.collection.ui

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

class CollectionItemViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {

    private val container:ConstraintLayout = view.findViewById(R.id.audio_collection_item_cv)
    private val titleText:TextView = view.findViewById(R.id.collection_horizontal_item_title_tv)
    private val coverImage: SimpleDraweeView? = view.findViewById(R.id.collection_horizontal_item_iv_cover_image)
    private val seeMoreText : TextView = view.findViewById(R.id.collection_horizontal_see_more_tv)
    private val context = view.context
    /**
     * Assigned in init, so it is ready before the first bind call.
     */
    private lateinit var imageUrlBuilder: ImageUrlBuilder2

    init {
        // The CDN base comes from stored preferences and is read only when the holder is created.
        val cdnUrl = LocalPreferenceManager.getInstance(context).getString("SP_CDN_IMAGE_NAME")
        imageUrlBuilder = ImageUrlBuilder2(cdnUrl).build()
    }

    fun bind(item: CollectionItem?, dataitem:AssociatedMetadata?, listener:View.OnClickListener) {

        // Rows whose layout name contains "app-discover-7" show only the image; the else branch
        // restores both labels because recycled holders keep their earlier visibility.
        if (dataitem?.associatedMetadataLayout != null &&
            dataitem?.associatedMetadataLayout?.contains("app-discover-7") == true
            ) {
            titleText.visibility = View.GONE
            seeMoreText.visibility = View.GONE
        } else {
            titleText.visibility = View.VISIBLE
            seeMoreText.visibility = View.VISIBLE
        }

        titleText.text =  item?.name
        // The count is appended as text, so "12" becomes "12 Episodes"; the empty string clears
        // text left over from a recycled row.
        if (item?.metadata?.numberofstories != null) {
            seeMoreText.text = item?.metadata?.numberofstories + " Episodes"
        } else {
            seeMoreText.text = ""
        }
        container.setOnClickListener(listener)
        // A listener shared by all rows can read this tag to learn which position was tapped.
        container.tag = adapterPosition


        // Width and enabled state are set on every bind because the same builder serves every item
        // this holder shows.
        imageUrlBuilder.setWidth(500).setEnabled(true)
           // An alternative URL takes precedence over the cover image even when it is not https,
           // in which case the image is simply cleared.
           if (item?.metadata?.alternativeimageurl !=null) {
          if (item?.metadata?.alternativeimageurl!=null && item?.metadata?.alternativeimageurl?.startsWith("https") == true) {
              titleText.visibility = View.GONE
              coverImage?.let {
                  it.setImageURI(item?.metadata?.alternativeimageurl)
              }
          } else {
              // Clearing keeps a recycled row from showing the previous item's picture.
              coverImage?.setImageURI(null as String?)
          }
       }   else {
           if (item?.metadata?.coverImage != null) {
               // The S3 key and its metadata are wrapped so buildUrl can turn them into a CDN URL.
               val image = ImageSourceDataModel()
               image.sourceUrl = item?.metadata?.coverImage?.coverImageS3Key
               image.metaData = item?.metadata?.coverImage?.coverImageMetadata
               coverImage?.let {
                   it.setImageURI(
                       imageUrlBuilder?.buildUrl(
                           image
                       )
                   )
               }
           } else {
               coverImage?.setImageURI(null as String?)
           }
       }

        }
   }
