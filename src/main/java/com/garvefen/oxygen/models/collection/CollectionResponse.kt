/*
 * Plain Gson target for a collection with its entries; it is not Parcelable, and every field is
 * nullable, staying null when the JSON lacks the key.
 */
package com.garvefen.oxygen.models.collection

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A collection with its entries, as the collection endpoints return it.
 */
class CollectionResponse {

    /**
     * A number here, while CollectionItem keeps its id as text.
     */
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("slug")
    @Expose
    var slug: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("summary")
    @Expose
    var summary: String? = null

    @SerializedName("created-at")
    @Expose
    var createdAt: Long? = null

    @SerializedName("updated-at")
    @Expose
    var updatedAt: Long? = null

    /**
     * Epoch milliseconds as text.
     */
    @SerializedName("collection-date")
    @Expose
    var collectionDate: String? = null

    @SerializedName("total-count")
    @Expose
    var totalCount: Int? = null

    @SerializedName("metadata")
    @Expose
    var collectionMetadata: Metadata? = null

    /**
     * Each entry is either a story or a nested collection, told apart by CollectionItem.type.
     */
    @SerializedName("items")
    @Expose
    var items: List<CollectionItem>? = null
}
