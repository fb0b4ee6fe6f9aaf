/*
 * Keeps references to the views of an ebook group row so an adapter can fill them. All six views
 * are found once, when the holder is built, and never looked up again.
 */
package app.viewholder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R

class EbookGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val recommendedEbookRecycler: RecyclerView
    val ebookCategoriesContainer: LinearLayout
    val myEbookRecycler: RecyclerView
    val myEbookReadMore: TextView
    val ebookMoreContainer: LinearLayout
    val magazineRecycler: RecyclerView

    /**
     * Every lookup ends in !!, so construction throws if the inflated layout lacks any of these
     * ids.
     */
    init {
        recommendedEbookRecycler =
            itemView.findViewById<RecyclerView>(R.id.recommended_ebook_group_item_recyclerview)!!
        magazineRecycler =
            itemView.findViewById<RecyclerView>(R.id.magazine_group_item_view_recyclerview)!!
        ebookMoreContainer =
            itemView.findViewById<LinearLayout>(R.id.recommended_ebook_group_item_more_container)!!
        ebookCategoriesContainer =
            itemView.findViewById<LinearLayout>(R.id.recommended_ebook_group_item_categories_container)!!
        myEbookRecycler =
            itemView.findViewById<RecyclerView>(R.id.my_ebook_group_item_recyclerview)!!
        myEbookReadMore = itemView.findViewById<TextView>(R.id.my_ebook_readmore)!!
    }
}
