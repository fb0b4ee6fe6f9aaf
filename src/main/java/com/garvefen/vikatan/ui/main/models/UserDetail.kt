/*
 * Holds a user's account detail as Gson maps it from JSON, with alias properties that read and
 * write the same backing fields under other names. Only the eleven primary-constructor strings are
 * parceled. They are written in declaration order and read back by position in UserDetailCreator.
 * The body properties stay out of the parcel and, being outside the primary constructor, out of
 * the data class's equals, hashCode, copy and toString.
 */
package com.garvefen.vikatan.ui.main.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class UserDetail(
    @Expose
    @SerializedName("email_id")
    var emailId: String ?= null,
    @Expose
    @SerializedName("user_name")
    var userName: String ?= null,
    @Expose
    @SerializedName("user_id")
    var userId: String ?= null,
    @Expose
    @SerializedName("vuid")
    var mvuid: String ?= null,
    @Expose
    @SerializedName("password")
    var password: String ?= null,
    @Expose
    @SerializedName("mobile_number")
    var mobileNumber: String ?= null,
    @Expose
    @SerializedName("join_date")
    var joinDate: String ?= null,
    @Expose
    @SerializedName("user_type")
    var userType: String ?= null,
    @Expose
    @SerializedName("referral_code")
    var referralCode: String ?= null,
    @Expose
    @SerializedName("ev_guid")
    var evguid: String ?= null,
    @Expose
    @SerializedName("ev_sessionId")
    var evsessionId: String?= null
): Parcelable {

    // Callers also read these fields under the names the analytics payloads use.
    val username: String? get() = userName
    val userEmail: String? get() = emailId
    val userJoinDate: String? get() = joinDate
    /**
     * This writable alias updates mvuid itself, so a value set through vuid is parceled and
     * serialized under "vuid".
     */
    var vuid: String?
        get() = mvuid
        set(value) { mvuid = value }

    var evGuid: String?
        get() = evguid
        set(value) { evguid = value }

    // Profile fields kept with the stored user detail (SP_USER_DETAIL JSON); they are not parceled.
    @Expose
    @SerializedName("first_name")
    var firstName: String? = null

    @Expose
    @SerializedName("last_name")
    var lastName: String? = null

    @Expose
    @SerializedName("profile_image")
    var profileImage: String? = null

    @Expose
    @SerializedName("auth_token")
    var authToken: String? = null

    // Other names callers use for the same fields.
    var email: String?
        get() = emailId
        set(value) { emailId = value }

    var name: String?
        get() = userName
        set(value) { userName = value }

    /**
     * phone, mobile and phoneNumber all share mobileNumber, so a write through any of them changes
     * what is parceled and serialized as mobile_number.
     */
    var phone: String?
        get() = mobileNumber
        set(value) { mobileNumber = value }

    /**
     * guid, uid and evGuid all read and write evguid, so setting any one of them changes what the
     * other two return.
     */
    var guid: String?
        get() = evguid
        set(value) { evguid = value }

    var uid: String?
        get() = evguid
        set(value) { evguid = value }

    var mobile: String?
        get() = mobileNumber
        set(value) { mobileNumber = value }

    var phoneNumber: String?
        get() = mobileNumber
        set(value) { mobileNumber = value }

    /**
     * The userId property already compiles to a JVM getUserId(), so this function is renamed to
     * userIdValue on the JVM to avoid a clash; Kotlin callers still call getUserId().
     */
    @JvmName("userIdValue") fun getUserId() = userId

    @JvmName("userTypeValue") fun getUserType() = userType

    // The vuid under the name the password login sets it by (the other logins set vuid itself).
    var inviteCode: String?
        get() = mvuid
        set(value) { mvuid = value }
    /**
     * Like the profile fields above, loginType is not written by writeToParcel, so it comes back
     * null after a parcel round trip.
     */
    var loginType: String? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // These eleven writes follow the constructor order that createFromParcel reads by
        // position; a new field must be added at the same place on both sides.
        out.writeString(emailId)
        out.writeString(userName)
        out.writeString(userId)
        out.writeString(mvuid)
        out.writeString(password)
        out.writeString(mobileNumber)
        out.writeString(joinDate)
        out.writeString(userType)
        out.writeString(referralCode)
        out.writeString(evguid)
        out.writeString(evsessionId)
    }

    class UserDetailCreator :Parcelable.Creator<UserDetail> {
        override fun createFromParcel(parcel: Parcel): UserDetail {
            return UserDetail(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<UserDetail?> {
            return arrayOfNulls(size)
        }

    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserDetail> = UserDetailCreator()
    }
}
