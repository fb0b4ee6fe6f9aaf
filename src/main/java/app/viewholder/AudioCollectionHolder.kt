/*
 * Looks up the views of one audio collection item (cover, container, name, size and episode count)
 * once, when the holder is created. Construction also prepares a 200 by 200 image URL builder with
 * imageRequest from the CDN image domain kept in local preferences.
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

class AudioCollectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The !! makes construction throw if the inflated layout lacks this view. The other lookups
     * are stored as returned.
     */
    val coverImage: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.magazine_listing_item_iv_cover_image)!!
    private val cardContainer = itemView.findViewById<ConstraintLayout>(R.id.magazine_listing_item_cv_main_container)
    val collectionName = itemView.findViewById<TextView>(R.id.tv_audio_collection_name)
    private val sizeText = itemView.findViewById<TextView>(R.id.tv_audio_size)
    private val episodeCountText = itemView.findViewById<TextView>(R.id.tv_audio_no_episode)

    private var imageRequest: ImageUrlBuilder2? = null

    init {
        // The domain is read once per holder, so a holder keeps the domain that was stored when it
        // was created.
        val cdnImageDomain = LocalPreferenceManager.getInstance(itemView.context)
            .getString("SP_CDN_IMAGE_NAME")
        val imageSize = 200
        imageRequest = ImageUrlBuilder2(cdnImageDomain).setWidth(imageSize).setHeight(imageSize).setEnabled(true).build()
    }

}
