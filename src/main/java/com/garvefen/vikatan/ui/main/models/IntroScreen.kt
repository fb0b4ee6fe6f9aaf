package com.garvefen.vikatan.ui.main.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IntroScreen : Parcelable {

    @Expose
    @SerializedName("title")
    val title: String? = null

    @Expose
    @SerializedName("desc")
    private val desc: String? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only one int is written here. createFromParcel reads that same int back before building an
     * instance, which keeps the parcel position aligned for whatever follows.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntroScreen> =
            object : Parcelable.Creator<IntroScreen> {
                override fun newArray(size: Int): Array<IntroScreen?> {
                    return arrayOfNulls(size)
                }

                override fun createFromParcel(source: Parcel): IntroScreen {
                    source.readInt() //ignore this
                    return IntroScreen()
                }
            }
    }
}
