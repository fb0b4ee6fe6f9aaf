package utils

import analytics.AppConstants
import android.content.Context

/**
 * The device id: see [AppConstants.getAndroidId].
 */
fun getAndroidId(context: Context?): String = AppConstants.getAndroidId(context)
