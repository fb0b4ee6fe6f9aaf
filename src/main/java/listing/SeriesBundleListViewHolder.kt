package listing

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.AppUtils
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.collection.Metadata

/**
 * A series bundle card (series_bundle_row): the bundle's cover image, name and description. The
 * card carries the adapter position in its tag, so a tap opens the bundle through the shared click
 * listener. The name is shown when the collection's metadata asks for it or when showTitle is true.
 */
class SeriesBundleListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val mainContainer: View? = view.findViewById(R.id.series_bundle_row_cv_main_container)
    private val bundleImage = view.findViewById<View>(R.id.series_budle_row_iv_bundle_image) as? SimpleDraweeView
    private val bundleName = view.findViewById<View>(R.id.series_budle_row_tv_bundle_name) as? TextView
    private val bundleDescription = view.findViewById<View>(R.id.series_budle_row_tv_bundle_description) as? TextView

    fun bind(
        showTitle: Boolean?,
        collectionName: String?,
        associatedMetadata: AssociatedMetadata?,
        metadata: Metadata?,
        listener: View.OnClickListener
    ) {
        mainContainer?.tag = adapterPosition
        mainContainer?.setOnClickListener(listener)

        val nameVisible = associatedMetadata == null ||
                associatedMetadata.associatedMetadataShowCollectionName || showTitle == true
        bundleName?.text = collectionName?.trim()
        bundleName?.visibility = if (nameVisible && !collectionName.isNullOrBlank()) View.VISIBLE else View.GONE

        val description = metadata?.metadescription
        if (description.isNullOrEmpty()) {
            bundleDescription?.visibility = View.GONE
        } else {
            bundleDescription?.visibility = View.VISIBLE
            bundleDescription?.text = AppUtils.fromHtml(description)
        }

        val coverKey = metadata?.coverImage?.coverImageS3Key
        if (coverKey.isNullOrEmpty()) {
            bundleImage?.setActualImageResource(R.drawable.placeholder)
        } else {
            val cdn = LocalPreferenceManager.getInstance(itemView.context).getString("SP_CDN_IMAGE_NAME")
            bundleImage?.setImageURI("$cdn$coverKey")
        }
    }
}
