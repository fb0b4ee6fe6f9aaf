/*
 * Holds one collection response parsed by Gson, with wire names given by @SerializedName, and lets
 * it travel between Android components as a Parcelable. writeToParcel writes the fields in
 * declaration order, and CREATOR.createFromParcel reads them back in that same order, so the two
 * must change together. Each nullable Long or list goes behind an int flag, 0 for null and 1 for
 * present, and each list also writes its size before its elements.
 */
package com.garvefen.vikatan.latest

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.oxygen.models.collection.CollectionItem
import com.garvefen.oxygen.models.collection.Metadata
import com.garvefen.oxygen.models.entities.EntityItem

data class CollectionResponseNew(
    @SerializedName("id")
    @Expose
    val id: Int,
    @SerializedName("slug")
    @Expose
    val slug: String,
    @SerializedName("name")
    @Expose
    val name: String,
    @SerializedName("summary")
    @Expose
    val summary: String?,
    @SerializedName("created-at")
    @Expose
    val createdAt: Long,
    @SerializedName("collection-date")
    @Expose
    val collectionDate: Long?,
    @SerializedName("updated-at")
    @Expose
    val updatedAt: Long,
    @SerializedName("collections")
    @Expose
    val collections: ArrayList<EntityItem>?,
    @SerializedName("items")
    @Expose
    val items: List<CollectionItem>?,
    @SerializedName("total-count")
    @Expose
    val totalCount: Int,
    @SerializedName("metadata")
    @Expose
    val collectionMetadata: Metadata,
    @SerializedName("template")
    @Expose
    val template: String?
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(slug)
        out.writeString(name)
        out.writeString(summary)
        out.writeLong(createdAt)
        // For example, a null date writes only 0, while a date of 1700 writes 1 and then 1700.
        if(collectionDate == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(collectionDate)
        }
        out.writeLong(updatedAt)
        if(collections == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Two entities write 1, 2, then each entity; an empty list writes 1, 0, which reads
            // back as an empty list rather than null.
            out.writeInt(collections.size)
            collections.forEach {
                out.writeParcelable(it,flags)
            }
        }

        if(items == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(items.size)
            items.forEach {
                out.writeParcelable(it,flags)
            }
        }

        // totalCount is copied as received and is not derived from items.size.
        out.writeInt((totalCount))
        out.writeParcelable(collectionMetadata, flags)
        out.writeString(template)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CollectionResponseNew> {
        override fun createFromParcel(parcel: Parcel): CollectionResponseNew {
            // Kotlin evaluates these arguments left to right, so their order here is the read
            // order and must match both the constructor parameters and writeToParcel.
            return CollectionResponseNew(
                parcel.readInt(), parcel.readString(),
                parcel.readString(), parcel.readString(),
                parcel.readLong(), if(parcel.readInt() == 0) null else parcel.readLong(), parcel.readLong(), if(parcel.readInt() == 0) null else ArrayList<EntityItem>().apply {
                    val size = parcel.readInt()
                    for(i in 0 until size) {
                        // Elements are loaded with this class's class loader; the loop runs size
                        // times, so a size of 0 yields an empty list.
                        add(parcel.readParcelable(CollectionResponseNew::class.java.classLoader))
                    }
                },
                if(parcel.readInt() == 0) null else ArrayList<CollectionItem>().apply{
                    val size = parcel.readInt()
                    for(i in 0 until size) {
                        add(parcel.readParcelable(CollectionResponseNew::class.java.classLoader))
                    }
                },
                parcel.readInt(), parcel.readParcelable(CollectionResponseNew::class.java.classLoader),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CollectionResponseNew?> {
            return arrayOfNulls(size)
        }
    }
}
