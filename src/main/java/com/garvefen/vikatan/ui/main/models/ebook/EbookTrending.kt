/*
 * Holds one trending e-book entry, which Gson fills from nineteen JSON string keys such as id,
 * name, author, price and URLs, and carries it through Android Parcels. writeToParcel writes all
 * nineteen fields, private ones included, as strings in constructor order. createFromParcel passes
 * nineteen readString results positionally to the constructor, so the write order and the
 * parameter order have to stay identical.
 */
package com.garvefen.vikatan.ui.main.models.ebook

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EbookTrending(

    @field:Expose @field:SerializedName("bid")
    val eBookId: String? = null,

    @field:Expose @field:SerializedName("b_name")
    val eBookName: String? = null,

    @field:Expose @field:SerializedName("ios_uid")
    private val iosUid: String? = null,

    @field:Expose @field:SerializedName("cid")
    val categoryId: String? = null,

    @field:Expose @field:SerializedName("author")
    val author: String? = null,

    @field:Expose @field:SerializedName("price")
    private val price: String? = null,

    @field:Expose @field:SerializedName("wrapper_url")
    val wrapperUrl: String? = null,

    @field:Expose @field:SerializedName("download_url")
    private val downloadUrl: String? = null,

    @field:Expose @field:SerializedName("downloadable")
    private val downloadable: String? = null,

    @field:Expose @field:SerializedName("preview_url")
    private val previewUrl: String? = null,

    @field:Expose @field:SerializedName("pub_date")
    private val pubDate: String? = null,

    @field:Expose @field:SerializedName("avail_date")
    private val availDate: String? = null,

    @field:Expose @field:SerializedName("metadata")
    val metadata: String? = null,

    @field:Expose @field:SerializedName("tags")
    private val tags: String? = null,

    @field:Expose @field:SerializedName("currency")
    private val currency: String? = null,

    @field:Expose @field:SerializedName("rate")
    private val rate: String? = null,

    @field:Expose @field:SerializedName("key")
    private val key: String? = null,

    @field:Expose @field:SerializedName("apple_tier")
    private val appleTier: String? = null,

    @field:Expose @field:SerializedName("apple_tier_inr")
    private val appleTierInr: String? = null

) : Parcelable {

    // The companion is named CREATOR so the class exposes the static CREATOR field that Android
    // looks up when unparcelling.
    companion object CREATOR : Parcelable.Creator<EbookTrending> {

        override fun createFromParcel(parcel: Parcel): EbookTrending {

            // Kotlin evaluates arguments left to right, so the first readString fills eBookId and
            // the nineteenth fills appleTierInr; adding a field means adding one more read here at
            // the matching position.
            return EbookTrending (

                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<EbookTrending?> {
            return arrayOfNulls(size)
        }

    }

    // Zero means the parcel holds no file descriptors, which fits since every field is a String.
    override fun describeContents(): Int =   0

    // Each field is written even when null, because writeString records null and readString
    // returns it, which keeps every later field at its expected position.
    override fun writeToParcel(out: Parcel, flags: Int) {

        out.writeString(eBookId)
        out.writeString(eBookName)
        out.writeString(iosUid)
        out.writeString(categoryId)
        out.writeString(author)
        out.writeString(price)
        out.writeString(wrapperUrl)
        out.writeString(downloadUrl)
        out.writeString(downloadable)
        out.writeString(previewUrl)
        out.writeString(pubDate)
        out.writeString(availDate)
        out.writeString(metadata)
        out.writeString(tags)
        out.writeString(currency)
        out.writeString(rate)
        out.writeString(key)
        out.writeString(appleTier)
        out.writeString(appleTierInr)

    }

}
