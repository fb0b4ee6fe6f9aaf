package com.garvefen.oxygen.models.author

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Author : Parcelable {

    @SerializedName("id")
    @Expose
    var id: Long? = null

    @SerializedName("name")
    @Expose
    private var nameValue: String? = null

    /**
     * Has a platform type, as on the Java model this class replaces: callers use it directly
     * where an author is known to be named, and test it elsewhere.
     */
    var name
        @JvmName("name") get() = String::class.java.cast(nameValue)
        set(value) {
            nameValue = value
        }

    @SerializedName("slug")
    @Expose
    var slug: String? = null

    @SerializedName("avatar-url")
    @Expose
    var avatarUrl: String? = null

    @SerializedName("avatar-s3-key")
    @Expose
    var avatarS3Key: String? = null

    @SerializedName("bio")
    @Expose
    var bio: String? = null

    @SerializedName("twitter-handle")
    @Expose
    var twitterHandle: String? = null

    /**
     * The author's role on the story it came with, such as "author" or "videographer"; null for
     * authors loaded on their own.
     */
    @SerializedName("contributor-role")
    @Expose
    var contributorRole: ContributorRole? = null

    constructor()

    /**
     * Reads in the order writeToParcel writes. The role is flattened to a presence byte followed by
     * its id and name.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        name = parcel.readString()
        slug = parcel.readString()
        avatarUrl = parcel.readString()
        avatarS3Key = parcel.readString()
        bio = parcel.readString()
        twitterHandle = parcel.readString()
        if (parcel.readByte() != 0.toByte()) {
            contributorRole = ContributorRole().apply {
                id = parcel.readValue(Long::class.java.classLoader) as? Long
                name = parcel.readString()
            }
        }
    }

    fun getName() = name

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(slug)
        parcel.writeString(avatarUrl)
        parcel.writeString(avatarS3Key)
        parcel.writeString(bio)
        parcel.writeString(twitterHandle)
        val role = contributorRole
        parcel.writeByte((if (role == null) 0 else 1).toByte())
        if (role != null) {
            parcel.writeValue(role.id)
            parcel.writeString(role.name)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class ContributorRole {
        @SerializedName("id")
        @Expose
        var id: Long? = null

        @SerializedName("name")
        @Expose
        var name: String? = null
    }

    companion object CREATOR : Parcelable.Creator<Author> {
        override fun createFromParcel(parcel: Parcel): Author {
            return Author(parcel)
        }

        override fun newArray(size: Int): Array<Author?> {
            return arrayOfNulls(size)
        }
    }
}
