/*
 * Binds a story's headline and first author into a list row, on top of what
 * CommentShareCountViewHolder.bind sets up. The title comes from the story's alternative home
 * headline, or from the story's own headline when that one is null or empty. The author row is
 * shown with a role icon when the story has any authors, and hidden when it has none. The title
 * colour then follows the metadata theme. All three views are looked up once in init and may be
 * null, so every use of them is null-safe.
 */
package app.ui.viewholder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.garvefen.R
import com.garvefen.oxygen.models.author.Author
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story
import analytics.AppUtils

open class AuthorTitleViewHolder(view: View) : CommentShareCountViewHolder(view) {

    val titleText: TextView?
    private val authorNameText: TextView?
    private val authorContainer: CardView?

    private val context: Context = view.context!!

    init {
        titleText = view.findViewById(R.id.author_title_comment_count_inside_image_row_tv_title)
        authorNameText = view.findViewById(R.id.author_title_comment_count_outside_image_row_tv_author_name)
        authorContainer = view.findViewById(R.id.author_title_comment_count_inside_image_row_cv_author_container)
    }

    /**
     * The parent bind runs first, so the title, author and colour settings below are applied after
     * whatever the parent sets.
     */
    override fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        super.bind(collectionItem, metadata, listner)

        val headline = collectionItem.alternative?.home?.default?.headline
        // A whitespace-only alternative headline is not empty, so it wins and is shown trimmed to
        // "". If both headlines are null, the title is not touched and keeps the text from this
        // row's previous bind.
        if (headline != null && headline.isNotEmpty()) {
            titleText?.text = headline.trim().toString()
        } else {
            collectionItem.headline?.let { titleText?.text = it.trim().toString() }
        }

        // Only the first author is shown, even when the story lists several.
        if (collectionItem.authors.size > 0) {
            val author: Author = collectionItem.authors[0]
            authorContainer?.visibility = View.VISIBLE
            authorNameText?.text = author.name

            // A null or empty role name falls back to the "author" icon.
            val role = if (!TextUtils.isEmpty(author.contributorRole?.name)) {
                AppUtils().contributorIcon(author.contributorRole?.name, "text")
            } else {
                AppUtils().contributorIcon("author", "text")
            }
            // The role value is a drawable resource id, and the drawable goes at the start (left)
            // of the name text.
            val icon = ContextCompat.getDrawable(context, role)
            authorNameText?.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        } else {
            authorContainer?.visibility = View.GONE
        }

        // Null metadata, or a null theme, leaves the title colour as it was. The early return is
        // harmless because this is the last step of bind. Any theme other than "dark" or "light"
        // also leaves the colour unchanged.
        if (metadata != null) {
            val associatedMetadataTheme = metadata.associatedMetadataTheme
            val theme = associatedMetadataTheme ?: return
            val textColor = ContextCompat.getColor(itemView.context, R.color.theme_primary_color)
            val layoutBackground = ContextCompat.getColor(itemView.context, R.color.theme_secondary_color)
            val layoutBackgroundColor = ContextCompat.getColor(itemView.context, R.color.theme_secondary_background_color)
            when (theme) {
                "dark" -> {
                    titleText?.setTextColor(textColor)
                }
                "light" -> {
                    titleText?.setTextColor(layoutBackground)
                }
            }
        }
    }

}
