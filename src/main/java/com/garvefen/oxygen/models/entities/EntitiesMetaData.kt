/*
 * Maps collection entities from JSON via Gson and moves them through a Parcel. Only the magazine
 * list crosses the Parcel, preceded by one byte that says whether collectionEntities was present.
 */
package com.garvefen.oxygen.models.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The entities attached to a collection, grouped by entity type.
 */
class EntitiesMetaData() : Parcelable {

    @SerializedName("collectionEntities")
    @Expose
    var collectionEntities: CollectionEntities? = null

    constructor(parcel: Parcel) : this() {
        // A zero byte means collectionEntities was null and nothing follows it, so the field stays
        // null.
        if (parcel.readByte() != 0.toByte()) {
            collectionEntities = CollectionEntities().apply {
                // A null magazine list was written as -1 by writeTypedList and comes back null
                // from createTypedArrayList.
                magazine = parcel.createTypedArrayList(EntityItem.CREATOR)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val entities = collectionEntities
        parcel.writeByte((if (entities == null) 0 else 1).toByte())
        // Writes the list only when the byte says so, as the constructor reads it only then.
        if (entities != null) {
            parcel.writeTypedList(entities.magazine)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class CollectionEntities {
        /**
         * The magazine the collection is an issue of; the app reads only the first entry.
         */
        @SerializedName("magazine")
        @Expose
        var magazine: List<EntityItem>? = null
    }

    companion object CREATOR : Parcelable.Creator<EntitiesMetaData> {
        override fun createFromParcel(parcel: Parcel): EntitiesMetaData {
            return EntitiesMetaData(parcel)
        }

        override fun newArray(size: Int): Array<EntitiesMetaData?> {
            return arrayOfNulls(size)
        }
    }
}
