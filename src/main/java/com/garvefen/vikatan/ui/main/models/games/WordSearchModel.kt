/*
 * Wraps a word search reply of status, message and a list of WordSearchInfo entries parsed from
 * JSON by Gson, and moves it between components as a Parcelable. writeToParcel writes the two
 * strings first, then a null flag, a count and each entry's nine strings. CREATOR.createFromParcel
 * reads them in that same order, building each entry with WordSearchInfo.CREATOR.
 */
package com.garvefen.vikatan.ui.main.models.games

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class WordSearchModel(
    @Expose
    @SerializedName("status")
    private val status: String? = null,

    @Expose
    @SerializedName("msg")
    private val msg: String? = null,

    @Expose
    @SerializedName("game_info")
    val game_info: ArrayList<WordSearchInfo>? = null
    ): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(msg)
        // 0 marks a null list; 1 is followed by the size and the items
        if (game_info == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // A single entry writes 1, 1 and nine strings. An empty list writes 1 and 0, and reads
            // back as an empty list, not null.
            parcel.writeInt(game_info.size)
            for (info in game_info) {
                info.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WordSearchModel> {
        override fun createFromParcel(parcel: Parcel): WordSearchModel {
            val status = parcel.readString()
            val msg = parcel.readString()
            val gameInfo: ArrayList<WordSearchInfo>?
            if (parcel.readInt() == 0) {
                gameInfo = null
            } else {
                val size = parcel.readInt()
                gameInfo = ArrayList(size)
                repeat(size) {
                    gameInfo.add(WordSearchInfo.CREATOR.createFromParcel(parcel))
                }
            }
            return WordSearchModel(status, msg, gameInfo)
        }

        override fun newArray(size: Int): Array<WordSearchModel?> {
            return arrayOfNulls(size)
        }
    }


}
