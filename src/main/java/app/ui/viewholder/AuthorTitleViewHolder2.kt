/*
 * Fills a story row's title and author line. The parent class binds its part first. The title
 * comes from the alternative home headline, or else the story headline. The author line shows the
 * first contributor, or else the plain author name, with a role icon on its left, and is hidden
 * when neither exists. The views and context are looked up once at construction and reused on
 * every bind.
 */
package app.ui.viewholder

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import analytics.AppUtils
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

open class AuthorTitleViewHolder2 constructor(view: View) : CommentShareCountViewHolder(view) {
    private val context: Context
    var titleView: TextView
        private set
    var authorView: TextView
        private set
    override fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {
        super.bind(collectionItem, metadata, listner)
        val headline = collectionItem.alternative?.home?.default?.headline
        // An alternative headline that is null or empty falls back to the story's own headline.
        if (headline != null && headline.isNotEmpty()) {
            titleView.text = headline
        } else {
            titleView.text = collectionItem.headline
        }
        // Recycled holders keep the previous row's text and visibility, so both are reset before
        // deciding what to show.
        authorView.text = ""
        authorView.visibility = View.VISIBLE

        if (collectionItem.authors.isNotEmpty()) {
            // Only the first contributor is shown, even when the story lists several.
            val contributor = collectionItem.authors[0]
            authorView.text = contributor.name?.trim()

            val authorDrawable: Drawable?

            authorDrawable = if (!TextUtils.isEmpty(contributor.contributorRole?.name)) {
                ContextCompat.getDrawable(context, AppUtils().contributorIcon(contributor.contributorRole?.name, "text"))
            } else {
                ContextCompat.getDrawable(context, AppUtils().contributorIcon("author", "text"))
            }
            //set left image
            authorView.setCompoundDrawablesWithIntrinsicBounds(authorDrawable, null, null, null)
        } else if (!TextUtils.isEmpty(collectionItem.authorName)) {
            authorView.text = collectionItem.authorName
            val authorDrawable = ContextCompat.getDrawable(context, AppUtils().contributorIcon("author", "text"))
            authorView.setCompoundDrawablesWithIntrinsicBounds(authorDrawable, null, null, null)
        } else {
            // With neither contributors nor an author name, the author line is removed from layout
            // rather than left blank.
            authorView.visibility = View.GONE
        }
    }

    init {
        titleView = view.findViewById(R.id.author_title_comment_count_outside_image_row_tv_title)
        authorView = view.findViewById(R.id.author_title_comment_count_outside_image_row_tv_author_name)
        context = view.context
    }
}
