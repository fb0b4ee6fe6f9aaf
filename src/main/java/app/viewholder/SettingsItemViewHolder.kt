/*
 * Shows one settings entry as a title from a string resource and an icon from a drawable resource,
 * with both views looked up once in init.
 */
package app.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.models.SettingsModel
import com.facebook.drawee.view.SimpleDraweeView
import com.garvefen.R

class SettingsItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    private val rootView: View
    private val titleView: TextView
    private val iconView: SimpleDraweeView

    init {
        rootView = v
        titleView = rootView.findViewById(
            R.id.settings_list_item_view_title
        )
        iconView = rootView.findViewById(
            R.id.settings_list_item_view_icon
        )
    }

    fun bind(
        listner: View.OnClickListener?,
        data: SettingsModel
    ) {
        titleView.setText(
            data
                .titleRes
        )
        iconView.setImageResource(data.iconRes)
        // Tagging the row with adapterPosition lets one shared click listener read which entry was
        // tapped from the view's tag; the position is the one captured at bind time.
        itemView.tag = this.adapterPosition
        itemView.setOnClickListener(listner)
    }

}
