/*
 * Tells TV platforms apart by asking PackageManager for system features: a Fire TV feature string,
 * or the leanback feature.
 */
package device

import android.content.Context
import android.content.pm.PackageManager

object DeviceTypeChecker {
    fun isFireTv(context: Context): Boolean {
        return context.packageManager.hasSystemFeature("amazon.hardware.fire_tv")
    }

    fun isAndroidTv(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }
}
