/*
 * Shows one collection item as a card in a RecyclerView row, with its cover image and name. The
 * constructor finds the row's views and builds one image URL builder from the CDN name kept in
 * local preferences. Each bind call attaches the caller's click listener, tags the card with the
 * adapter position, sizes and spaces the card, and then loads or clears the cover image.
 */
package app.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import analytics.dpToPx
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import kotlin.math.roundToInt

class BundleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val bundleImage: SimpleDraweeView?
    private val nameView: TextView
    private val descriptionView: TextView
    private val container: CardView?
    private val imageUrlBuilder: ImageUrlBuilder2?
    init {
        bundleImage = view.findViewById(R.id.news_budle_row_iv_bundle_image)
        nameView = view.findViewById(R.id.news_budle_row_tv_bundle_name)
        descriptionView = view.findViewById<TextView>(R.id.news_budle_row_tv_bundle_description)!!
        container = view.findViewById(R.id.news_bundle_row_cv_main_container)
        // Built once per holder and reused on every bind, with a 720x405 (16:9) cropped size.
        imageUrlBuilder = ImageUrlBuilder2(
            LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")
        )
            .setWidth(720).setHeight(405).setCrop(true).build()
    }

    private fun setCardWidth(eachViewWidth : Double){
        // A width of 1.0 fills the parent; any other value is a fraction of the screen width
        if (eachViewWidth != 1.0){
            // Example: on a 1080 px wide screen, a fraction of 0.8 gives a card 864 px wide.
            val width = (AppUtils.screenWidth(itemView.context) * eachViewWidth).roundToInt()
            container?.layoutParams?.width=width
            container?.requestLayout()
        }else {
            container?.layoutParams?.width= LinearLayout.LayoutParams.MATCH_PARENT
            container?.requestLayout()
        }
    }

    fun bind(item: CollectionItem?, listner: View.OnClickListener,eachViewWidth : Double) {

        container?.setOnClickListener(listner)
        // The tag is reset on each bind because a recycled holder may now sit at a different
        // position.
        container?.tag=adapterPosition
        setCardWidth(eachViewWidth)

        // This cast requires the card to exist and to carry margin layout params.
        val params = container?.layoutParams as ViewGroup.MarginLayoutParams
        // The margins are 4 dp at the sides and 16 dp above and below, converted to pixels for the
        // current density.
        params.setMargins(4.dpToPx(), 16.dpToPx(), 4.dpToPx(), 16.dpToPx())
        container?.requestLayout()

        val coverImage = item?.getMetadata()?.coverImage
        // Without a cover image, the view is cleared so it does not keep the image it already holds.
        if (coverImage != null) {
            val coverImageDataModel = ImageSourceDataModel()
            // The S3 key and its metadata are handed to the URL builder, and the address it
            // returns is loaded into the image view.
            val coverImageMetadata = item?.getMetadata()?.coverImage?.coverImageS3Key
            coverImageDataModel.setSourceUrl(coverImageMetadata)
            coverImageDataModel.setMetaData(item?.getMetadata()?.coverImage?.coverImageMetadata)
            bundleImage?.setImageURI(
                imageUrlBuilder?.buildUrl(
                    coverImageDataModel
                )
            )
        } else {
            bundleImage?.setImageURI(null as String?)
        }
        nameView.text = item?.getName()
    }

}
