package com.garvefen.oxygen.models.story

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Alternative presentations of a story. Only the home variant (the headline and hero image shown
 * on listing pages) is read by the app.
 */
class Alternative {

    /**
     * Never null: an empty Home stands in when the key is absent, so callers can walk
     * home.default.heroImage without checks and find null leaf values instead.
     */
    @SerializedName("home")
    @Expose
    @get:JvmName("home")
    var home: Home = Home()

    fun getHome(): Home {
        return home
    }
}
