/*
 * Records crashes only after enable() has been called and remembers the objects that failed, so
 * callers can test isIgnored and skip them. logCrash marks the object, sends the error to both
 * crash loggers while Facebook auto-logging of app events is on, then calls postException.
 */
package fensatix

import android.os.Handler
import android.os.Looper
import com.facebook.FacebookSdk
import crashreport.CrashLogger
import crashreport.CrashReport
import java.util.Collections
import java.util.WeakHashMap

object FensaTixHelper {
    /**
     * Weak keys: an entry drops out once its object is no longer strongly reachable elsewhere.
     */
    private val ignoredObjects: MutableSet<Any?> = Collections.newSetFromMap(WeakHashMap())
    private var enabled = false
    @JvmStatic
    fun enable() {
        enabled = true
    }

    @JvmStatic
    fun logCrash(e: Throwable?, obj: Any) {
        if (!enabled) return
        ignoredObjects.add(obj)
        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            CrashLogger.record(e)
            CrashReport.Builder.create(e, CrashReport.CollectionPayload.FensaTix).send()
        }
        postException(e)
    }

    @JvmStatic
    val isReportingEnabled: Boolean
        get() = false

    @JvmStatic
    fun isIgnored(`object`: Any): Boolean {
        return ignoredObjects.contains(`object`)
    }

    @JvmStatic
    fun postException(e: Throwable?) {
        // The runnable rethrows e wrapped and logs itself, which marks it ignored so a later run
        // returns early.
        if (isReportingEnabled) {
            Handler(Looper.getMainLooper())
                .post(object : Runnable {
                    override fun run() {
                        if (isIgnored(this)) {
                            return
                        }
                        try {
                            throw RuntimeException(e)
                        } catch (e: Throwable) {
                            logCrash(e, this)
                        }
                    }
                })
        }
    }
}
