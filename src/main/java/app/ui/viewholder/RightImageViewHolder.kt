/*
 * Binds a story row with a title, an author line and a contributor icon. The title prefers the
 * home alternative headline and falls back to the story headline when that is null or empty. The
 * author line comes from the first listed author, whose contributor role picks the icon, or else
 * from authorName. The image URL builder is made from the preferred CDN image path at construction
 * and is not used by bind.
 */
package app.ui.viewholder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ImageUrlBuilder2
import app.preferences.LocalPreferenceManager
import analytics.AppUtils
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

open class RightImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleView: TextView = view.findViewById<TextView>(R.id.right_image_title_tv_title)!!
    private val authorView: TextView = view.findViewById<TextView>( R.id.right_image_title_tv_author)!!
    val context: Context = view.context!!
    private val brandIcon: ImageView = view.findViewById<ImageView>(R.id.right_image_child_row_brand_icon)!!
    val imageUrls: ImageUrlBuilder2

    init {
        val sp = LocalPreferenceManager.getInstance(view.context)
        val cdnImagePath: String = sp.getString("SP_CDN_IMAGE_NAME")
        this.imageUrls = ImageUrlBuilder2(cdnImagePath).build()
    }

    open fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {

        var headline : String? = collectionItem.alternative?.home?.default?.headline
        if (!headline.isNullOrEmpty()) {
            titleView.text = headline
        } else {
            titleView.text = collectionItem.headline
        }

        // Reset on every bind because holders are recycled: a row hidden for an earlier story with
        // no author must show again.
        authorView.text = ""
        authorView.visibility = View.VISIBLE
        val author = collectionItem.authors

        // A null author list leaves the author text empty but visible and does not touch the brand
        // icon.
        if (author != null) {
            if (author.size > 0) {
                authorView.text = author[0].name?.trim()

                val contributorRole = author[0].contributorRole

                // A non-empty role name is passed to contributorIcon as it is; a null or empty one
                // falls back to author, both with the text variant.
                if(!TextUtils.isEmpty(contributorRole?.name)){
                    brandIcon.setImageDrawable(ContextCompat.getDrawable(context, AppUtils().contributorIcon(contributorRole?.name, "text")))
                } else {
                    brandIcon.setImageDrawable(ContextCompat.getDrawable(context, AppUtils().contributorIcon("author", "text")))
                }
            } else {
                // An empty author list falls back to authorName; if that is also empty the author
                // view is hidden and the brand icon cleared.
                if (!TextUtils.isEmpty(collectionItem.authorName)) {
                    authorView.text = collectionItem.authorName
                    brandIcon.setImageDrawable(ContextCompat.getDrawable(context, AppUtils().contributorIcon("author", "text")))
                } else {
                    authorView.visibility = View.GONE
                    brandIcon.setImageDrawable(null)
                }
            }
        }
    }
}
