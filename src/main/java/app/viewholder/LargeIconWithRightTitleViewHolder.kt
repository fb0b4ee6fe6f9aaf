/*
 * Binds an AstroModel to the large-icon row layout, with title, icon resource and optional
 * listener. The adapter position goes in the tag, so one shared listener can identify which row
 * was tapped.
 */
package app.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.models.AstroModel
import com.garvefen.R

class LargeIconWithRightTitleViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {
    private val title: TextView =
        view.findViewById(R.id.large_icon_with_right_title_item_title)
    private val icon: ImageView = view.findViewById(R.id.large_icon_with_right_title_item_icon)
    fun bind(astroModel: AstroModel, listener: View.OnClickListener?) {
        title.setText(astroModel.title)
        icon.setImageResource(astroModel.imageRes)
        itemView.setOnClickListener(listener)
        itemView.tag = adapterPosition
    }
}
