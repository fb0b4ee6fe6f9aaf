package analytics

import android.content.Context
import android.os.Bundle
import com.garvefen.vikatan.GarveFen
import com.google.android.gms.analytics.HitBuilders

/**
 * Sends a Google Analytics hit on the app tracker. A screen view is named [category] followed by
 * [label] (the categories end in a space, e.g. "[Home] " and "eBook" give "[Home] eBook"); an
 * event has [category], the "action" string of [params] and [label]. Both carry the device id as
 * custom dimension 1. Nothing is sent when the application is not running.
 */
fun trackEvent(context: Context?, source: TrackingSource, category: String?, params: Bundle?, label: String?) {
    val application = context?.applicationContext as? GarveFen
        ?: runCatching { GarveFen.mInstance }.getOrNull()
        ?: return
    val tracker = application.getTracker(GarveFen.TrackerId.APP_TRACKER) ?: return
    val deviceId = AppConstants.getAndroidId(application)
    when (source) {
        TrackingSource.SCREEN -> {
            tracker.setScreenName((category ?: "") + (label ?: ""))
            tracker.send(HitBuilders.ScreenViewBuilder().setCustomDimension(1, deviceId).build())
        }
        TrackingSource.EVENT -> tracker.send(
            HitBuilders.EventBuilder()
                .setCustomDimension(1, deviceId)
                .setCategory(category ?: "")
                .setAction(params?.getString("action") ?: "")
                .setLabel(label ?: "")
                .build()
        )
    }
}

@JvmName("trackEventFrom")
fun Context?.trackEvent(source: TrackingSource, category: String?, params: Bundle?, label: String?) =
    trackEvent(this, source, category, params, label)
