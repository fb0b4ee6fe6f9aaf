/*
 * Shows a series cover image in a list row, loaded at 500-pixel WebP through a request built from
 * the stored CDN name, or a placeholder when no cover key is present.
 */
package app.ui.viewholder

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.Metadata
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import analytics.AppUtils
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager

class SeriesViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var rootView: View = view
    private val wrapperImageView: SimpleDraweeView?

    private var imageRequest = ImageUrlBuilder2(LocalPreferenceManager.getInstance(rootView.context).getString("SP_CDN_IMAGE_NAME")).build()


    init {

        wrapperImageView = view.findViewById(R.id.series_wrapper_iv)

    }

    /**
     * Only mediaCover decides the image. A null mediaCover, a null cover image, or a null or empty
     * key all lead to the placeholder.
     */
    fun bindCover(isEnabled: Boolean?, coverHeroImageS3: String?, associatedMetadata: AssociatedMetadata?,
                  mediaCover: Metadata?, listner: View.OnClickListener) {
        imageRequest.setWidth(500).useWebp(true)
        val coverImage = mediaCover?.coverImage
        val coverImageS3Key = coverImage?.coverImageS3Key
        if (!TextUtils.isEmpty(coverImageS3Key)) {
            val imageDataModel = ImageSourceDataModel()
            imageDataModel.sourceUrl = coverImageS3Key
            imageDataModel.metaData = coverImage?.coverImageMetadata
            // The key is non-empty here because the TextUtils.isEmpty check on it just passed.
            imageDataModel.isEnabled = imageRequest.isEnabledFor(coverImageS3Key!!)
            AppUtils.loadCollectionImage(imageRequest, imageDataModel, wrapperImageView!!)
        } else {
            wrapperImageView?.setActualImageResource(R.drawable.placeholder)
        }
    }

}
