package reports

import com.facebook.GraphRequest
import com.facebook.internal.instrument.InstrumentUtility
import java.io.File
import org.json.JSONArray

/**
 * File and upload helpers for ANR reports. The reports live in the Facebook SDK's instrument
 * directory and are sent through its Graph API endpoint.
 */
object AnrUtils {

    @JvmStatic
    fun getStackTrace(thread: Thread): String = InstrumentUtility.getStackTrace(thread) ?: ""

    /**
     * Only a stack that passes through Facebook SDK code is reported, since the reports go to the
     * SDK's endpoint.
     */
    @JvmStatic
    fun shouldReport(thread: Thread): Boolean = InstrumentUtility.isSDKRelatedThread(thread)

    @JvmStatic
    fun listAnrReportFiles(): Array<File> = InstrumentUtility.listAnrReportFiles()

    @JvmStatic
    fun sendReports(key: String, reports: JSONArray, callback: GraphRequest.Callback) {
        InstrumentUtility.sendReports(key, reports, callback)
    }
}
