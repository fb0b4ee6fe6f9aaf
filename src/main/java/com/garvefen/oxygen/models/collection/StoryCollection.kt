/*
 * Story collection with timestamps, names, story ids, stories and metadata, filled by Gson from
 * the annotated keys or rebuilt from a Parcel. The constructor reads fields in declaration order,
 * and the two init blocks sit between properties so that the lists are read at the same points
 * where writeToParcel writes them. Private fields are exposed through accessor functions of the
 * same names; only id is a public property.
 */
package com.garvefen.oxygen.models.collection

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import com.garvefen.oxygen.models.story.Story

class StoryCollection protected constructor(parcel: Parcel) : Parcelable {
    companion object CREATOR : Parcelable.Creator<StoryCollection> {
        override fun createFromParcel(parcel: Parcel): StoryCollection {
            return StoryCollection(parcel)
        }

        override fun newArray(size: Int): Array<StoryCollection?> {
            return arrayOfNulls(size)
        }
    }

    @SerializedName("updated-at")
    @Expose
    private val updatedAt = parcel.readLong()

    @SerializedName("publisher-id")
    @Expose
    private val publisherId: String = parcel.readString()!!

    @SerializedName("name")
    @Expose
    private val name: String = parcel.readString()!!

    @SerializedName("published-at")
    @Expose
    private val publishedAt = parcel.readLong()

    @SerializedName("collection-date")
    @Expose
    private val collectionDate = parcel.readLong()

    @SerializedName("story-content-ids")
    @Expose
    private var storyContentIds: ArrayList<String> = kotlin.collections.ArrayList<String>()

    @SerializedName("stories")
    @Expose
    private var stories: ArrayList<Story> = ArrayList()

    @SerializedName("deleted-at")
    @Expose
    private val deletedAt: Long? = parcel.readValue(Long::class.java.classLoader) as Long?

    @SerializedName("summary")
    @Expose
    private val summary: String = parcel.readString()!!

    @SerializedName("id")
    @Expose
    val id: String = parcel.readString()!!

    /**
     * Placed after id so that this read matches writeStringList, which follows writeString(id) in
     * writeToParcel.
     */
    init {
        storyContentIds=parcel.createStringArrayList()!!
    }

    @SerializedName("created-at")
    @Expose
    private val createdAt = parcel.readLong()

    @SerializedName("metadata")
    @Expose
    private val metadata: Metadata = parcel.readParcelable<Metadata>(Metadata::class.java.classLoader)!!

    init {
        stories= parcel.createTypedArrayList(Story)!!
    }

    fun collectionDate(): Long {
        return collectionDate
    }

    fun createdAt(): Long {
        return createdAt
    }

    fun deletedAt(): Long? {
        return deletedAt
    }

    fun metadata(): Metadata {
        return metadata
    }

    fun name(): String {
        return name
    }

    fun publishedAt(): Long {
        return publishedAt
    }

    fun publisherId(): String {
        return publisherId
    }

    /**
     * Returns the backing list itself, not a copy, typed as a read-only List.
     */
    fun stories(): List<Story> {
        return stories
    }

    fun storyContentIds(): List<String> {
        return storyContentIds
    }

    fun summary(): String {
        return summary
    }

    fun updatedAt(): Long {
        return updatedAt
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here is the contract with the constructor: swapping any two writes shifts every
     * later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(updatedAt)
        dest.writeString(publisherId)
        dest.writeString(name)
        dest.writeLong(publishedAt)
        dest.writeLong(collectionDate)
        dest.writeValue(deletedAt)
        dest.writeString(summary)
        dest.writeString(id)
        dest.writeStringList(storyContentIds)
        dest.writeLong(createdAt)
        dest.writeParcelable(metadata, flags)
        dest.writeTypedList(stories)
    }
}
