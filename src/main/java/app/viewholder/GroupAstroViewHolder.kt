/*
 * Holds a rasipalan group row's title, indicator and icon views, asserting each one at
 * construction. The icon's hexagon background is set once in init, so it never depends on bound
 * data.
 */
package app.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.models.RasipalanParentModel
import com.garvefen.R

class GroupAstroViewHolder(v : View) : BaseViewHolder<RasipalanParentModel>(v) {
    val title = v.findViewById<TextView>(R.id.group_astro_layout_tv_group_title)!!
    val indicator = v.findViewById<ImageView>(R.id.group_astro_layout_iv_group_indicator)!!
    val icon = v.findViewById<ImageView>(R.id.group_astro_layout_iv_group_icon)!!
    init {
        icon.background = ContextCompat.getDrawable(v.context,R.drawable.ic_hexagon)
    }
}
