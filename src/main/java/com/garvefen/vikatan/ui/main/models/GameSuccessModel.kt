/*
 * Carries a game-result record whose seven nullable strings are bound to JSON keys through Gson
 * annotations and can also be passed between Android components as a Parcelable. Every field is
 * private, so outside code sees the values only through equals, hashCode, toString and the parcel.
 * writeToParcel and the private Parcel constructor must handle the seven strings in the same
 * order. CREATOR routes unparceling to that constructor.
 */
package com.garvefen.vikatan.ui.main.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GameSuccessModel(
    @Expose
    @SerializedName("view")
    private val view: String? = null,

    @Expose
    @SerializedName("usrid")
    private val userId: String? = null,

    @Expose
    @SerializedName("game_id")
    private val gameId: String? = null,

    @Expose
    @SerializedName("game_status")
    private val gameStatus: String? = null,

    @Expose
    @SerializedName("platform")
    private val platform: String? = null,

    @Expose
    @SerializedName("deviceid")
    private val deviceId: String? = null,

    @Expose
    @SerializedName("devicetype")
    private val deviceType: String? = null
): Parcelable {

    /**
     * Two instances are equal when all seven fields match, with null matching null. These are the
     * same fields hashCode uses, so equal objects hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameSuccessModel) return false
        if (view != other.view) return false
        if (userId != other.userId) return false
        if (gameId != other.gameId) return false
        if (gameStatus != other.gameStatus) return false
        if (platform != other.platform) return false
        if (deviceId != other.deviceId) return false
        if (deviceType != other.deviceType) return false
        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in with a multiplier of 31, and a null field adds 0. With every
        // field null, the result stays 0 through all seven steps.
        var result = view?.hashCode() ?: 0
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (gameId?.hashCode() ?: 0)
        result = 31 * result + (gameStatus?.hashCode() ?: 0)
        result = 31 * result + (platform?.hashCode() ?: 0)
        result = 31 * result + (deviceId?.hashCode() ?: 0)
        result = 31 * result + (deviceType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Labels use the JSON key names rather than the property names, for example usrid for
        // userId.
        return "GameSuccessModel(" +
                "view=$view, " +
                "usrid=$userId, " +
                "game_id=$gameId, " +
                "game_status=$gameStatus, " +
                "platform=$platform, " +
                "deviceid=$deviceId, " +
                "devicetype=$deviceType)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Parcel.writeString accepts null, so no presence flag is needed, and readString returns
        // null for that slot.
        out.writeString(view)
        out.writeString(userId)
        out.writeString(gameId)
        out.writeString(gameStatus)
        out.writeString(platform)
        out.writeString(deviceId)
        out.writeString(deviceType)
    }

    /**
     * Reads the strings back in the exact order writeToParcel wrote them. Swapping any two of
     * these lines would put values into the wrong fields without raising any error.
     */
    private constructor(ins: Parcel) : this(
        view = ins.readString(),
        userId = ins.readString(),
        gameId = ins.readString(),
        gameStatus = ins.readString(),
        platform = ins.readString(),
        deviceId = ins.readString(),
        deviceType = ins.readString()
    )

    companion object {
        // JvmField exposes CREATOR as a static field, which Android's Parcelable unparceling looks
        // up by that name.
        @JvmField
        val CREATOR: Parcelable.Creator<GameSuccessModel> = object : Parcelable.Creator<GameSuccessModel> {
            override fun createFromParcel(parcel: Parcel): GameSuccessModel {
                return GameSuccessModel(parcel)
            }

            override fun newArray(size: Int): Array<GameSuccessModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
