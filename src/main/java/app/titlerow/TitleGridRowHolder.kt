/*
 * Binds one grid cell that shows a story's hero image, its headline and a premium marker. The
 * image URL builder and the premium icon are created once per holder in init and reused on every
 * bind, while the other views are looked up again each time. bind is open, so subclasses can
 * extend it.
 */
package app.titlerow

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import analytics.AppUtils
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager

open class TitleGridRowHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val rootView: View = view
    /**
     * The CDN name preference is read only when the holder is created, and the built result is
     * kept for every later bind.
     */
    private var imageLoader: ImageUrlBuilder2
    private val premiumIcon: ImageView

    init {
        imageLoader = ImageUrlBuilder2(LocalPreferenceManager.getInstance(view.context).getString("SP_CDN_IMAGE_NAME")).build()
        premiumIcon = view.findViewById(R.id.title_inside_image_grid_row_premium_start_icon)
    }

    open fun bind(collectionItem: Story, associatedMetadata: AssociatedMetadata?, listner: View.OnClickListener) {
        val heroIcon = rootView.findViewById<SimpleDraweeView>(R.id.title_inside_image_grid_row_iv_hero_icon)
        val title = rootView.findViewById<TextView>(R.id.title_inside_image_grid_row_tv_title)
        // Only an access value of exactly "subscription" shows the icon. Any other value,
        // including null, hides it with GONE, so it takes no space.
        if (!TextUtils.isEmpty(collectionItem.access) && collectionItem.access == "subscription") {
            premiumIcon.visibility = View.VISIBLE
        } else {
            premiumIcon.visibility = View.GONE
        }
        val containerView = rootView.findViewById<ConstraintLayout>(R.id.title_inside_image_grid_row_cl_main_container)
        containerView?.setOnClickListener(listner)
        containerView?.setTag(adapterPosition)
        if (!TextUtils.isEmpty(collectionItem.heroImageS3Key)) {
            val sourceModel = ImageSourceDataModel()
            // Because the builder is shared across binds, width and smart crop are applied again
            // before each load. An empty or null key skips the block, so the !! never meets null.
            imageLoader.setWidth(720).setSmartCrop(true)
            sourceModel.sourceUrl = collectionItem.heroImageS3Key
            sourceModel.metaData = collectionItem.heroImageMeta()
            sourceModel.isEnabled = imageLoader.isEnabledFor(collectionItem.heroImageS3Key!!)
            AppUtils.loadCollectionImage(imageLoader, sourceModel, heroIcon)
        }
        // The title is assigned on every bind, so a recycled cell never keeps the previous story's
        // headline.
        title?.text = collectionItem.headline
    }

}
