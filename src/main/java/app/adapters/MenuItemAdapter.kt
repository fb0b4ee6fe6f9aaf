/*
 * Shows menu items as rows of a single view type. Each item is bound together with the long-click
 * callback given to the constructor.
 */
package app.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garvefen.oxygen.models.MenuItemModel

import analytics.HomeNavigator
import analytics.OnItemLongClickListener

import app.viewholder.ListingViewType
import app.viewholder.MyNewsViewHolder

class MenuItemAdapter(
    private var menuConfig: HomeNavigator?,
    private val callback: OnItemLongClickListener<MenuItemModel>
) : BaseListAdapter<MenuItemModel, RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ListingViewType.MY_INTEREST_VIEW_HOLDER.createViewHolder(parent)

    override fun bindItem(holder: RecyclerView.ViewHolder, data: MenuItemModel, position: Int) {
        // Holders that are not a MyNewsViewHolder are left unbound, so the row shows no item data.
        when (holder) {
            is MyNewsViewHolder -> {
                holder.bind(data,callback)
            }
        }
    }

}
