/*
 * Holds one story collection as Gson reads it from JSON, mapping hyphenated keys onto properties,
 * and lets it pass between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the thirteen fields in one fixed order, with the Story list and the nested
 * Metadata written by their own Parcelable code. Android rebuilds instances through the CREATOR
 * companion.
 */
package com.garvefen.oxygen.models.collection

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.oxygen.models.story.Story

class StoryCollectionById : Parcelable {
    /**
     * Private, so callers read it through stories(); only the Parcel constructor replaces it after
     * creation.
     */
    @Expose
    @SerializedName("stories")
    private var stories: ArrayList<Story> = ArrayList()

    @Expose
    @SerializedName("updated-at")
    @get:JvmName("updatedAt")
    val updatedAt: Long?

    @Expose
    @SerializedName("publisher-id")
    @get:JvmName("publisherId")
    val publisherId: Long?

    @Expose
    @SerializedName("name")
    @get:JvmName("name")
    val name: String

    @Expose
    @SerializedName("type")
    @get:JvmName("type")
    val type: String

    @Expose
    @SerializedName("published-at")
    @get:JvmName("publishedAt")
    val publishedAt: Long?

    @Expose
    @SerializedName("deleted-at")
    @get:JvmName("deletedAt")
    val deletedAt: Long?

    @Expose
    @SerializedName("summary")
    @get:JvmName("summary")
    val summary: String

    @Expose
    @SerializedName("id")
    val id: Long?

    @Expose
    @SerializedName("created-at")
    @get:JvmName("createdAt")
    val createdAt: Long?

    @Expose
    @SerializedName("metadata")
    val metadata: Metadata

    @SerializedName("slug")
    var slug: String

    @Expose
    @SerializedName("collection-date")
    @get:JvmName("collectiondate")
    val collectiondate: Long?

    protected constructor(`in`: Parcel) {
        // Each read must match the write at the same position in writeToParcel; readValue first
        // reads the type tag writeValue stored, so reordering either side misaligns every read
        // after it.
        updatedAt = `in`.readValue(Long::class.java.classLoader) as Long
        publisherId = `in`.readValue(Long::class.java.classLoader) as Long
        name = `in`.readString()!!
        type = `in`.readString()!!
        publishedAt = `in`.readValue(Long::class.java.classLoader) as Long
        // Story.CREATOR rebuilds each element that writeTypedList wrote; the list is never null
        // when written, so !! holds for parcels made by writeToParcel.
        stories = `in`.createTypedArrayList(Story.CREATOR)!!
        deletedAt = `in`.readValue(Long::class.java.classLoader) as Long?
        summary = `in`.readString()!!
        id = `in`.readValue(Long::class.java.classLoader) as Long
        createdAt = `in`.readValue(Long::class.java.classLoader) as Long
        // The class loader must be able to find Metadata, or readParcelable cannot rebuild the
        // nested object.
        metadata = `in`.readParcelable(Metadata::class.java.classLoader)!!
        slug = `in`.readString()!!
        collectiondate = `in`.readValue(Long::class.java.classLoader) as Long
    }

    /**
     * Returns the same list object, not a copy, typed as read-only List.
     */
    fun stories(): List<Story> {
        return stories
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(updatedAt)
        dest.writeValue(publisherId)
        dest.writeString(name)
        dest.writeString(type)
        dest.writeValue(publishedAt)
        // Writes the count and then each Story through its own writeToParcel, without class names,
        // which is why the read side needs Story.CREATOR.
        dest.writeTypedList(stories)
        dest.writeValue(deletedAt)
        dest.writeString(summary)
        dest.writeValue(id)
        dest.writeValue(createdAt)
        // The caller's flags pass through to the nested Metadata write.
        dest.writeParcelable(metadata, flags)
        dest.writeString(slug)
        dest.writeValue(collectiondate)
    }

    /**
     * Kotlin emits a named companion as a static field of that name, giving Android the CREATOR
     * field it looks for on Parcelable classes.
     */
    companion object CREATOR : Parcelable.Creator<StoryCollectionById> {
        override fun createFromParcel(parcel: Parcel): StoryCollectionById {
            return StoryCollectionById(parcel)
        }

        /**
         * Slots start null and are filled by whoever asked for the array.
         */
        override fun newArray(size: Int): Array<StoryCollectionById?> {
            return arrayOfNulls(size)
        }
    }
}
