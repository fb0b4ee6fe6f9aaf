package com.garvefen.oxygen.models.config.menugroups

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The menu-groups response, stored as JSON under the SP_LAYOUT preference.
 */
class MenuGroups {

    @SerializedName("menu-groups")
    @Expose
    var mMenuGroups: MenuGroup? = null
}
