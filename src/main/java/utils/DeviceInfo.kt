package utils

import analytics.AppConstants
import android.content.Context

object DeviceInfo {

    /**
     * The cookie id sent with pings: the device id from [AppConstants.getAndroidId].
     */
    fun getCookieId(context: Context?): String = AppConstants.getAndroidId(context)
}
