package com.garvefen.oxygen.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A tab of the section pager or a topic the reader can follow. isSelected is the text flag "1"
 * for a followed topic and "0" otherwise. sectionColor holds the colour as a decimal ARGB int in
 * text, for example "-65536" for red.
 */
class MenuItemModel() : Parcelable {

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("slug")
    @Expose
    var slug: String? = null

    @SerializedName("sectionColor")
    @Expose
    var sectionColor: String? = null

    @SerializedName("imageURL")
    @Expose
    var imageURL: String? = null

    @SerializedName("isSelected")
    @Expose
    @get:JvmName("selectedFlag")
    @set:JvmName("selectedFlag")
    var isSelected: String? = null

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        slug = parcel.readString()
        sectionColor = parcel.readString()
        imageURL = parcel.readString()
        isSelected = parcel.readString()
    }

    fun isSelected(): String? {
        return isSelected
    }

    fun setSelected(selected: String?) {
        isSelected = selected
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(slug)
        parcel.writeString(sectionColor)
        parcel.writeString(imageURL)
        parcel.writeString(isSelected)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MenuItemModel> {
        override fun createFromParcel(parcel: Parcel): MenuItemModel {
            return MenuItemModel(parcel)
        }

        override fun newArray(size: Int): Array<MenuItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
