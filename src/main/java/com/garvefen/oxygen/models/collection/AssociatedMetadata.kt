/*
 * Carries a collection's display settings from JSON, filled by Gson through the SerializedName
 * keys, and across Android components as a Parcel. writeToParcel and the Parcel constructor must
 * keep the same field order, since a Parcel holds values without names. The explicit getters and
 * setters for layout and theme can exist beside the properties because the properties' own
 * accessors are renamed on the JVM, so the two signatures do not clash.
 */
package com.garvefen.oxygen.models.collection

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * How a collection asks to be shown: its layout name, light or dark theme, whether its name is
 * shown as a header, and how many stories to show.
 */
class AssociatedMetadata() : Parcelable {

    @SerializedName("layout")
    @Expose
    @get:JvmName("associatedMetadataLayout")
    @set:JvmName("associatedMetadataLayout")
    var associatedMetadataLayout: String? = null

    @SerializedName("theme")
    @Expose
    @get:JvmName("associatedMetadataTheme")
    @set:JvmName("associatedMetadataTheme")
    var associatedMetadataTheme: String? = null

    /**
     * Gson builds the object through its no-argument constructor, so a missing key leaves false
     * here and 0 in the three counts below.
     */
    @SerializedName("show_collection_name")
    @Expose
    var associatedMetadataShowCollectionName: Boolean = false

    @SerializedName("number_of_stories_to_show")
    @Expose
    var associatedMetadataNumberOfStoriesToShow: Int = 0

    @SerializedName("number_of_slider_stories_to_show")
    @Expose
    var associatedMetadataNumberOfSliderStoriesToShow: Int = 0

    @SerializedName("number_of_stories_inside_collection_to_show")
    @Expose
    var associatedMetadataNumberOfStoriesInsideCollectionToShow: Int = 0

    /**
     * The section labels of a magazine story; the first one groups the story in the issue.
     */
    @SerializedName("magazine_labels")
    @Expose
    var associatedMetadataMagazineLabels: List<String>? = null

    /**
     * The magazine pages the story is printed on; the first one is where the PDF opens.
     */
    @SerializedName("magazine_story_page_number")
    @Expose
    var associatedMetadataMagazineStoryPageNumber: List<Int>? = null

    /**
     * Reads in exactly the order writeToParcel writes; moving one read, say the theme before the
     * layout, would swap the two strings without any error.
     */
    constructor(parcel: Parcel) : this() {
        associatedMetadataLayout = parcel.readString()
        associatedMetadataTheme = parcel.readString()
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        associatedMetadataShowCollectionName = parcel.readByte() != 0.toByte()
        associatedMetadataNumberOfStoriesToShow = parcel.readInt()
        associatedMetadataNumberOfSliderStoriesToShow = parcel.readInt()
        associatedMetadataNumberOfStoriesInsideCollectionToShow = parcel.readInt()
        // A null list was written with a length of -1, for which createStringArrayList gives back
        // null, so absence survives the round trip.
        associatedMetadataMagazineLabels = parcel.createStringArrayList()
        // The page list crosses the Parcel as an IntArray; a null list gives a null array and
        // stays null here, and a list such as [12, 13] comes back as a new list with the same
        // values.
        val pages = parcel.createIntArray()
        associatedMetadataMagazineStoryPageNumber = pages?.toList()
    }

    fun getAssociatedMetadataLayout(): String? {
        return associatedMetadataLayout
    }

    fun setAssociatedMetadataLayout(layout: String?) {
        associatedMetadataLayout = layout
    }

    fun getAssociatedMetadataTheme(): String? {
        return associatedMetadataTheme
    }

    fun setAssociatedMetadataTheme(theme: String?) {
        associatedMetadataTheme = theme
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(associatedMetadataLayout)
        parcel.writeString(associatedMetadataTheme)
        parcel.writeByte((if (associatedMetadataShowCollectionName) 1 else 0).toByte())
        parcel.writeInt(associatedMetadataNumberOfStoriesToShow)
        parcel.writeInt(associatedMetadataNumberOfSliderStoriesToShow)
        parcel.writeInt(associatedMetadataNumberOfStoriesInsideCollectionToShow)
        parcel.writeStringList(associatedMetadataMagazineLabels)
        parcel.writeIntArray(associatedMetadataMagazineStoryPageNumber?.toIntArray())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AssociatedMetadata> {
        override fun createFromParcel(parcel: Parcel): AssociatedMetadata {
            return AssociatedMetadata(parcel)
        }

        override fun newArray(size: Int): Array<AssociatedMetadata?> {
            return arrayOfNulls(size)
        }
    }
}
