package crashreport

import com.facebook.internal.instrument.ExceptionAnalyzer

object CrashLogger {

    /**
     * Hands the exception to the Facebook SDK's exception analyzer, which records the SDK
     * features involved in it.
     */
    @JvmStatic
    fun record(e: Throwable?) {
        if (e != null) {
            ExceptionAnalyzer.execute(e)
        }
    }
}
