/*
 * Holds the views of a large cover item for the adapter to fill: the cover image and its card
 * container. It also holds a CDN URL builder made once from the stored CDN image name.
 */
package app.viewholder

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R

class LargeImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Asserted non-null, so a layout without this id fails when the holder is built.
     */
    val coverImage =
        itemView.findViewById<SimpleDraweeView>(R.id.magazine_large_image_item_iv_cover_image)!!
    private val container =
        itemView.findViewById<CardView>(R.id.magazine_large_image_item_cv_main_container)
    private val imageBuilder =
        ImageUrlBuilder2(
            LocalPreferenceManager.getInstance(
                itemView.context
            ).getString("SP_CDN_IMAGE_NAME")
        ).build()

}
