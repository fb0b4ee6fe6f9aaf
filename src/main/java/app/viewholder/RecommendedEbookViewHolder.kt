/*
 * Holds the cover image, title, author and details views of a recommended ebook row as public
 * fields. Each is asserted non-null at construction, so a layout missing one fails immediately
 * rather than at bind time.
 */
package app.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R

class RecommendedEbookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val coverImage = itemView.findViewById<SimpleDraweeView>(R.id.recommended_ebook_story_item_cover_image)!!
    val title = itemView.findViewById<TextView>(R.id.recommended_ebook_details_item_title)!!
    val author = itemView.findViewById<TextView>(R.id.recommended_ebook_details_item_author)!!
    val details = itemView.findViewById<TextView>(R.id.recommended_ebook_details_item_details)!!
}
