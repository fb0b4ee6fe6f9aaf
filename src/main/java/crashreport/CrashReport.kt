package crashreport

import com.facebook.internal.instrument.InstrumentData

/**
 * A crash report for a caught exception, written to the Facebook SDK's instrument directory.
 */
class CrashReport private constructor(private val data: InstrumentData) {

    enum class CollectionPayload(internal val type: InstrumentData.Type) {
        /** An exception caught and swallowed by FensaTixHelper. */
        FensaTix(InstrumentData.Type.CrashShield)
    }

    /**
     * Saves the report; the SDK uploads saved reports on a later start.
     */
    fun send() {
        data.save()
    }

    object Builder {
        @JvmStatic
        fun create(e: Throwable?, payload: CollectionPayload): CrashReport =
            CrashReport(InstrumentData.Builder.build(e, payload.type))
    }
}
