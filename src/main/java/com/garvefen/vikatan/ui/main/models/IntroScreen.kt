package com.garvefen.vikatan.ui.main.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IntroScreen : Parcelable {

    @Expose
    @SerializedName("title")
    var title: String? = null
        private set

    @Expose
    @SerializedName("desc")
    private var desc: String? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A leading int is written here, followed by title and desc. createFromParcel reads them back
     * in the same order, which keeps the parcel position aligned for whatever follows.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
        out.writeString(title)
        out.writeString(desc)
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
                    val screen = IntroScreen()
                    screen.title = source.readString()
                    screen.desc = source.readString()
                    return screen
                }
            }
    }
}
