/*
 * Pairs an optional integer entity id with an optional name, can be passed in a Parcel, and is
 * compared and hashed by both values. entityId defaults to 0 rather than null, so it is null only
 * when null is passed explicitly or when a parcel carried a 0 flag.
 */
package com.garvefen.vikatan.ui.main.models

import android.os.Parcel
import android.os.Parcelable

class MagazineArchiveModel(
        val entityId: Int? = 0,
        val entityName: String? = null) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MagazineArchiveModel) return false
        if (entityId != other.entityId) return false
        if (entityName != other.entityName) return false
        return true
    }

    override fun hashCode(): Int {
        // An Int hashes to its own value, so entityId 5 with a null name gives 31 * 5 + 0 = 155.
        var result = entityId?.hashCode() ?: 0
        result = 31 * result + (entityName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MagazineArchiveModel(" +
                "entityId=$entityId, " +
                "entityName=$entityName)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // entityId 42 is written as the ints 1 and 42. Null is written as a single 0, which the
        // Parcel constructor reads back as null.
        if (entityId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(entityId)
        }
        out.writeString(entityName)
    }

    private constructor(ins: Parcel) : this(
            entityId = if (ins.readInt() == 0) null else ins.readInt(),
            entityName = ins.readString())

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MagazineArchiveModel> =
                object : Parcelable.Creator<MagazineArchiveModel> {
                    override fun newArray(size: Int): Array<MagazineArchiveModel?> {
                        return arrayOfNulls(size)
                    }

                    override fun createFromParcel(parcel: Parcel): MagazineArchiveModel {
                        return MagazineArchiveModel(parcel)
                    }
                }
    }
}
