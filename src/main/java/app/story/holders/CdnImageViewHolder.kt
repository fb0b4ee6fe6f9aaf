/*
 * Base holder for image rows: at construction it reads the CDN name stored under
 * "SP_CDN_IMAGE_NAME" and builds one URL builder, which subclasses reuse for every bind.
 */
package app.story.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import app.preferences.PreferenceStore

open class CdnImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageHelper: ImageUrlBuilder2

    init {
        val manager: PreferenceStore = LocalPreferenceManager.getInstance(itemView.context)
        val cdnName =
            manager.getString("SP_CDN_IMAGE_NAME")
        imageHelper = ImageUrlBuilder2(cdnName)
    }
}
