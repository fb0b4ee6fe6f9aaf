package analytics

import android.content.Context
import android.preference.PreferenceManager

/**
 * Reads and writes strings in the app's default preferences, the store [AppUtils] uses.
 */
object SharedPreferenceHelper {

    /** The stored string, or "" when none is stored. */
    fun getStringPref(context: Context, key: String): String =
        PreferenceManager.getDefaultSharedPreferences(context).getString(key, "") ?: ""

    fun putStringPref(context: Context, key: String, value: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit()
    }
}
