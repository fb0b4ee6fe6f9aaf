/*
 * Holds one e-book category menu item, with its id and its Tamil and English names. It writes
 * those three strings to a Parcel and reads them back in the same order.
 */
package com.garvefen.vikatan.ui.main.models.ebook

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EbookMenu(
    @Expose
    @SerializedName("cid")
    val categoryId: String? = null,

    @Expose
    @SerializedName("cn_tamil")
    val categoryNameTamil: String? = null,

    @Expose
    @SerializedName("cn_english")
    val categoryNameEnglish: String? = null

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(categoryId)
        out.writeString(categoryNameTamil)
        out.writeString(categoryNameEnglish)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EbookMenu> = object : Parcelable.Creator<EbookMenu> {
            // Arguments are evaluated left to right, so the reads fill categoryId, then the Tamil
            // name, then the English name, matching writeToParcel.
            override fun createFromParcel(input: Parcel) = EbookMenu(input.readString(),
                input.readString(), input.readString())

            override fun newArray(size: Int): Array<EbookMenu?> {
                return arrayOfNulls(size)
            }
        }
    }
}
