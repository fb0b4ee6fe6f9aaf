/*
 * Holds one child-section row of a navigation menu and writes a menu entry's title into its name
 * view when bound.
 */
package app.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvefen.R
import com.garvefen.oxygen.models.NavMenu
import app.adapters.NavMenuAdapter

class ChildSectionViewHolder : RecyclerView.ViewHolder {
    private var nameView: TextView? =null
    private var listener: NavMenuAdapter.NavInteractionListener? = null
    /**
     * When built this way, nameView stays null and bind sets nothing. Only the two-argument
     * constructor looks up the name view.
     */
    constructor(view: View?) : super(view!!)
    constructor(view: View?, listener: NavMenuAdapter.NavInteractionListener?) : this(view) {
        nameView = view?.findViewById<View>(R.id.child_section_name) as TextView
        this.listener = listener
    }

    fun bind(subSection: NavMenu) {
        nameView?.text = subSection.title()
    }

    fun getNameView(): TextView? {
        return nameView
    }
}
