/*
 * Writes throwables to the Android debug log under one fixed tag.
 */
package logging

import android.util.Log

object Logger {
    private const val TAG = "GarveFen"

    @JvmStatic
    fun d(throwable: Throwable) {
        Log.d(TAG, throwable.message ?: throwable.toString(), throwable)
    }
}
