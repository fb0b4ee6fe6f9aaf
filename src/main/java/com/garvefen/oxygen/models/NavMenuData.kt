package com.garvefen.oxygen.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Extra data of a menu item: the link a link item opens, the section colour and the icon code.
 */
class NavMenuData {

    @SerializedName("link")
    @Expose
    private var url: String? = null

    @SerializedName("color")
    @Expose
    private var colorHex: String? = null

    @SerializedName("icon-code")
    @Expose
    private var iconCode: String? = null

    /**
     * The link, or "" when the item has none.
     */
    fun url(): String {
        return url ?: ""
    }

    fun colorHex(): String? {
        return colorHex
    }

    fun getIconCode(): String? {
        return iconCode
    }
}
