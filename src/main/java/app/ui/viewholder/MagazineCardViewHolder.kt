/*
 * Base holder for magazine story cards that shows a story title. The constructor finds the title
 * view and builds an image URL builder from the stored CDN name. Subclasses can read the builder
 * but cannot replace it. bind prefers the story's alternative home headline and falls back to its
 * own headline.
 */
package app.ui.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

open class MagazineCardViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {

    private var tvTitle: TextView
    private val context: Context = view.context
    var imageUrlBuilder: ImageUrlBuilder2
        private set

    init {
        tvTitle = view.findViewById(R.id.magazine_card_title_tv_title)
        val cdnImageName = LocalPreferenceManager.getInstance(context)!!
            .getString("SP_CDN_IMAGE_NAME")

        imageUrlBuilder = ImageUrlBuilder2(cdnImageName)
            .build()
        }

    /**
     * Open so subclasses can extend binding. Subclasses that call this get the title set.
     */
    open fun bind(
        collectionItem: Story,
        metadata: AssociatedMetadata?,
        listner: View.OnClickListener
    ) {

        var headline = collectionItem.alternative?.home?.default?.headline
        // An empty alternative headline counts as missing, so "" falls back to the story's own
        // headline.
        if (headline != null && headline.length > 0) {
            tvTitle.text = headline
        } else {
            tvTitle.text = collectionItem?.headline
        }
    }
}
