/*
 * Holds an image URL, its metadata, an enabled flag and a caption, and carries them between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor handle the fields
 * in the same fixed order, and the CREATOR companion rebuilds instances from that stream.
 */
package com.garvefen.vikatan.utils.widgets

import android.os.Parcel
import android.os.Parcelable
import com.garvefen.oxygen.models.story.ImageMetaData

class ImageSourceDataModel() : Parcelable {

    var sourceUrl : String? = null

    var metaData : ImageMetaData? = null

    var isEnabled : Boolean = false

    fun setIsEnabled(isEnabled: Boolean) { this.isEnabled = isEnabled }

    var caption : String? = null

    // Callers also use the Java setter form and the plain `enabled` name.
    @JvmName("assignSourceUrl") fun setSourceUrl(url: String?) { sourceUrl = url }
    @JvmName("assignMetaData") fun setMetaData(data: ImageMetaData?) { metaData = data }
    @JvmName("assignEnabled") fun setEnabled(enabled: Boolean) { isEnabled = enabled }
    /**
     * enabled holds no value of its own; it reads and writes isEnabled.
     */
    var enabled: Boolean
        @JvmName("enabledFlag") get() = isEnabled
        @JvmName("assignEnabledFlag") set(value) { isEnabled = value }

    constructor(parcel: Parcel) : this() {
        sourceUrl = parcel.readString()
        metaData = parcel.readParcelable(ImageMetaData::class.java.classLoader)
        // Must mirror the order in writeToParcel; the flag travels as one byte, 1 or 0.
        isEnabled = parcel.readByte() != 0.toByte()
        caption = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sourceUrl)
        parcel.writeParcelable(metaData, flags)
        parcel.writeByte(if (isEnabled) 1 else 0)
        parcel.writeString(caption)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageSourceDataModel> {
        override fun createFromParcel(parcel: Parcel): ImageSourceDataModel {
            return ImageSourceDataModel(parcel)
        }

        override fun newArray(size: Int): Array<ImageSourceDataModel?> {
            return arrayOfNulls(size)
        }
    }


}
