/*
 * Holds the category label of an ebook category row. The non-null assertion fails at construction
 * if the layout lacks it.
 */
package app.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R

class EbookCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    val category = itemView.findViewById<TextView>(R.id.ebook_category_menu_row_tv_category)!!
}
