/*
 * Describes one game entry from the game list JSON, with every field an optional string, and
 * copies itself through a Parcel as eight strings. writeToParcel and CREATOR.createFromParcel both
 * walk the fields in constructor order. GameTournamentModel calls them once per list entry while
 * writing and reading its own parcel.
 */
package com.garvefen.vikatan.ui.main.models.games

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GamesList(
    @Expose
    @SerializedName("game_id")
    val game_id: String? = null,

    @Expose
    @SerializedName("game_title")
    val game_title: String? = null,

    @Expose
    @SerializedName("game_img")
    val game_img: String? = null,

    @Expose
    @SerializedName("game_type")
    val game_type: String? = null,

    @Expose
    @SerializedName("game_points")
    private val game_points: String? = null,

    @Expose
    @SerializedName("banner_title")
    val banner_title: String? = null,

    @Expose
    @SerializedName("banner_bg")
    val banner_bg: String? = null,

    @Expose
    @SerializedName("game_completed")
    val game_completed: String? = null

):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nothing marks where one field ends and the next begins, so this order must match the
        // constructor's parameter order. Swapping two writes would silently swap those values on
        // reading; for example, game_title would land in game_id.
        parcel.writeString(game_id)
        parcel.writeString(game_title)
        parcel.writeString(game_img)
        parcel.writeString(game_type)
        parcel.writeString(game_points)
        parcel.writeString(banner_title)
        parcel.writeString(banner_bg)
        parcel.writeString(game_completed)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GamesList> {
        override fun createFromParcel(parcel: Parcel): GamesList {
            // Each readString fills the next constructor parameter by position, and a null written
            // for a missing field reads back as null.
            return GamesList(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<GamesList?> {
            return arrayOfNulls(size)
        }
    }
}
