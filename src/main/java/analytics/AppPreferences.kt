package analytics

import android.app.Activity
import android.content.Context

/**
 * Preference and screen-tracking helpers for the screens that use this name; they work on the
 * same default preferences and analytics as [AppUtils].
 */
class AppPreferences {

    fun logSectionView(context: Context, section: String, subsection: String) =
        AppUtils().logSectionView(context, section, subsection)

    /** The file extension of [url], or "" when it has none. */
    fun fileExtension(url: String): String = AppUtils().fileExtension(url)

    /**
     * The token sent with the OTP sign-in requests: the current time in Base64, as
     * [AppUtils.epochBase64] builds it.
     */
    fun getAuthToken(): String = AppUtils().epochBase64()

    companion object {

        fun getBooleanPref(context: Context, key: String, defaultValue: Boolean): Boolean =
            AppUtils.getBooleanPref(context, key, defaultValue)

        fun putBooleanPref(context: Context, key: String, value: Boolean) =
            AppUtils.putBooleanPref(context, key, value)

        /** The stored string, or "" when none is stored. */
        fun getStringPref(context: Context, key: String): String = AppUtils.getStringPref(context, key)

        fun putStringPref(context: Context, key: String, value: String) =
            AppUtils.putStringPref(context, key, value)

        fun getString(context: Context, key: String): String = getStringPref(context, key)

        fun putString(context: Context, key: String, value: String) = putStringPref(context, key, value)

        fun isDarkColor(color: Int): Boolean = AppUtils.isDarkColor(color)

        fun trackScreenView(activity: Activity, title: String, previousScreenName: String) =
            AppUtils.trackScreenView(activity, title, previousScreenName)

        /**
         * Sends a sign-in flow event with [status] ("" for none) to analytics and the ping
         * endpoint, as [AppUtils.trackLoginEvent] does.
         */
        fun logEvent(activity: Activity?, eventName: String, status: String) =
            AppUtils().trackLoginEvent(activity, eventName, status, "")
    }
}
