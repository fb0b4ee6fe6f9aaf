/*
 * Binds a series bundle card. The card is sized to a share of the screen width and given 5 dp
 * margins on each side. bind then shows the cover image, bundle name and optional summary. It also
 * sets the click listener with the adapter position stored in the card's tag.
 */
package app.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import analytics.AppUtils
import analytics.dpToPx
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import kotlin.math.roundToInt

class SeriesBundleViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {
    private val ivBundleImage : SimpleDraweeView?
    private val tvBundleName: TextView
    private val tvBundleDescription: TextView
    private var imageUrlBuilder: ImageUrlBuilder2
    private val cvMainContainer: CardView

    init {
        ivBundleImage = view.findViewById(R.id.series_budle_row_iv_bundle_image)
        tvBundleName = view.findViewById(R.id.series_budle_row_tv_bundle_name)
        tvBundleDescription = view.findViewById(R.id.series_budle_row_tv_bundle_description)
        cvMainContainer = view.findViewById(R.id.series_bundle_row_cv_main_container)
        val cdnImageName = LocalPreferenceManager.getInstance(view.context)!!
            .getString("SP_CDN_IMAGE_NAME")
        // Built once per holder with width 720 from the CDN name in preferences.
        imageUrlBuilder = ImageUrlBuilder2(cdnImageName)
            .setWidth(720)
            .build()
    }

    /**
     * A share below or above 1.0 sets a pixel width of screen width times the share, rounded. For
     * example 1080 px × 0.8 gives 864. Exactly 1.0 uses MATCH_PARENT. With no layout params the
     * width is left alone, but a layout pass is still requested.
     */
    private fun updateWidth(screenWidthPercentage: Double) {
        val params= cvMainContainer.layoutParams
        if(screenWidthPercentage!=1.0){
           val screenWidth=(AppUtils.screenWidth(itemView.context)*screenWidthPercentage).roundToInt()
            params?.width=screenWidth
        }else{
            params?.width= ViewGroup.LayoutParams.MATCH_PARENT
        }
        cvMainContainer.requestLayout()
    }

    fun bind(item: CollectionItem?, listner: View.OnClickListener,screenWidthPercentage : Double) {
        cvMainContainer.setOnClickListener(listner)
        cvMainContainer.tag=adapterPosition
        updateWidth(screenWidthPercentage)
        // The cast requires the container's layout params to be MarginLayoutParams. Null or any
        // other type throws here.
        val layoutParams = cvMainContainer.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(5.dpToPx(),5.dpToPx(),5.dpToPx(),5.dpToPx())
        cvMainContainer.requestLayout()
        // With no cover image the image view is cleared, so a recycled row does not keep its
        // earlier image.
        val coverImage = item?.metadata?.coverImage
        if (coverImage != null) {
            val imageDataModel = ImageSourceDataModel()
            imageDataModel.sourceUrl = coverImage.coverImageS3Key
            imageDataModel.metaData = coverImage.coverImageMetadata
            ivBundleImage?.let {
                val cdnImageName = LocalPreferenceManager.getInstance(it.context)!!.getString(
                    "SP_CDN_IMAGE_NAME")
                // The CDN name is read from preferences again and joined directly to the S3 key,
                // with no separator, to form the image URI.
                it.setImageURI("$cdnImageName${coverImage.coverImageS3Key}")
            }
        } else {
            ivBundleImage?.setImageURI(null as String?)
        }
        // A null item sets the name text to null, which clears it.
        tvBundleName.text = item?.name
        // The description is made visible with a non-empty summary. An empty or null summary
        // hides it.
        if(!item?.summary.isNullOrEmpty()) {
            tvBundleDescription.visibility = View.VISIBLE
            tvBundleDescription.text = item?.summary
        } else {
            tvBundleDescription.visibility = View.GONE
        }
    }
}
