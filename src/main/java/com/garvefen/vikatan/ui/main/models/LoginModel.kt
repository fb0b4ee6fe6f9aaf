/*
 * Models a login response made of a status, a message, an event name, an action, an exist flag, a
 * data string and two nested user objects, read from JSON by Gson and passed between components as
 * a Parcelable. Strings go straight into the parcel. Each nullable non-string field is preceded by
 * an int flag, 0 for null and 1 for present. The private Parcel constructor must read fields and
 * flags in exactly the order writeToParcel writes them, and the nested objects rely on UserDetail
 * and UserDataDetails reading back what they wrote.
 */
package com.garvefen.vikatan.ui.main.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginModel(
        @Expose
        @SerializedName("status")
        val status: String? = null,

        @Expose
        @SerializedName("udetail")
        val udetail: UserDetail? = null,

        @Expose
        @SerializedName("msg")
        val msg: String? = null,

        @Expose
        @SerializedName("webengage_event")
        val webengageEvent: String? = null,

        @Expose
        @SerializedName("action")
        val action: String? = null,

        @Expose
        @SerializedName("exist")
        private val userExist: Boolean? = null,

        @Expose
        @SerializedName("data")
        val data: String? = null,

        @Expose
        @SerializedName("user_data")
        val userData: UserDataDetails? = null
): Parcelable {
    // Names callers use for msg and webengageEvent.
    val message: String? get() = msg
    val eventName: String? get() = webengageEvent

    /**
     * Equality covers all eight constructor fields, and udetail and userData are compared through
     * their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoginModel) return false
        if (status != other.status) return false
        if (udetail != other.udetail) return false
        if (msg != other.msg) return false
        if (webengageEvent != other.webengageEvent) return false
        if (action != other.action) return false
        if (userExist != other.userExist) return false
        if (data != other.data) return false
        if (userData != other.userData) return false
        return true
    }

    /**
     * Folds the same eight fields as equals with a multiplier of 31, and a null field adds 0.
     */
    override fun hashCode(): Int {
        var result = status?.hashCode() ?: 0
        result = 31 * result + (udetail?.hashCode() ?: 0)
        result = 31 * result + (msg?.hashCode() ?: 0)
        result = 31 * result + (webengageEvent?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + (userExist?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (userData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // msg appears under the label mResponseMessage, and userData appears under userdata.
        return "LoginModel(" +
                "status=$status, " +
                "udetail=$udetail, " +
                "mResponseMessage=$msg, " +
                "webengageEvent=$webengageEvent, " +
                "action=$action, " +
                "userExist=$userExist, " +
                "data=$data, " +
                "userdata=$userData)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        // A flag of 0 on its own stands for null. A flag of 1 is followed by the nested object's
        // own fields.
        if (udetail == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            udetail.writeToParcel(out, flags)
        }

        out.writeString(msg)
        out.writeString(webengageEvent)
        out.writeString(action)
        // A present Boolean takes two ints: false writes 1 then 0, and true writes 1 then 1. Null
        // writes a single 0.
        if (userExist == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (userExist) 1 else 0)
        }
        out.writeString(data)

        if (userData == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            userData.writeToParcel(out, flags)
        }
    }

    /**
     * For userExist the first readInt is the flag. When the flag is not 0, a second int is read
     * and any non-zero value becomes true, so the sequence 1, 0 gives false.
     */
    private constructor(ins: Parcel) : this(
            status = ins.readString(),

            udetail = if (ins.readInt() == 0) null else UserDetail.CREATOR.createFromParcel(ins),

            msg = ins.readString(),
            webengageEvent = ins.readString(),
            action = ins.readString(),
            userExist = if (ins.readInt() == 0) null else ins.readInt() != 0,
            data = ins.readString(),
            userData = if (ins.readInt() == 0) null else UserDataDetails.CREATOR.createFromParcel(
                    ins
            )
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LoginModel> {
            override fun createFromParcel(parcel: Parcel): LoginModel {
                return LoginModel(parcel)
            }

            override fun newArray(size: Int): Array<LoginModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
