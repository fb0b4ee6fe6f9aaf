/*
 * Keeps the views of a row that shows comment and share counts with their icons, and hands them to
 * subclasses through accessors; the base bind draws nothing. At construction it reads the CDN
 * image path from local preferences and builds a single image URL builder, which both image
 * accessors return.
 */
package app.ui.viewholder

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.preferences.LocalPreferenceManager
import app.dialogs.ImageUrlBuilder2
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R
import com.garvefen.oxygen.models.collection.AssociatedMetadata
import com.garvefen.oxygen.models.story.Story

open class CommentShareCountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageUrls: ImageUrlBuilder2
    private  var countsEnabled = true

    /**
     * Nullable, so a layout without the count texts still builds, and callers of startMetaText and
     * endMetaText must handle null.
     */
    val commentCountView: TextView? = view.findViewById(R.id.comment_share_count_row_tv_comment_count)
    val shareCountView: TextView? = view.findViewById(R.id.comment_share_count_row_tv_share_count)
    private val countRowLayout: ConstraintLayout = view.findViewById(R.id.comment_share_count_row_cl_count_row)
    /**
     * The icons are required: a layout missing either one makes construction throw.
     */
    val commentIcon: SimpleDraweeView = view.findViewById<SimpleDraweeView>(R.id.comment_share_count_row_iv_comment_icon)!!
    val shareIcon: SimpleDraweeView = view.findViewById<SimpleDraweeView>(R.id.comment_share_count_row_iv_share_icon)!!

    init {
        val sp = LocalPreferenceManager.getInstance(view.context)
        val cdnImagePath: String = sp.getString("SP_CDN_IMAGE_NAME")
        this.imageUrls = ImageUrlBuilder2(cdnImagePath).build()
    }

    /**
     * The holder's image URL builder; subclasses set its width and flags before loading images.
     */
    fun mapImageAttributes(): ImageUrlBuilder2 = imageUrls

    /**
     * Returns the same builder as mapImageAttributes, so settings made through either one are seen
     * by both.
     */
    fun imageHelper(): ImageUrlBuilder2 = imageUrls

    /**
     * The count row's icons and texts: the comment count at the start, the share count at the end.
     */
    fun startIcon(): SimpleDraweeView = commentIcon

    fun endIcon(): SimpleDraweeView = shareIcon

    fun startMetaText(): TextView? = commentCountView

    fun endMetaText(): TextView? = shareCountView

    open fun bind(collectionItem: Story, metadata: AssociatedMetadata?, listner: View.OnClickListener) {

    }
}
