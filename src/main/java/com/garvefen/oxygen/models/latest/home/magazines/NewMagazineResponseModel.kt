/*
 * Top-level Gson target for the magazines list; magazines stays null when the key is absent.
 */
package com.garvefen.oxygen.models.latest.home.magazines

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewMagazineResponseModel {

    @SerializedName("magazines")
    @Expose
    var magazines: List<MagazinesItem>? = null
}
