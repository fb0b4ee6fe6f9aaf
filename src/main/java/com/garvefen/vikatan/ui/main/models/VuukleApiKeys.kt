/*
 * Holds the secret and public keys that Gson maps from JSON, while its Parcelable form carries
 * only an int marker, so an instance rebuilt from a parcel always has both keys null.
 */
package com.garvefen.vikatan.ui.main.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
class VuukleApiKeys: Parcelable {
    /**
     * Gson fills these from secret_key and public_key; each keeps its null default when its key is
     * absent.
     */
    @SerializedName("secret_key") @Expose
    var secretKey: String? = null
    @SerializedName("public_key") @Expose
    var publicKey: String? = null

    override fun describeContents(): Int {
        return 0
    }

    // Only a marker is written; the keys themselves are not parcelled
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    class VuukleApiKeysCreator: Parcelable.Creator<VuukleApiKeys> {
        override fun createFromParcel(parcel: Parcel): VuukleApiKeys {
            // The marker is read and discarded so that the parcel position stays in step with
            // writeToParcel.
            parcel.readInt()
            return VuukleApiKeys()
        }

        override fun newArray(size: Int): Array<VuukleApiKeys?> {
            return arrayOfNulls(size)
        }

    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VuukleApiKeys> = VuukleApiKeysCreator()
    }
}
