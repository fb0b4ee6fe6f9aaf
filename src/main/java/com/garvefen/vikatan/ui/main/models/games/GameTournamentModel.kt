/*
 * Holds a server reply of status, message and a list of GamesList entries, which Gson fills from
 * JSON by the serialized names and which is passed between Android components as a Parcelable.
 * writeToParcel writes the two strings, then a null flag, a count and each game's fields.
 * CREATOR.createFromParcel reads them back in exactly that order, so the two methods must change
 * together.
 */
package com.garvefen.vikatan.ui.main.models.games

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GameTournamentModel (
    @Expose
    @SerializedName("status")
    private val status: String? = null,

    @Expose
    @SerializedName("msg")
    private val msg: String? = null,

    @Expose
    @SerializedName("game_list")
    val game_list: ArrayList<GamesList>? = null
):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(msg)
        // 0 marks a null list; 1 is followed by the size and the items
        if (game_list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // An empty list writes 1 then 0 and no items, so it reads back as an empty list rather
            // than null. Two games write 1, 2 and then 16 strings.
            parcel.writeInt(game_list.size)
            for (game in game_list) {
                game.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameTournamentModel> {
        override fun createFromParcel(parcel: Parcel): GameTournamentModel {
            val status = parcel.readString()
            val msg = parcel.readString()
            val gameList: ArrayList<GamesList>?
            if (parcel.readInt() == 0) {
                gameList = null
            } else {
                val size = parcel.readInt()
                gameList = ArrayList(size)
                repeat(size) {
                    // Each GamesList read takes exactly the eight strings its writeToParcel wrote,
                    // which leaves the parcel at the start of the next entry.
                    gameList.add(GamesList.CREATOR.createFromParcel(parcel))
                }
            }
            return GameTournamentModel(status, msg, gameList)
        }

        override fun newArray(size: Int): Array<GameTournamentModel?> {
            return arrayOfNulls(size)
        }
    }

}
