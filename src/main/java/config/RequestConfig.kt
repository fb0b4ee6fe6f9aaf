package config

/**
 * Settings applied to built requests: the base URL relative paths resolve against (null when
 * paths are used as given) and whether sending is enabled at all.
 */
data class RequestConfig(
    val baseUrl: String?,
    val enabled: Boolean
)
