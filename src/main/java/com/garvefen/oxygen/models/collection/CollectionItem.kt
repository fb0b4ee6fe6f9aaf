package com.garvefen.oxygen.models.collection

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.oxygen.models.story.Story

/**
 * Gives [value] the platform type String!. See CollectionItem.
 */
private fun platformString(value: String?) = String::class.java.cast(value)

/**
 * One entry of a collection: a story (type "story") or a nested collection (type "collection").
 * It travels through a Parcel as its JSON, so the nested story and metadata survive intact. The text
 * fields have platform types, as on the Java model this class replaces: callers test them for null
 * and use them directly where the item kind guarantees them.
 */
class CollectionItem() : Parcelable {

    @SerializedName("id")
    @Expose
    private var idValue: String? = null

    var id
        get() = platformString(idValue)
        set(value) {
            idValue = value
        }

    @SerializedName("type")
    @Expose
    private var typeValue: String? = null

    var type
        get() = platformString(typeValue)
        set(value) {
            typeValue = value
        }

    @SerializedName("name")
    @Expose
    private var nameValue: String? = null

    var name
        @JvmName("name") get() = platformString(nameValue)
        set(value) {
            nameValue = value
        }

    @SerializedName("slug")
    @Expose
    private var slugValue: String? = null

    var slug
        get() = platformString(slugValue)
        set(value) {
            slugValue = value
        }

    @SerializedName("template")
    @Expose
    private var templateValue: String? = null

    var template
        get() = platformString(templateValue)
        set(value) {
            templateValue = value
        }

    @SerializedName("summary")
    @Expose
    private var summaryValue: String? = null

    var summary
        get() = platformString(summaryValue)
        @JvmName("summary") set(value) {
            summaryValue = value
        }

    /**
     * Epoch milliseconds as text.
     */
    @SerializedName("collection-date")
    @Expose
    private var collectionDateValue: String? = null

    var collectionDate
        get() = platformString(collectionDateValue)
        set(value) {
            collectionDateValue = value
        }

    @SerializedName("metadata")
    @Expose
    @get:JvmName("metadata")
    var metadata: Metadata? = null

    @SerializedName("associated-metadata")
    @Expose
    var associatedMetadata: AssociatedMetadata? = null

    @SerializedName("story")
    @Expose
    var story: Story? = null

    /**
     * The stories of a nested collection; null when the collection lists none.
     */
    @SerializedName("stories")
    @Expose
    var storyList: ArrayList<Story>? = null

    @SerializedName("magazine_logo")
    @Expose
    var magazinelogo: String? = null

    @SerializedName("mag_statistics")
    @Expose
    var magStatistics: MagazineStatistics? = null

    @SerializedName("release")
    @Expose
    var release: Boolean? = null

    @SerializedName("bg_color_hex_code")
    @Expose
    var bgColor_HexCode: String? = null

    @SerializedName("text_color_hex_code")
    @Expose
    var textColor_HexCode: String? = null

    fun getName() = name

    fun getMetadata(): Metadata? {
        return metadata
    }

    fun setSummary(summary: String?) {
        summaryValue = summary
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(GSON.toJson(this))
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CollectionItem> {
        private val GSON = Gson()

        override fun createFromParcel(parcel: Parcel): CollectionItem {
            return GSON.fromJson(parcel.readString(), CollectionItem::class.java)
        }

        override fun newArray(size: Int): Array<CollectionItem?> {
            return arrayOfNulls(size)
        }
    }
}
