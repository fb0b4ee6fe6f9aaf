package app.ui.viewholder

import android.view.View
import app.dialogs.ImageUrlBuilder2

/**
 * Base for story cards that show a title, the first author and a hero image: bind fills the title
 * and author line, and subclasses load their image through [imageLoader].
 */
open class DiscoverWidget(view: View) : AuthorTitleViewHolder2(view) {

    /**
     * The holder's image URL builder, built from the stored CDN image path.
     */
    val imageLoader: ImageUrlBuilder2
        get() = imageUrls
}
