/*
 * Holds one greeting category that Gson parses from its JSON keys, and carries it between
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must use the same field
 * order: name, then image URL list, then background URL.
 */
package com.garvefen.vikatan.photoeditor

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Categories(
    @field:Expose
    @field:SerializedName("category_name")
    val categoryName: String? = null,
    @field:Expose
    @field:SerializedName("image_url")
    val categoryImage: List<String>? = null,
    @field:Expose
    @field:SerializedName("category_image_bg")
    val categoryImageBg: String? = null

): Parcelable {
    companion object CREATOR : Parcelable.Creator<Categories> {
        override fun createFromParcel(parcel: Parcel): Categories {
            // Reads fields in the order writeToParcel writes them. A null list written by
            // writeStringList comes back as null.
            return Categories(parcel.readString(), parcel.createStringArrayList(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Categories?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(categoryName)
        out.writeStringList(categoryImage)
        out.writeString(categoryImageBg)
    }
}
