/*
 * Holds five optional wrapper strings that Gson reads from JSON, and makes them Parcelable so they
 * can be passed between Android components. writeToParcel writes the five fields in declaration
 * order. MagazineWrapperCreator reads them back in that same order into the constructor. The
 * static CREATOR field is where the platform looks for that creator.
 */
package com.garvefen.vikatan.ui.main.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MagazineWrapper(
        @Expose
        @SerializedName("wrapper1")
        var wrapper1: String? = null,
        @Expose
        @SerializedName("wrapper2")
        var wrapper2: String? = null,
        @Expose
        @SerializedName("wrapper3")
        var wrapper3: String? = null,
        @Expose
        @SerializedName("wrapper4")
        var wrapper4: String? = null,
        @Expose
        @SerializedName("wrapper5")
        var wrapper5: String? = null
): Parcelable {


    override fun describeContents(): Int {
        return 0
    }


    /**
     * Each nullable string is written as it is. The write order must match the positional read
     * order in createFromParcel, or values end up in the wrong fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(wrapper1)
        out.writeString(wrapper2)
        out.writeString(wrapper3)
        out.writeString(wrapper4)
        out.writeString(wrapper5)

    }


    class MagazineWrapperCreator : Parcelable.Creator<MagazineWrapper> {
        override fun createFromParcel(parcel: Parcel): MagazineWrapper {
            return MagazineWrapper(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<MagazineWrapper?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MagazineWrapper> =
            MagazineWrapperCreator()
    }
}
