package analytics

import android.content.Context

fun getUserIdKey(): String = AppConstants.userIdKey

fun getMobileKey(): String = AppConstants.mobileKey

fun getEmailKey(): String = AppConstants.emailKey

/**
 * The device id sent with sign-in requests: see [AppConstants.getAndroidId].
 */
fun getUniqueId(context: Context?): String = AppConstants.getAndroidId(context)

fun getOsName(): String = AppConstants.getOsVersion()

/**
 * The registration source sent as "le_reg" with social sign-in: the session id of this app run,
 * as [AppConstants.getDeviceSessionId] gives it.
 */
fun getFirebaseSource(context: Context?): String = AppConstants.getDeviceSessionId(context)
