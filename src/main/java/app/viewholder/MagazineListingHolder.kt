/*
 * Binds one magazine listing tile. It sizes the cover to a third of the screen width at 1.3 times
 * that height and loads the cover through a CDN URL builder sized to match. A buy-now button hands
 * the click to UiDispatcher, which later runs openPreview to open the magazine preview screen. The
 * preview's date comes from collectionDate through getGmtTimeMillis when present, or else from the
 * start of metadata.issueDate.
 */
package app.viewholder

import analytics.getGmtTimeMillis
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.state.UiDispatcher
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.ui.main.activities.newmagazine.NewMagazinePreviewActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import java.text.SimpleDateFormat

class MagazineListingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val coverImage = itemView.findViewById<SimpleDraweeView>(R.id.magazine_listing_item_iv_cover_image)
    private val buyNowButton = itemView.findViewById<Button>(R.id.magazine_listing_item_btn_buy_now)
    private val cardContainer = itemView.findViewById<CardView>(R.id.magazine_listing_item_cv_main_container)
    /**
     * Height divided by width for the cover image.
     */
    private val aspectRatio = 1.3f
    private var imageRequest: ImageUrlBuilder2? = null

    fun bind(
        item: CollectionItem?,
        metadata: AssociatedMetadata?,
        listner: View.OnClickListener
    ) {

        // Integer division: on a 1080 px wide screen the width is 360 and the height is 360 × 1.3
        // = 468. On a 1081 px screen the width is still 360.
        val itemLayoutWidth = itemView.resources.displayMetrics.widthPixels / 3
        val imageLayoutHeight: Int = (itemLayoutWidth.times(aspectRatio)).toInt()
        // apply edits the existing params in place. Assigning them back makes the view take the
        // new size.
        coverImage.layoutParams.apply {
            width = itemLayoutWidth
            height = imageLayoutHeight
        }.also {
            coverImage.layoutParams = it
        }
        val cdnImageDomain = LocalPreferenceManager.getInstance(itemView.context)
            .getString("SP_CDN_IMAGE_NAME")

        // The builder is rebuilt on each bind because its size follows the current display width.
        imageRequest =
            ImageUrlBuilder2(cdnImageDomain).setWidth(itemLayoutWidth).setHeight(imageLayoutHeight).build()
        // The card is tagged with the adapter position and the button with the item id, for
        // listeners that identify the item by tag.
        cardContainer?.tag = adapterPosition
        item?.metadata?.coverImage?.let {
            val coverImageModel = ImageSourceDataModel()
            coverImageModel.sourceUrl = item.metadata?.coverImage?.coverImageS3Key
            coverImageModel.metaData = item.metadata?.coverImage?.coverImageMetadata
            // isEnabledFor requires coverImageS3Key to be non-null whenever coverImage exists.
            coverImageModel.isEnabled =
                imageRequest?.isEnabledFor(item.metadata?.coverImage?.coverImageS3Key!!)!!
            coverImage?.setImageURI(imageRequest?.buildUrl(coverImageModel))
        } ?: coverImage?.setImageURI(null as String?)
        buyNowButton.setOnClickListener { view ->
            onBuyNowClick(item, this, view)
        }
        buyNowButton.tag = item?.id
    }

    private fun onBuyNowClick(item: CollectionItem?, holder: MagazineListingHolder, view: View?) {
        // The Runnable carries the item and view from this click and calls openPreview when
        // UiDispatcher runs it.
        UiDispatcher.schedule(Runnable {
            openPreview(view, item, holder)
        })
    }

    private fun openPreview(view: View?, item: CollectionItem?, holder: MagazineListingHolder) {
        if (view == null)
            return
        // Only a view with the buy-now id opens the preview. Any other view is ignored.
        if (view.id == R.id.magazine_listing_item_btn_buy_now) {
            val pdfFileUrl = item?.metadata?.pdfSrcKey?.pdfFileUrl
            val date: Long
            date = if (item?.collectionDate != null) {
                getGmtTimeMillis(holder, item?.collectionDate!!.toLong())
            } else {
                // This branch needs at least ten characters in issueDate, or substring throws. A
                // missing issueDate returns without opening anything.
                val dateStr = item?.metadata?.issueDate?.substring(0, 10) ?: return
                val formatter = SimpleDateFormat("yyyy-MM-dd")
                // The pattern uses the default time zone, so the result is local midnight of that
                // day. Unlike the collectionDate branch, this value is not passed through
                // getGmtTimeMillis. Text that does not start with yyyy-MM-dd makes parse throw.
                val dateMillis = formatter.parse(dateStr)
                dateMillis.time
            }
            // The third argument is the first magazine entity's id, where the collection card
            // passes the section name. Without a magazine entity nothing opens.
            val magazine = item?.metadata?.entities?.collectionEntities?.magazine?.firstOrNull() ?: return
            NewMagazinePreviewActivity.launchPreview(
                view.context as AppCompatActivity,
                item?.slug!!,
                item.id!!.toInt(),
                magazine.id!!,
                magazine.name!!,
                pdfFileUrl,
                date.toString()
            )

        }
    }
}
