package com.garvefen.oxygen.models.sections

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A section as it appears on a story and in the publisher config's section list. Ids are kept as
 * strings so they compare directly with ids stored in preferences.
 */
class SectionMeta {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name")
    @Expose
    @get:JvmName("name")
    var name: String? = null

    @SerializedName("display-name")
    @Expose
    @get:JvmName("displayName")
    var displayName: String? = null

    @SerializedName("slug")
    @Expose
    var slug: String? = null

    @SerializedName("parent-id")
    @Expose
    var parentId: String? = null

    /**
     * The collection that lists this section's stories.
     */
    @SerializedName("collection")
    @Expose
    var collectionMeta: CollectionMeta? = null

    fun getName(): String? {
        return name
    }

    fun getDisplayName(): String? {
        return displayName
    }

    class CollectionMeta {
        @SerializedName("id")
        @Expose
        var id: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("slug")
        @Expose
        var slug: String? = null
    }
}
