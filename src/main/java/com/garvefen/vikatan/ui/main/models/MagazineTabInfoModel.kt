/*
 * Holds a magazine tab's string entity id and its display name. It provides value equality and
 * Parcelable support that writes and reads the two strings in the same order.
 */
package com.garvefen.vikatan.ui.main.models

import android.os.Parcel
import android.os.Parcelable

class MagazineTabInfoModel(
        val entityId: String, // As string
        val name: String) : Parcelable {

    /**
     * Two tabs are equal when both the id and the name match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MagazineTabInfoModel) return false
        if (entityId != other.entityId) return false
        if (name != other.name) return false
        return true
    }

    override fun hashCode(): Int {
        // Both fields have non-null types, so their hashes are taken directly without a null
        // fallback.
        var result = entityId.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "MagazineTabInfoModel(" +
                "entityId=$entityId, " +
                "name=$name)"
    }



    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // entityId must come first and name second, matching the order in which the Parcel
        // constructor reads them.
        out.writeString(entityId)
        out.writeString(name)
    }

    private constructor(ins: Parcel) : this(
            entityId = ins.readString(),
            name = ins.readString())

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MagazineTabInfoModel> =
                object : Parcelable.Creator<MagazineTabInfoModel> {
                    override fun newArray(size: Int): Array<MagazineTabInfoModel?> {
                        return arrayOfNulls(size)
                    }

                    override fun createFromParcel(parcel: Parcel): MagazineTabInfoModel {
                        return MagazineTabInfoModel(parcel)
                    }
                }
    }
}
