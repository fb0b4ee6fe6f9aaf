/*
 * Carries the details of one word search game from the game_info JSON array, all as optional
 * strings, and copies itself through a Parcel as nine strings. writeToParcel writes the fields in
 * constructor order, and CREATOR.createFromParcel passes nine readString results back into the
 * constructor in that same order. WordSearchModel calls these once per list entry.
 */
package com.garvefen.vikatan.ui.main.models.games

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class WordSearchInfo(
    @Expose
    @SerializedName("game_id")
    private val game_id: String? = null,

    @Expose
    @SerializedName("game_title")
    val game_title: String? = null,

    @Expose
    @SerializedName("game_img")
    private val game_img: String? = null,

    @Expose
    @SerializedName("game_type")
    private val game_type: String? = null,

    @Expose
    @SerializedName("game_points")
    private val game_points: String? = null,

    @Expose
    @SerializedName("ramdom_Word")
    val ramdom_Word: String? = null,

    @Expose
    @SerializedName("selected_Word")
    val selected_Word: String? = null,

    @Expose
    @SerializedName("banner_title")
    val banner_title: String? = null,

    @Expose
    @SerializedName("banner_bg")
    val banner_bg: String? = null


):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order is the only record of which string is which. Adding a field needs a
        // matching write here and a readString at the same position in createFromParcel.
        parcel.writeString(game_id)
        parcel.writeString(game_title)
        parcel.writeString(game_img)
        parcel.writeString(game_type)
        parcel.writeString(game_points)
        parcel.writeString(ramdom_Word)
        parcel.writeString(selected_Word)
        parcel.writeString(banner_title)
        parcel.writeString(banner_bg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WordSearchInfo> {
        override fun createFromParcel(parcel: Parcel): WordSearchInfo {
            return WordSearchInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<WordSearchInfo?> {
            return arrayOfNulls(size)
        }
    }
}
