package network

import app.state.RequestParams

object ApiConfig {

    /**
     * The platform of the stored installation details, or "android" while none are stored yet.
     */
    @JvmStatic
    fun getPlatform(): String = RequestParams.installationDetails?.platform ?: "android"
}
