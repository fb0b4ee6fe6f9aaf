package preferences

import android.content.Context
import app.preferences.LocalPreferenceManager

/**
 * Gives the app-wide LocalPreferenceManager, creating it on first use.
 */
object LocalPreferenceProvider {

    @JvmStatic
    fun getInstance(context: Context): LocalPreferenceManager =
        LocalPreferenceManager.getInstance(context) as LocalPreferenceManager
}
