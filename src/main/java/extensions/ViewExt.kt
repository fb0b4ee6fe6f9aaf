package extensions

import android.os.SystemClock
import android.view.View

/**
 * Minimum time between two handled taps on the same view.
 */
private const val SAFE_CLICK_INTERVAL_MS = 1000L

/**
 * Like setOnClickListener, but a tap that comes less than a second after the last handled one
 * is ignored, so a double tap cannot start an action twice.
 */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime >= SAFE_CLICK_INTERVAL_MS) {
            lastClickTime = now
            onSafeClick(view)
        }
    }
}
