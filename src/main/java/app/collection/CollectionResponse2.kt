/*
 * Maps a collection JSON response through Gson, binding each property to its hyphenated or
 * underscored key. A property whose key is missing stays null.
 */
package app.collection

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.oxygen.models.collection.Metadata

class CollectionResponse2 {
    @SerializedName("updated-at")
    @Expose
    val updatedAt: Long? = null

    @SerializedName("slug")
    @Expose
    val slug: String? = null

    @SerializedName("name")
    @Expose
    val name: String? = null

    @SerializedName("summary")
    @Expose
    val summary: String? = null

    @SerializedName("id")
    @Expose
    val id: Int? = null

    /**
     * Read as a Long here, whereas ContentItem and CollectionDetail keep the collection date as a
     * String.
     */
    @SerializedName("collection-date")
    @Expose
    val collectionDate: Long? = null

    @SerializedName("items")
    @Expose
    val items: List<ContentItem>? = null

    @SerializedName("total-count")
    @Expose
    val totalCount: Int? = null

    @SerializedName("metadata")
    @Expose
    val metadata: Metadata? = null

    /**
     * Uses an underscored key, unlike the hyphenated keys above.
     */
    @SerializedName("discover_widgets")
    @Expose
    val discoverWidgets: List<DiscoverWidgets>? = null
}
