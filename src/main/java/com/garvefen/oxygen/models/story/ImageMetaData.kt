package com.garvefen.oxygen.models.story

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ImageMetaData : Parcelable {

    @SerializedName("width")
    @Expose
    private var widthValue: Int? = null

    @SerializedName("height")
    @Expose
    private var heightValue: Int? = null

    /**
     * Width and height in pixels, null when unknown. They have platform types, as on the Java
     * model this class replaces, so callers that know the size is present can compute with it
     * directly.
     */
    var width
        get() = Int::class.javaObjectType.cast(widthValue)
        set(value) {
            widthValue = value
        }

    var height
        get() = Int::class.javaObjectType.cast(heightValue)
        set(value) {
            heightValue = value
        }

    /**
     * The x and y pixel position the image should stay centred on when it is cropped; null when
     * the image has no focus point.
     */
    @SerializedName("focus-point")
    @Expose
    var focusPoints: IntArray? = null

    constructor()

    constructor(parcel: Parcel) : this() {
        widthValue = parcel.readValue(Int::class.java.classLoader) as? Int
        heightValue = parcel.readValue(Int::class.java.classLoader) as? Int
        focusPoints = parcel.createIntArray()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(widthValue)
        parcel.writeValue(heightValue)
        parcel.writeIntArray(focusPoints)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageMetaData> {
        override fun createFromParcel(parcel: Parcel): ImageMetaData {
            return ImageMetaData(parcel)
        }

        override fun newArray(size: Int): Array<ImageMetaData?> {
            return arrayOfNulls(size)
        }
    }
}
