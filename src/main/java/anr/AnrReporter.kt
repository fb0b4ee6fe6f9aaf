/*
 * Turns on ANR detection and uploads saved ANR reports, at most once per process. enable sets
 * started, sends pending reports only when automatic app-event logging is on, and then calls
 * AnrDetector.schedule. sendReports loads every report file and keeps the valid ones in the order
 * AnrReport.compareTo gives. It posts the first five as one JSON array and clears the loaded
 * reports only when the server replies with success true.
 */
package anr

import com.facebook.GraphRequest
import com.facebook.FacebookSdk
import common.FeatureGate
import fensatix.FensaTixHelper
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONException
import reports.AnrReport
import reports.AnrUtils

/**
 * Reporter of ANR logs
 */
internal object AnrReporter {
    /**
     * Set by getAndSet in enable and not cleared here, so later enable calls return before sending
     * or scheduling.
     */
    private val started: AtomicBoolean = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun enable() {
        if (FensaTixHelper.isIgnored(AnrReporter::class.java)) {
            return
        }
        try {
            // check if the AnrReporter is already started
            if (started.getAndSet(true)) {
                return
            }
            // send the captured ANR logs to server first
            if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                sendReports()
            }

            AnrDetector.schedule()
        } catch (e: Throwable) {
            FensaTixHelper.logCrash(e, AnrReporter::class.java)
        }
    }

    @JvmStatic
    fun sendReports() {
        if (FensaTixHelper.isIgnored(AnrReporter::class.java)) {
            return
        }
        try {
            // When restricted, nothing is read or sent and the report files stay for a later call.
            if (FeatureGate.isRestricted()) {
                return
            }

            val reports =
                AnrUtils.listAnrReportFiles().map { AnrReport.Builder.load(it) }
                    .filter { it.isValid() }
                    .sortedWith(ReportComparator)

            val reportsArray = JSONArray()
            // send at most ANR_LIMITATION reports
            for (i in 0 until min(reports.size, ANR_LIMITATION)) {
                reportsArray.put(reports[i])
            }

            AnrUtils.sendReports(
                "anr_reports",
                reportsArray,
                GraphRequest.Callback { response ->
                    try {
                        // A JSONException, for example from a body without success, is swallowed
                        // and leaves the files in place.
                        if (response.error == null &&
                            response.getJSONObject()?.getBoolean("success") == true) {
                            for (report in reports) {
                                report.clear()
                            }
                        }
                    } catch (e: JSONException) {
                    }
                })
        } catch (e: Throwable) {
            FensaTixHelper.logCrash(e, AnrReporter::class.java)
        }
    }

    private object ReportComparator : Comparator<AnrReport> {
        override fun compare(o1: AnrReport, o2: AnrReport): Int {
            return o1.compareTo(o2)
        }
    }

    /**
     * With 8 valid reports, min(8, 5) puts indices 0 to 4 into the array.
     */
    private const val ANR_LIMITATION: Int = 5
}
