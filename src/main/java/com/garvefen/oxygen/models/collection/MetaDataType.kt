/*
 * Id, name and key triple that Gson fills from JSON and Android parcels; the constructor reads the
 * three fields in the same order writeToParcel writes them.
 */
package com.garvefen.oxygen.models.collection

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MetaDataType(parcel: Parcel) : Parcelable {
    companion object CREATOR : Parcelable.Creator<MetaDataType> {
        override fun createFromParcel(parcel: Parcel): MetaDataType {
            return MetaDataType(parcel)
        }

        override fun newArray(size: Int): Array<MetaDataType?> {
            return arrayOfNulls(size)
        }
    }

    @SerializedName("id")
    @Expose
    var id: Int? = parcel.readValue(Int::class.java.classLoader) as? Int

    @SerializedName("name")
    @Expose
    var name: String? = parcel.readString()

    @SerializedName("key")
    @Expose
    var key: String? = parcel.readString()


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(key)
    }
}
