package app.viewholder

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapters.NavMenuAdapter
import com.garvefen.R
import com.garvefen.oxygen.models.NavMenuGroup

/**
 * A top-level row of the drawer menu. viewMode 1 is a menu group row (title, icon and an expand
 * button when the group has sub-sections); 0 (header) and 2 (footer) are built by subclasses that
 * look up their own views, so none of the group views are used for them.
 */
open class ParentSectionViewHolder(
    private val menuActions: NavMenuAdapter?,
    view: View?,
    listener: NavMenuAdapter.NavInteractionListener?,
    viewMode: Int
) : RecyclerView.ViewHolder(view!!) {

    var titleView: TextView? = null
        private set
    var clickView: View? = null
        private set
    private var iconView: ImageView? = null
    private var expandButton: ImageButton? = null

    init {
        if (viewMode != 0 && viewMode != 2) {
            titleView = itemView.findViewById(R.id.menu_item_name)
            iconView = itemView.findViewById(R.id.section_parent_group_icon)
            expandButton = itemView.findViewById(R.id.menu_expand_button)
            clickView = itemView.findViewById<View>(R.id.menu_layout) ?: itemView
        }
    }

    fun bind(navMenuGroup: NavMenuGroup) {
        val title = titleView ?: return
        title.text = navMenuGroup.getName(title.context)
        if (navMenuGroup.getmImageResource() != -1) {
            iconView?.setImageResource(navMenuGroup.getmImageResource())
        } else {
            iconView?.setImageDrawable(null)
        }
        val hasChildren = navMenuGroup.getChildItemList().isNotEmpty()
        expandButton?.visibility = if (hasChildren) View.VISIBLE else View.GONE
        expandButton?.rotation = if (menuActions?.isExpanded(adapterPosition) == true) 180f else 0f
        expandButton?.setOnClickListener {
            menuActions?.toggleSection(adapterPosition)
        }
    }
}
