/*
 * Gson maps the menu-groups object into this class, reading only the group under the default key
 * and ignoring any other keys.
 */
package com.garvefen.oxygen.models.config.menugroups

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.oxygen.models.NavMenu

/**
 * The publisher's menu groups; the app shows the "default" group.
 */
class MenuGroup {

    @SerializedName("default")
    @Expose
    var mMenuItem: Group? = null

    class Group {
        @SerializedName("id")
        @Expose
        var id: String? = null

        @SerializedName("slug")
        @Expose
        var slug: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        /**
         * The menu entries of the group, in the JSON's order.
         */
        @SerializedName("items")
        @Expose
        var items: List<NavMenu>? = null
    }
}
