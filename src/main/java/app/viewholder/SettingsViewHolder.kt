package app.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.models.SettingsModel
import com.garvefen.R

/**
 * A settings row: icon and title. The row's adapter position is kept in its tag so the adapter's
 * shared click listener knows which setting was tapped.
 */
class SettingsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleView: TextView? = view.findViewById(R.id.settings_list_item_view_title)
    private val iconView: ImageView? = view.findViewById(R.id.settings_list_item_view_icon)

    fun bind(listener: View.OnClickListener?, data: SettingsModel) {
        titleView?.setText(data.titleRes)
        iconView?.setImageResource(data.iconRes)
        itemView.tag = adapterPosition
        itemView.setOnClickListener(listener)
    }
}
