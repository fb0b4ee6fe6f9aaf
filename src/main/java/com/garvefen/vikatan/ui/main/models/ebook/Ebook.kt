/*
 * Holds one e-book entry as Gson maps it from JSON keys to Kotlin properties, and lets that entry
 * travel in Android Parcels. Every JSON value arrives as a nullable String, including price,
 * downloadable and the dates, so callers do any parsing themselves. writeToParcel and
 * CREATOR.createFromParcel are a matched pair: the writer emits the twenty constructor values and
 * then purchased, and the reader takes them back by position in that same sequence. EbookCategory,
 * EbookCategoryDetailModel and EbookLanding embed Ebook data directly in their own Parcels by
 * calling these two methods.
 */
package com.garvefen.vikatan.ui.main.models.ebook

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Ebook(
    @Expose
    @SerializedName("bid")
    val bookId: String? = null,

    @Expose
    @SerializedName("b_name")
    val bookName: String? = null,

    @Expose
    @SerializedName("ios_uid")
    private val iosUid: String? = null,

    @Expose
    @SerializedName("cid")
    val categoryId: String? = null,

    @Expose
    @SerializedName("author")
    val author: String? = null,

    @Expose
    @SerializedName("price")
    val price: String? = null,

    @Expose
    @SerializedName("wrapper_url")
    val wrapperUrl: String? = null,

    @Expose
    @SerializedName("download_url")
    val downloadUrl: String? = null,

    @Expose
    @SerializedName("downloadable")
    val downloadable: String? = null,

    @Expose
    @SerializedName("preview_url")
    val previewUrl: String? = null,

    @Expose
    @SerializedName("pub_date")
    private val pubDate: String? = null,

    @Expose
    @SerializedName("avail_date")
    private val availDate: String? = null,

    @Expose
    @SerializedName("metadata")
    val metadata: String? = null,

    @Expose
    @SerializedName("tags")
    private val tags: String? = null,

    @Expose
    @SerializedName("currency")
    val currency: String? = null,

    @Expose
    @SerializedName("rate")
    private val rate: String? = null,

    @Expose
    @SerializedName("key")
    private val key: String? = null,

    @Expose
    @SerializedName("apple_tier")
    private val appleTier: String? = null,

    @Expose
    @SerializedName("apple_tier_inr")
    private val appleTierInr: String? = null,

    @Expose
    @SerializedName("google_iap")
    var googleIap: String? = null

) : Parcelable {

    // Whether this user owns the book ("Y"); the preview screen offers read/download only then.
    @Expose
    @SerializedName("purchased")
    var purchased: String? = null

    // The e-book preview screen reads the book under these names. The slug is the category id:
    // the saved download row keeps it as categoryId and the preview deep link takes it first.
    val id: String? get() = bookId
    val title: String? get() = bookName
    val slug: String? get() = categoryId
    val coverImage: String? get() = wrapperUrl
    val description: String? get() = metadata
    // These getters have no backing field, so Gson does not write them as extra JSON keys. Because
    // googleIap is a var, a later assignment to it changes what productId returns.
    val productId: String? get() = googleIap

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Writes all twenty fields as strings in declaration order, then purchased. Null values are kept, because
    // Parcel.writeString accepts null.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(bookId)
        out.writeString(bookName)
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
        out.writeString(googleIap)
        out.writeString(purchased)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Ebook> = object : Parcelable.Creator<Ebook> {
            // Reads the strings by position in the writer's order. Kotlin evaluates arguments left
            // to right, so the first read fills bookId and the twentieth fills googleIap.
            // purchased is not a constructor parameter, so it is set afterwards with apply and
            // must be read last. Adding a field means adding a write and a read at the same
            // position on both sides; otherwise every later value shifts, including any Parcel
            // data that follows this Ebook.
            override fun createFromParcel(input: Parcel) = Ebook(input.readString(),
                input.readString(), input.readString(), input.readString(), input.readString(),
                input.readString(),input.readString(), input.readString(), input.readString(), input.readString(),
                input.readString(), input.readString(), input.readString(), input.readString(), input.readString(),
                   input.readString(), input.readString(), input.readString(), input.readString(), input.readString())
                .apply { purchased = input.readString() }

            // Gives the framework a typed array of the requested size with every slot null.
            override fun newArray(size: Int): Array<Ebook?> {
                return arrayOfNulls(size)
            }
        }
    }
}
