/*
 * Collection metadata that Gson fills from the annotated JSON keys or that is rebuilt from a
 * Parcel through the constructor. Kotlin runs property initializers and the init block top to
 * bottom, so the reads consume the parcel in the order writeToParcel writes: type list, entities,
 * cover image, tags, snapshot, both section lists, three strings, PDF key, then an optional
 * story-attributes JSON string. Changing the order on one side without the other misaligns every
 * later field.
 */
package com.garvefen.oxygen.models.collection

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import com.garvefen.oxygen.models.entities.EntitiesMetaData
import com.garvefen.oxygen.models.sections.Section
import com.garvefen.oxygen.models.story.ExtraData
import com.garvefen.oxygen.models.story.LinkedStory
import com.garvefen.oxygen.models.story.Tag

class Metadata(parcel: Parcel) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Metadata> {
        override fun createFromParcel(parcel: Parcel): Metadata {
            return Metadata(parcel)
        }

        override fun newArray(size: Int): Array<Metadata?> {
            return arrayOfNulls(size)
        }
    }

    @SerializedName("type")
    @Expose
    var type: List<MetaDataType>? = parcel.createTypedArrayList(MetaDataType)


    @SerializedName("entities")
    @Expose
    var entities: EntitiesMetaData? = parcel.readParcelable(EntitiesMetaData::class.java.classLoader)

    @SerializedName("cover-image")
    @Expose
    var coverImage: CoverImage? = parcel.readParcelable(CoverImage::class.java.classLoader)

    @SerializedName("tags")
    @Expose
    var tags: ArrayList<Tag> = parcel.createTypedArrayList(Tag)!!

    @SerializedName("snapshot")
    @Expose
    var snapshot: CollectionSnapshot? = parcel.readParcelable(CollectionSnapshot::class.java.classLoader)

    @SerializedName("sections")
    @Expose
    val sections: List<Section> = parcel.createTypedArrayList(Section)!!

    @SerializedName("section")
    @Expose
    val section: List<Section> = parcel.createTypedArrayList(Section)!!

    @SerializedName("pdf-upload-timestamp")
    @Expose
    var pdfUploadTimeStamp: String? = parcel.readString()

    @SerializedName("issue-date")
    @Expose
    var issueDate: String? = parcel.readString()

    @SerializedName("issue-id")
    @Expose
    var issueId: String? = parcel.readString()

    @SerializedName("pdf-src-key")
    @Expose
    var pdfSrcKey = parcel.readParcelable<PdfSourceKey>(PdfSourceKey::class.java.classLoader)!!



    /**
     * Fields from here on get values only from Gson; the constructor and writeToParcel skip them,
     * so after a parcel round trip they hold their defaults (null, or false for isClosed).
     */
    @SerializedName("number-of-stories")
    var numberofstories: String? = null

    @SerializedName("sponsored-by")
    var sponsoredBy: String? = null

    @SerializedName("alternative-image-url")
    var alternativeimageurl: String? = null

    @SerializedName("meta-description")
    var metadescription: String? = null


    @SerializedName("price")
    var price: String? = null

    @SerializedName("discounter-price")
    var discounter_price: String? = null

    @SerializedName("total-audio-length")
    var totalaudiolength: String? = null

    @SerializedName("linked-story-slug")
    var linkedStorySlug: String? = null

    @SerializedName("linked-story")
    var linkedStory: LinkedStory? = null

    @SerializedName("reference-url")
    var referenceUrl: String?=null

    @SerializedName("review-rating")
    var reviewRating: ExtraData?=null

    @SerializedName("review-title")
    var reviewTitle: String?=null

    @SerializedName("is-closed")
    var isClosed: Boolean = false

    @SerializedName("story-attributes")
    var storyAttributes: JsonObject? = null

    // Callers also use the getter form.
    @JvmName("storyAttributesObject")
    fun getStoryAttributes(): JsonObject? = storyAttributes

    /**
     * Runs after pdfSrcKey is read because init blocks execute in declaration order, which matches
     * the marker byte that writeToParcel writes last.
     */
    init {
        // A non-zero marker byte means the story attributes follow as a JSON string
        if (parcel.readByte() != 0.toByte()) {
            // The string is a JsonObject's toString output, so it parses back to an object; JSON
            // of any other shape would fail the cast.
            storyAttributes = JsonParser().parse(parcel.readString()) as JsonObject
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(type)
        dest.writeParcelable(entities, flags)
        dest.writeParcelable(coverImage, flags)
        dest.writeTypedList(tags)
        dest.writeParcelable(snapshot, flags)
        dest.writeTypedList(sections)
        dest.writeTypedList(section)
        dest.writeString(pdfUploadTimeStamp)
        dest.writeString(issueDate)
        dest.writeString(issueId)
        dest.writeParcelable(pdfSrcKey, flags)
        // Writes 1 followed by the JSON text when attributes exist, or only 0 when they are null,
        // so the reader knows whether a string follows.
        dest.writeByte((if (storyAttributes == null) 0 else 1).toByte())
        if (storyAttributes != null) {
            dest.writeString(storyAttributes!!.toString())
        }
    }

}
