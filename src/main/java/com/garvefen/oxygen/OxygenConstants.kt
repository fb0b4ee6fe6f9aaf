package com.garvefen.oxygen

object OxygenConstants {

    /**
     * Base URL of the content API that the oxygen services call. It stays null until
     * [initBaseUrl] runs at application start.
     */
    var BASE_URL: String? = null
        private set

    /**
     * Sets [BASE_URL] from the configured value, adding the trailing "/" that Retrofit requires
     * when the URL has a path.
     */
    @JvmStatic
    fun initBaseUrl(baseUrl: String) {
        BASE_URL = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
    }
}
