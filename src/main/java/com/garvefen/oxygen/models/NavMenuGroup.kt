package com.garvefen.oxygen.models

import android.content.Context
import expandablemodel.ListItem

/**
 * A top-level drawer entry: a menu item with its sub-items. position is the index of the selected
 * sub-item, or -1 when the entry itself is selected. An image resource of -1 means the icon comes
 * from the item's icon code.
 */
class NavMenuGroup : ListItem {

    private var item: NavMenu? = null

    /**
     * Has a platform type: groups built before their parent item arrives have none, and callers
     * both test for that and use the item directly once the menu is built.
     */
    var menuItem
        @JvmName("menuItem") get() = NavMenu::class.java.cast(item)
        @JvmName("menuItem") set(value) {
            item = value
        }

    val childItemList: ArrayList<NavMenu> = ArrayList()
        @JvmName("childItemList") get

    @set:JvmName("position")
    var position: Int = -1

    var isSelected: Boolean = false

    private var mImageResource: Int = -1

    fun getMenuItem() = NavMenu::class.java.cast(item)

    fun setMenuItem(menuItem: NavMenu?) {
        item = menuItem
    }

    override fun getChildItemList(): ArrayList<NavMenu> {
        return childItemList
    }

    fun addSubsection(subsection: NavMenu) {
        childItemList.add(subsection)
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun getmImageResource(): Int {
        return mImageResource
    }

    fun setmImageResource(imageResource: Int) {
        mImageResource = imageResource
    }

    /**
     * The title shown for the entry; null for the header and footer groups, which have no item.
     */
    fun getName(context: Context?): String? {
        return item?.title()
    }
}
