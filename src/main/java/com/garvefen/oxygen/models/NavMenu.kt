package com.garvefen.oxygen.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.oxygen.models.sections.Section

/**
 * Gives [value] the platform type String!. See NavMenu.
 */
private fun platformString(value: String?) = String::class.java.cast(value)

/**
 * One item of the publisher's menu. Items with a parent id are sub-items of that parent.
 * Accessors follow the menu API's style: id() reads, id(value) sets and returns the item. The text
 * accessors return platform types, as on the Java model this class replaces: callers test some of
 * them for null (a top-level item has no parent id) and use them directly where the menu
 * guarantees them.
 */
class NavMenu {

    @SerializedName("id")
    @Expose
    private var id: String? = null

    @SerializedName("parent-id")
    @Expose
    private var parentId: String? = null

    @SerializedName("title")
    @Expose
    private var title: String? = null

    @SerializedName("display-name")
    @Expose
    private var displayName: String? = null

    @SerializedName("item-id")
    @Expose
    private var itemId: String? = null

    @SerializedName("item-type")
    @Expose
    private var type: String? = null

    @SerializedName("rank")
    @Expose
    private var rank: Int? = null

    @SerializedName("tag-name")
    @Expose
    private var tagName: String? = null

    @SerializedName("section-name")
    @Expose
    private var sectionName: String? = null

    @SerializedName("section")
    @Expose
    private var section: Section? = null

    @SerializedName("data")
    @Expose
    private var data: NavMenuData? = null

    fun id() = platformString(id)

    fun id(id: String?): NavMenu {
        this.id = id
        return this
    }

    /**
     * Null for a top-level item.
     */
    fun parentId() = platformString(parentId)

    fun title() = platformString(title)

    fun title(title: String?): NavMenu {
        this.title = title
        return this
    }

    fun displayName() = platformString(displayName)

    /**
     * The id of the section (or other target) the item opens.
     */
    fun itemId() = platformString(itemId)

    fun type() = platformString(type)

    fun rank(): Int? {
        return rank
    }

    fun tagName() = platformString(tagName)

    fun sectionName() = platformString(sectionName)

    fun section(): Section? {
        return section
    }

    /**
     * Never null; an item without data reads as an empty link and no colour or icon.
     */
    fun data(): NavMenuData {
        return data ?: NavMenuData()
    }

    val isTypePlaceholder: Boolean
        @JvmName("typePlaceholder")
        get() = TYPE_PLACEHOLDER == type

    fun isTypePlaceholder(): Boolean {
        return isTypePlaceholder
    }

    fun isTypeSection(): Boolean {
        return TYPE_SECTION == type
    }

    companion object {
        const val TYPE_SECTION = "section"
        const val TYPE_PLACEHOLDER = "placeholder"
    }
}
