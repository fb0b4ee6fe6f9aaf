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
     * A thread that waits in its message queue for the next message is idle, not blocked: its
     * stack tells nothing of the ANR and is not reported.
     */
    @JvmStatic
    fun shouldReport(thread: Thread): Boolean = thread.stackTrace.firstOrNull()
        ?.let { it.className != "android.os.MessageQueue" || it.methodName != "nativePollOnce" } ?: false

    @JvmStatic
    fun listAnrReportFiles(): Array<File> = InstrumentUtility.listAnrReportFiles()

    @JvmStatic
    fun sendReports(key: String, reports: JSONArray, callback: GraphRequest.Callback) {
        InstrumentUtility.sendReports(key, reports, callback)
    }
}
