package advertising

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Reads the advertising ID through Google Play services. It blocks, so call it off the main
 * thread; it throws when Play services is missing or unavailable.
 */
object AdvertisingIdHelper {

    class AdvertisingIdInfo(
        val id: String?,
        val isLimitAdTrackingEnabled: Boolean
    )

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): AdvertisingIdInfo {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        return AdvertisingIdInfo(info.id, info.isLimitAdTrackingEnabled)
    }
}
