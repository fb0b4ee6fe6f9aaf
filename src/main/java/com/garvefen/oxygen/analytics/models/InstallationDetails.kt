package com.garvefen.oxygen.analytics.models

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings

/**
 * Describes this installation to the servers: the platform, the device and the app version that
 * requests carry as platform, deviceid, devicetype, devicename, os and version.
 */
class InstallationDetails(
    val platform: String,
    val deviceId: String?,
    val deviceName: String,
    val deviceType: String,
    val osVersionCode: Int,
    val appVersionName: String?
) {

    companion object {

        /**
         * Reads the details from the device and the installed package. Devices whose smallest
         * screen width is at least 600dp count as "tablet", all others as "mobile".
         */
        @JvmStatic
        fun newInstance(context: Context): InstallationDetails {
            val appVersionName = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            val smallestWidthDp = context.resources.configuration.smallestScreenWidthDp
            val deviceType =
                if (smallestWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED && smallestWidthDp >= 600) {
                    "tablet"
                } else {
                    "mobile"
                }
            return InstallationDetails(
                platform = "android",
                deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID),
                deviceName = "${Build.MANUFACTURER} ${Build.MODEL}",
                deviceType = deviceType,
                osVersionCode = Build.VERSION.SDK_INT,
                appVersionName = appVersionName
            )
        }
    }
}
