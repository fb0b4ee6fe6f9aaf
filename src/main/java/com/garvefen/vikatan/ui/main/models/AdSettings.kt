package com.garvefen.vikatan.ui.main.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One entry of the "ad_settings" remote config list. Each flag is "Y" when ads are allowed for that
 * user type (F free, P paid, E, T trial, R registered) in the primary or secondary slot; any other
 * value means no ads there.
 */
data class AdSettings(
    @Expose
    @SerializedName("f_primary")
    val fPrimary: String? = null,

    @Expose
    @SerializedName("f_secondary")
    val fSecondary: String? = null,

    @Expose
    @SerializedName("p_primary")
    val pPrimary: String? = null,

    @Expose
    @SerializedName("p_secondary")
    val pSecondary: String? = null,

    @Expose
    @SerializedName("e_primary")
    val ePrimary: String? = null,

    @Expose
    @SerializedName("e_secondary")
    val eSecondary: String? = null,

    @Expose
    @SerializedName("t_primary")
    val tPrimary: String? = null,

    @Expose
    @SerializedName("t_secondary")
    val tSecondary: String? = null,

    @Expose
    @SerializedName("r_primary")
    val rPrimary: String? = null,

    @Expose
    @SerializedName("r_secondary")
    val rSecondary: String? = null
)
