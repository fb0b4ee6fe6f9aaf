/*
 * Wraps one CollectionItem together with an optional CollectionResponseNew, and can produce an
 * independent copy of itself through Gson.
 */
package app.collection

import com.google.gson.Gson
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.vikatan.latest.CollectionResponseNew

open class CollectionItemModel(
    mCollectionItem: CollectionItem,
    val collectionResponse: CollectionResponseNew?
) {

    val collectionItem: CollectionItem = mCollectionItem

    // Deep copy through a JSON round trip
    internal fun deepCopy(): CollectionItemModel{
        // Both directions use the base class type, so a subclass instance comes back as a plain
        // CollectionItemModel that keeps only the base fields.
        return Gson().fromJson(
            Gson().toJson(
                this,
                CollectionItemModel::class.java
            ), CollectionItemModel::class.java
        )
    }
}
