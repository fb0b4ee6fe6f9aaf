package viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R

/**
 * Plain collection name heading (collection_name_row); an empty name hides the text.
 */
class CollectionNameHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val nameText = view.findViewById<View>(R.id.collection_name_row_tv_collection_name) as? TextView

    fun setName(name: String?) {
        nameText?.text = name?.trim()
        nameText?.visibility = if (name.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
