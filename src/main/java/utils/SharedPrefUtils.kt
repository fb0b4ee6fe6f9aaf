package utils

import android.content.Context
import android.preference.PreferenceManager

/**
 * Writes strings to the app's default preferences, where the rest of the app reads them.
 */
object SharedPrefUtils {

    fun saveString(context: Context, key: String, value: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply()
    }
}
