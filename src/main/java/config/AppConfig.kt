package config

/**
 * Fixed values the sign-in requests send for platform and devicetype.
 */
object AppConfig {

    const val AUTHENTICATION_PLATFORM = "android"

    const val DEVICE_TYPE = "mobile"
}
